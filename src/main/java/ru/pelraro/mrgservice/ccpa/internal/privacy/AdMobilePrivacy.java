package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;
import android.content.Context;

/**
 * Writes a US Privacy string into the Activity-scoped preferences under the "IABUSPrivacy_String"
 * key.
 */
class AdMobilePrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.google.android.gms.ads.AdRequest";

    public AdMobilePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
        try {
            // getPreferences is per Activity, so the value lands in a file named after this
            // activity's class.
            this.activity.getPreferences(Context.MODE_PRIVATE).edit().putString("IABUSPrivacy_String", BasePrivacy.OPT_IN).apply();
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }
    }

    @Override
    public void preventShareData() {
        try {
            this.activity.getPreferences(Context.MODE_PRIVATE).edit().putString("IABUSPrivacy_String", BasePrivacy.OPT_OUT).apply();
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }

}
