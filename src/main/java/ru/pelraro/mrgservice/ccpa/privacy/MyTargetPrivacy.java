/*
 * Passes the user's data-sharing choice to the myTarget SDK as a CCPA consent flag, and logs each
 * outcome through the base class.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

public class MyTargetPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.my.target.common.MyTargetPrivacy";

    public MyTargetPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // The vendor class is fully qualified because the simple name MyTargetPrivacy here
            // means this class. Catching Throwable also absorbs errors such as
            // NoClassDefFoundError when the SDK is absent.
            com.my.target.common.MyTargetPrivacy.setCcpaUserConsent(true);
            logSuccessCall(true);
        } catch (Throwable throwable) {
            logFailedCall(true, throwable);
        }
    }

    @Override
    public void preventShareData() {
        try {
            com.my.target.common.MyTargetPrivacy.setCcpaUserConsent(false);
            logSuccessCall(false);
        } catch (Throwable throwable) {
            logFailedCall(false, throwable);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }
}
