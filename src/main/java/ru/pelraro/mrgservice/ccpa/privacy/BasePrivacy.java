/*
 * Base for the SDK privacy adapters. It keeps the Activity, the two US privacy strings, a final
 * isLibraryExists that passes getLibraryName to v.c, and two log helpers.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;
import android.util.Log;

import h.a.a.v;

public abstract class BasePrivacy implements PrivacyLibrary {
    public static final String OPT_IN = "1YN-";
    public static final String OPT_OUT = "1YY-";

    public Activity activity;

    public BasePrivacy(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean isLibraryExists() {
        return v.c(getLibraryName());
    }

    public void logFailedCall(boolean allow, Throwable e) {
        // The allow flag picks the word. For example, logFailedCall(false, e) in FlurryPrivacy
        // logs "Failed to Disabled CCPA sharing for SDK - com.flurry.android.FlurryAgent" followed
        // by e's message, which prints as null when there is none.
        Log.v("MRGSGDPR", String.format("<ERROR> Failed to %s CCPA sharing for SDK - %s cause: \n %s", allow ? "Enabled" : "Disabled", getLibraryName(), e.getMessage()));
    }

    public void logSuccessCall(boolean allow) {
        Log.v("MRGSGDPR", String.format("<OK> %s CCPA sharing for SDK - %s", allow ? "Enabled" : "Disabled", getLibraryName()));
    }

    public abstract String getLibraryName();
}
