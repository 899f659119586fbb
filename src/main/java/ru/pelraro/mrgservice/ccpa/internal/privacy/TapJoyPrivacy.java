/*
 * Hands the shared OPT_IN or OPT_OUT US Privacy string to Tapjoy's privacy policy object, logging
 * each result.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.tapjoy.Tapjoy;

class TapJoyPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.tapjoy.Tapjoy";

    public TapJoyPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
        try {
            // The privacy policy is fetched on every call; any throwable from it or from
            // setUSPrivacy is caught and logged as a failed enable.
            Tapjoy.getPrivacyPolicy().setUSPrivacy(BasePrivacy.OPT_IN);
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }
    }

    @Override
    public void preventShareData() {
        try {
            Tapjoy.getPrivacyPolicy().setUSPrivacy(BasePrivacy.OPT_OUT);
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }
}
