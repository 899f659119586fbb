/*
 * Only the prevent path does anything: it applies the AppsFlyer library's sharing filter to all
 * partners. allowShareData makes no call and logs nothing.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

public class AppsFlyerPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.appsflyer.AppsFlyerLib";

    public AppsFlyerPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
    }

    @Override
    public void preventShareData() {
        try {
			// A failure of this one SDK call is logged as a failed disable.
			AppsFlyerLib.getInstance().setSharingFilterForAllPartners();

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
