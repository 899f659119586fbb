/*
 * Forwards the user's data-sharing choice to the Vungle SDK as a CCPA opt-in or opt-out status,
 * and logs success or failure through the base class.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.vungle.warren.Vungle;

public class VunglePrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.vungle.warren.Vungle";

    public VunglePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // Throwable is caught rather than Exception, so a NoClassDefFoundError from an absent
            // Vungle SDK is logged instead of crashing the caller.
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN);
            logSuccessCall(true);
        } catch (Throwable throwable) {
            logFailedCall(true, throwable);
        }
    }

    @Override
    public void preventShareData() {
        try {
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT);
            logSuccessCall(false);
        } catch (Throwable throwable) {
            logFailedCall(false, throwable);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }
}
