/*
 * Completion handler for an email send that keeps the user on the current page: unlike
 * EmailSentCallback, success only records the send time in seconds and hides the loader, without
 * any navigation. Failure shows the same error alert, and nothing touches the UI once the view has
 * been destroyed.
 */
package ru.pelraro.mrgservice.coppa.internal.ui;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.coppa.internal.ResultCallback;
import ru.pelraro.mrgservice.coppa.internal.data.EmailToken;

public final class EmailSentSilentCallback implements ResultCallback<EmailToken> {
    public final CoppaPresenter presenter;

    public EmailSentSilentCallback(CoppaPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(EmailToken result) {
        this.presenter.lastSendTime = MRGSUtils.currentTimeSeconds();
        if (this.presenter.view != null) {
            ((CoppaDialogFragment)this.presenter.view).hideLoader();
        }

    }

    @Override
    public void onError(MRGSError error) {
        if (this.presenter.view != null) {
            ((CoppaDialogFragment)this.presenter.view).hideLoader();
            if (this.presenter.view != null) {
                ((CoppaDialogFragment)this.presenter.view).showAlert("Error", "Failed to send email. Try again later.");
            }
        }

    }
}
