/*
 * Completion handler for an email send that moves the flow forward: on success it records the send
 * time in seconds, hides the loader and opens the check page for the returned email; on failure it
 * hides the loader and shows an error alert. Both paths skip the UI once the view has been
 * destroyed.
 */
package ru.pelraro.mrgservice.coppa.internal.ui;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.coppa.internal.ResultCallback;
import ru.pelraro.mrgservice.coppa.internal.data.EmailToken;

public final class EmailSentCallback implements ResultCallback<EmailToken> {
    public final CoppaPresenter presenter;

    public EmailSentCallback(CoppaPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(EmailToken result) {
        this.presenter.lastSendTime = MRGSUtils.currentTimeSeconds();
        if (this.presenter.view != null) {
            ((CoppaDialogFragment)this.presenter.view).hideLoader();
            this.presenter.pages.showCheckResult(result.email);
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
