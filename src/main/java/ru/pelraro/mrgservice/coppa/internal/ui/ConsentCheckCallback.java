/*
 * Handles the result of checking the stored tokens for parental consent and moves the dialog on
 * from it. If any token is marked proceeded, the stored emails are removed, "has_proceed_email" is
 * set, the agreement is recorded through MRGSGDPR, and AGREEMENT_ACCEPTED is sent before the
 * dialog closes. Otherwise stored entries whose tokens came back invalid are dropped, and if none
 * remain the user returns to the email page with a timeout alert. Neither method does anything
 * once the view has been destroyed.
 */
package ru.pelraro.mrgservice.coppa.internal.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult;
import ru.pelraro.mrgservice.coppa.internal.CoppaImpl;
import ru.pelraro.mrgservice.coppa.internal.EmailEntry;
import ru.pelraro.mrgservice.coppa.internal.ResultCallback;
import ru.pelraro.mrgservice.coppa.internal.ResultHandler;
import ru.pelraro.mrgservice.coppa.internal.data.EmailCheckResult;
import ru.pelraro.mrgservice.coppa.internal.data.TokenStatus;
import ru.pelraro.mrgservice.gdpr.MRGSGDPR;

public final class ConsentCheckCallback implements ResultCallback<EmailCheckResult> {
    public final CoppaPresenter presenter;

    public ConsentCheckCallback(CoppaPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(EmailCheckResult result) {
        // CoppaDialogFragment.onDestroyView clears view, so this check skips results that arrive
        // after the dialog is gone.
        if (this.presenter.view != null) {
            Context context = ((CoppaDialogFragment)this.presenter.view).getContext();
            if (context != null) {
                List<TokenStatus> tokens = new ArrayList<>(result.tokens);
                boolean proceeded = false;
                for (TokenStatus token : tokens) {
                    if (token.proceeded) {
                        proceeded = true;
                        break;
                    }
                }

                // One proceeded token is enough, even when other tokens in the same result are
                // invalid.
                if (proceeded) {
                    this.presenter.storage.getPreferences().edit().remove("emails").apply();
                    this.presenter.storage.getPreferences().edit().putBoolean("has_proceed_email", true).apply();
                    // The app id is read from the MRGSCOPPA singleton, so getInstance() must
                    // return a CoppaImpl here or the cast throws.
                    MRGSGDPR.getInstance().setUserHasAcceptedAgreement(context, false, true, ((CoppaImpl) MRGSCOPPA.getInstance()).appId);
                    ResultHandler.sendResult(this.presenter.resultReceiver, MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED);
                    ((CoppaDialogFragment)this.presenter.view).dismissDialog();
                } else {
                    // Drop stored emails whose tokens are no longer valid
                    List<EmailEntry> expired = new ArrayList<>();
                    List<EmailEntry> emails = this.presenter.storage.getEmails();
                    for (TokenStatus token : tokens) {
                        if (token.valid) {
                            continue;
                        }

                        // Each invalid token removes at most one stored entry, the first whose
                        // token matches; for example, stored tokens A and B with a response
                        // marking A invalid and B valid leaves only B.
                        for (EmailEntry email : emails) {
                            if (email.token.equals(token.token)) {
                                expired.add(email);
                                break;
                            }
                        }
                    }

                    // EmailEntry does not override equals, so removeAll matches by reference; this
                    // works because every expired entry was taken from this same list.
                    emails.removeAll(expired);
                    this.presenter.storage.saveEmails(emails);
                    // lastEmail is cleared so no stale entry survives the return to the email
                    // page.
                    if (emails.isEmpty()) {
                        this.presenter.lastEmail = null;
                        this.presenter.pages.showEmailPage();
                        if (this.presenter.view != null) {
                            ((CoppaDialogFragment)this.presenter.view).showAlert("Timeout", "The approval timeout has expired, you need to re-enter email.");
                        }
                    }

                    ((CoppaDialogFragment)this.presenter.view).hideLoader();
                }

            }
        }
    }

    /**
     * Stored emails and the current page are left as they are; the user only sees an alert.
     */
    @Override
    public void onError(MRGSError error) {
        if (this.presenter.view != null) {
            ((CoppaDialogFragment)this.presenter.view).hideLoader();
            if (this.presenter.view != null) {
                ((CoppaDialogFragment)this.presenter.view).showAlert("Error", "Failed to check parent/guardian consent. Try again later.");
            }
        }

    }
}
