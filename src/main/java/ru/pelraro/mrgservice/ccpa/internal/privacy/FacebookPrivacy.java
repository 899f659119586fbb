/*
 * Sets Facebook's data processing options from the CCPA choice: an empty option list to allow
 * sharing, and the "LDU" option to prevent it.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

class FacebookPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.facebook.FacebookSdk";

    public FacebookPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
        try {
            String[] options = new String[0];
            // The empty-options call runs only when CrashShieldHandler does not report FacebookSdk
            // as shielded; a throwable from it goes to CrashShieldHandler instead of the outer
            // catch, so success is logged either way.
            if (!CrashShieldHandler.isObjectCrashShielded(FacebookSdk.class)) {
                try {
                    FacebookSdk.setDataProcessingOptions(options, 0, 0);
                } catch (Throwable e) {
                    CrashShieldHandler.handleThrowable(e, FacebookSdk.class);
                }
            }
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }

    }

    @Override
    public void preventShareData() {
        try {
            // This call has no crash-shield check, so any throwable reaches the catch below and is
            // logged as a failed disable.
            FacebookSdk.setDataProcessingOptions(new String[] { "LDU" }, 1, 1000);
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }
}
