/*
 * Sets the "allow_personalized_ads" value to the string "true" or "false" through the b field of
 * the FirebaseAnalytics instance.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.google.firebase.analytics.FirebaseAnalytics";

    public FirebaseAnalyticsPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            FirebaseAnalytics.getInstance(activity).b.zzN(null, "allow_personalized_ads", "true", false);
            // Only the allow path also calls zzK with TRUE; preventShareData changes the
            // personalized-ads value alone. getInstance is called again for each statement.
            FirebaseAnalytics.getInstance(activity).b.zzK(Boolean.TRUE);

            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            FirebaseAnalytics.getInstance(activity).b.zzN(null, "allow_personalized_ads", "false", false);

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
