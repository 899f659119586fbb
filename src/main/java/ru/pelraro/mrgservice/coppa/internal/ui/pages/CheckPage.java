/*
 * Drives the page shown after a parent email was sent: it fills the address into the page template
 * and reacts to three actions found in the clicked URL. changeEmail returns to the email page.
 * sendEmailAgain resends to the presenter's lastEmail, subject to a cooldown. checkConfirm asks,
 * in the background, whether any stored email token was confirmed. Results of sending and checking
 * reach the presenter through the callback objects handed to it.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.internal.CoppaImpl;
import ru.pelraro.mrgservice.coppa.internal.EmailCheckTask;
import ru.pelraro.mrgservice.coppa.internal.EmailEntry;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaDialogFragment;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaPresenter;
import ru.pelraro.mrgservice.coppa.internal.ui.ConsentCheckCallback;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaView;
import ru.pelraro.mrgservice.coppa.internal.ui.EmailSentSilentCallback;
import ru.pelraro.mrgservice.utils.AsyncExecutor;

public final class CheckPage extends Page {

    /**
     * Address shown on the page; PagePresenter.showCheckResult sets it just before the page is
     * displayed, so getContent can substitute it.
     */
    public String email = null;

    public CheckPage(String resources) {
        super(resources, "coppa/mrgscoppa_check.html");
    }

    @Override
    public Class<?> getTargetPage() {
        return EmailPage.class;
    }

    @Override
    public String getContent(Context context) throws AssertionError {
        // The action links are prefixed with about:blank so that a click yields a URL whose action
        // name handleUrl matches by substring.
        String replacedContent = super.getContent(context);
        return replacedContent.replace("$COPPA_EMAIL_PLACEHOLDER$", email)
                .replace("?action=changeEmail", "about:blank?action=changeEmail")
                .replace("?action=sendEmailAgain", "about:blank?action=sendEmailAgain");
    }

    @Override
    public void handleUrl(Navigator navigator, String url) {
        PagePresenter pagePresenter = (PagePresenter) navigator;
        if(pagePresenter.isWebUrl(url) || TextUtils.isEmpty(url)){
            return;
        }
        if (url.contains("changeEmail")) {
            pagePresenter.showPage(pagePresenter.pages.get(EmailPage.class));
        } else if (url.contains("sendEmailAgain")) {
            CoppaPresenter presenter = (CoppaPresenter) pagePresenter.host;
            if (presenter.view != null && presenter.lastEmail != null) {
                // The resend is allowed only after CONFIRM_TIMEOUT_SECONDS seconds have passed since
                // lastSendTime; a positive value is the remaining wait.
                long secondsLeft = presenter.lastSendTime + CoppaPresenter.CONFIRM_TIMEOUT_SECONDS
                        - MRGSUtils.currentTimeSeconds();
                if (secondsLeft > 0L) {
                    // Whole minutes left, truncated: 150 seconds gives 2 and the plural message,
                    // 90 gives 1, and 45 gives 0 and the less-than-a-minute text.
                    long minutes = secondsLeft / 60L % 60L;
                    String message = minutes > 1L
                            ? "Request limit exceeded. The next request can be made in " + minutes + " minutes"
                            : minutes == 1L ? "Request limit exceeded. The next request can be made in  1 minute"
                            : "Request limit exceeded. The next request can be made in  less than a minute";
                    CoppaView view = presenter.view;
                    if (view != null) {
                        ((CoppaDialogFragment) view).showAlert("Error", message);
                    }
                } else {
                    ((CoppaDialogFragment) presenter.view).showLoader("Sending...");
                    // The resend reuses the pending address, so it needs lastEmail to be
                    // non-null; the null check above keeps this from running without one.
                    presenter.sendEmail(presenter.lastEmail.email, new EmailSentSilentCallback(presenter));
                }
            }
        } else if (url.contains("checkConfirm")) {
            // When the dialog view is already gone, nothing happens, not even the loader.
            CoppaPresenter presenter = (CoppaPresenter) pagePresenter.host;
            CoppaView view = presenter.view;
            if (view != null) {
                ((CoppaDialogFragment) view).showLoader("Checking...");
                // Tokens of every stored email entry are collected, not just the last one sent,
                // and all are passed to EmailCheckTask.
                List<EmailEntry> entries = presenter.storage.getEmails();
                ArrayList tokens = new ArrayList<>(entries.size());
                for (EmailEntry entry : entries) {
                    tokens.add(entry.token);
                }
                CoppaImpl instance = (CoppaImpl) MRGSCOPPA.getInstance();
                ConsentCheckCallback callback = new ConsentCheckCallback(presenter);
                // The check runs through AsyncExecutor, and its outcome is handed to a
                // ConsentCheckCallback bound to this presenter.
                AsyncExecutor.execute(new EmailCheckTask(instance, tokens, callback));
            }
        }
    }
}
