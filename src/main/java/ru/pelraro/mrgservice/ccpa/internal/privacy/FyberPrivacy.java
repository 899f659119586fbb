/*
 * Passes the shared OPT_IN or OPT_OUT US Privacy string to Fyber's InneractiveAdManager, logging
 * each result.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

class FyberPrivacy extends BasePrivacy {

    /**
     * Class checked for presence; if it is missing, the mediator drops this wrapper.
     */
    private static final String LIBRARY_CLASS = "com.fyber.inneractive.sdk.external.InneractiveAdManager";

    public FyberPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
        try {
            // Same strings as the AdMob and Tapjoy wrappers, so all three receive identical values
            // for one choice.
            InneractiveAdManager.setUSPrivacyString(BasePrivacy.OPT_IN);
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }
    }

    @Override
    public void preventShareData() {
        try {
            InneractiveAdManager.setUSPrivacyString(BasePrivacy.OPT_OUT);
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }

}
