/*
 * Reports the CCPA choice to the myTarget library as a user-consent flag: true to allow sharing,
 * false to prevent it.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

class MyTargetPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.my.target.common.MyTargetPrivacy";

    public MyTargetPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
        try {
            // The library class has the same simple name as this wrapper, so it is called by its
            // full name; the short name would refer to this class.
            com.my.target.common.MyTargetPrivacy.setCcpaUserConsent(true);
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }
    }

    @Override
    public void preventShareData() {
        try {
            com.my.target.common.MyTargetPrivacy.setCcpaUserConsent(false);
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }

}
