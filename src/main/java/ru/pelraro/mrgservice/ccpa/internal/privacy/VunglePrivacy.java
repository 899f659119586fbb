/*
 * Passes the user's CCPA choice to the Vungle SDK through its static updateCCPAStatus call:
 * OPTED_IN when sharing is allowed and OPTED_OUT when it is prevented. Any Throwable from that
 * call is caught and reported through the base class logging, with the boolean argument marking
 * which direction was requested.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.vungle.warren.Vungle;

/*package-local*/class VunglePrivacy extends BasePrivacy {

    private final static String LIBRARY_CLASS = "com.vungle.warren.Vungle";

    public VunglePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
        try {

            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT);
            logSuccessCall(false);
        } catch (Throwable e) {
            logFailedCall(false, e);
        }
    }
}
