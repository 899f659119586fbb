/*
 * Hands the BasePrivacy US privacy strings directly to InneractiveAdManager.setUSPrivacyString,
 * OPT_IN to allow sharing and OPT_OUT to prevent it, and logs the result.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

public class FyberPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.fyber.inneractive.sdk.external.InneractiveAdManager";

    public FyberPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            InneractiveAdManager.setUSPrivacyString(OPT_IN);

            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            // AdMobilePrivacy writes these same strings into the default preferences, so both
            // adapters report one consistent value for a given decision.
            InneractiveAdManager.setUSPrivacyString(OPT_OUT);

            logSuccessCall(false);
        } catch (Throwable e) {
            logFailedCall(false, e);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }
}
