/*
 * Applies the not-sharing choice to AppsFlyer by turning on its sharing filter for every partner,
 * logging success or failure.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

class AppsFlyerPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.appsflyer.AppsFlyerLib";

    public AppsFlyerPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
    }

    @Override
    public void preventShareData() {
        try {
            // Reached through the library's singleton; an exception from it is logged as a failed
            // disable.
            AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }
}
