package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes the US privacy string into the activity's own private preferences.
 */
public class AdMobilePrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.google.android.gms.ads.AdRequest";

    public AdMobilePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // getPreferences is scoped to this activity class, so another activity will not see
            // the value.
            final SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
            editor.putString("IABUSPrivacy_String", OPT_IN).apply();

            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            final SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
            editor.putString("IABUSPrivacy_String", OPT_OUT).apply();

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
