/*
 * Passes the CCPA choice to Firebase Analytics by setting the "allow_personalized_ads" property to
 * "true" or "false" through the instance's member a.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

class FirebaseAnalyticsPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.google.firebase.analytics.FirebaseAnalytics";

    public FirebaseAnalyticsPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
        try {
            // Both calls go through the instance returned for the activity; after setting the
            // property the allow path also calls zzK(true).
            FirebaseAnalytics.getInstance(this.activity).a.zzN(null, "allow_personalized_ads", "true", false);
            FirebaseAnalytics.getInstance(this.activity).a.zzK(true);
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }
    }

    @Override
    public void preventShareData() {
        try {
            // Any throwable, including one from getInstance, is logged as a failed disable.
            FirebaseAnalytics.getInstance(this.activity).a.zzN(null, "allow_personalized_ads", "false", false);
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }

}
