/*
 * Holds the state of one COPPA dialog session and connects the view, page navigation and email
 * storage. The fragment clears view when its view is destroyed, so the callbacks and dismissView
 * check it before any UI call. sendEmail runs an EmailCreateTask on AsyncExecutor and stores the
 * returned email and token before the caller's callback runs. lastEmail and lastSendTime are
 * updated by the fragment and the callbacks as the flow progresses.
 */
package ru.pelraro.mrgservice.coppa.internal.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.internal.CoppaImpl;
import ru.pelraro.mrgservice.coppa.internal.EmailCreateTask;
import ru.pelraro.mrgservice.coppa.internal.EmailEntry;
import ru.pelraro.mrgservice.coppa.internal.EmailStorage;
import ru.pelraro.mrgservice.coppa.internal.ResultCallback;
import ru.pelraro.mrgservice.coppa.internal.data.EmailToken;
import ru.pelraro.mrgservice.coppa.internal.ui.pages.PagePresenter;
import ru.pelraro.mrgservice.utils.AsyncExecutor;

public final class CoppaPresenter implements CoppaWebViewClient.PresenterContract, PagePresenter.Host {
    /**
     * Five minutes in seconds, that is 300, the same unit as lastSendTime.
     */
    public static final long CONFIRM_TIMEOUT_SECONDS = TimeUnit.MINUTES.toSeconds(5L);
    public CoppaView view;
    public final PagePresenter pages;
    public final EmailStorage storage;
    public final CoppaOptions options;
    public final ResultReceiver resultReceiver;
    /**
     * Bound to the main looper so that dismissView can be called from a background thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * In seconds, set by the email-sent callbacks; 0 means nothing has been sent in this session.
     */
    public long lastSendTime = 0L;
    /**
     * The newest stored entry, chosen when the view opens and replaced after each successful send.
     */
    public EmailEntry lastEmail = null;

    public CoppaPresenter(CoppaView view, CoppaOptions options, EmailStorage storage, ResultReceiver resultReceiver) {
        this.view = view;
        this.options = options;
        this.storage = storage;
        this.resultReceiver = resultReceiver;
        this.pages = new PagePresenter(options, this);
    }

    public void sendEmail(final String email, final ResultCallback<EmailToken> callback) {
        ResultCallback<EmailToken> resultCallback = new ResultCallback<EmailToken>() {
            @Override
            public void onSuccess(EmailToken result) {
                // The new entry is stamped with the current time, so it becomes the newest; it is
                // appended to the full stored list, which is encrypted and written again as a
                // whole.
                CoppaPresenter.this.lastEmail = new EmailEntry(result.email, result.token);
                List<EmailEntry> emails = CoppaPresenter.this.storage.getEmails();
                emails.add(CoppaPresenter.this.lastEmail);
                CoppaPresenter.this.storage.saveEmails(emails);
                callback.onSuccess(result);
            }

            @Override
            public void onError(MRGSError error) {
                callback.onError(error);
            }
        };
        CoppaImpl impl = (CoppaImpl)MRGSCOPPA.getInstance();
        AsyncExecutor.execute(new EmailCreateTask(impl, email, resultCallback));
    }

    public void dismissView() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, because the view can be
                // destroyed in between.
                if (CoppaPresenter.this.view != null) {
                    ((CoppaDialogFragment)CoppaPresenter.this.view).dismissDialog();
                }

            }
        });
    }
}
