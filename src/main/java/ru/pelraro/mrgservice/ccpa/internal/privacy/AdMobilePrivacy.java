/*
 * Passes the CCPA choice to the Google Mobile Ads library by storing one of the shared BasePrivacy
 * strings in the activity's default preferences.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;
import android.preference.PreferenceManager;

/**
 * Writes a US Privacy string into the default shared preferences, where the ad library reads it,
 * under the "IABUSPrivacy_String" key.
 */
class AdMobilePrivacy extends BasePrivacy {

    /**
     * Checked for presence through BasePrivacy.isLibraryExists; this class never calls into it.
     */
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
            // Any throwable is caught and logged, so a failure here does not stop the mediator
            // from reaching the next library.
            PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putString("IABUSPrivacy_String", BasePrivacy.OPT_IN).apply();
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }
    }

    @Override
    public void preventShareData() {
        try {
            PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putString("IABUSPrivacy_String", BasePrivacy.OPT_OUT).apply();
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }

}
