/*
 * Common base for the per-library wrappers: holds the activity, decides presence from a class name
 * each subclass supplies, and formats the success and failure log lines.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;
import android.util.Log;

import ru.pelraro.mrgservice.internal.ClassAvailability;

abstract class BasePrivacy implements PrivacyLibrary {
    /**
     * OPT_IN and OPT_OUT are the US Privacy strings sent by the AdMob, Fyber and Tapjoy wrappers.
     */
    public static final String OPT_IN = "1YN-";
    public static final String OPT_OUT = "1YY-";

    public Activity activity;

    public BasePrivacy(Activity activity) {
        this.activity = activity;
    }

    public abstract String getLibraryName();

    @Override
    public final boolean isLibraryExists() {
        return ClassAvailability.isClassAvailable(getLibraryName());
    }

    public void logFailedCall(boolean isAllow, Throwable t) {
        Log.v("MRGSGDPR",String.format("<ERROR> Failed to %s CCPA sharing for SDK - %s cause: \n %s", (isAllow ? "Enabled" : "Disabled"), getLibraryName(), t.getMessage()));
    }

    public void logSuccessCall(boolean isAllow) {
        Log.v("MRGSGDPR",String.format("<OK> %s CCPA sharing for SDK - %s", (isAllow ? "Enabled" : "Disabled"), getLibraryName()));
    }
}
