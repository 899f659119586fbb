/*
 * Tells Flurry whether the user opted out of data sale, logging each result.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

class FlurryPrivacy extends BasePrivacy {

    /**
     * Presence of this class decides whether the mediator keeps the wrapper.
     */
    private static final String LIBRARY_CLASS = "com.flurry.android.FlurryAgent";

    public FlurryPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
        try {
            // The argument is an opt-out flag, so allowing sharing passes false and
            // preventShareData passes true.
            FlurryAgent.setDataSaleOptOut(false);
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }
    }

    @Override
    public void preventShareData() {
        try {
            FlurryAgent.setDataSaleOptOut(true);
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }
}
