/*
 * Both methods write the same key, so the latest call wins. Each one catches any Throwable and
 * logs the outcome through BasePrivacy.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes the US privacy string into the default shared preferences, where the ad SDK reads it.
 */
public class AdMobilePrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.google.android.gms.ads.AdRequest";

    public AdMobilePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // OPT_IN and OPT_OUT differ only in their third character. Because of apply, the value
            // can be read from the default preferences at once but reaches disk later.
            editor.putString("IABUSPrivacy_String", OPT_IN).apply();

            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putString("IABUSPrivacy_String", OPT_OUT).apply();

            logSuccessCall(false);
        } catch (Throwable e) {
            logFailedCall(false, e);
        }
    }

    @Override
    public String getLibraryName() {
        // This class name is what isLibraryExists checks and what the log lines report.
        return LIBRARY_CLASS;
    }
}
