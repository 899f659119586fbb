/*
 * Maps the decision onto FlurryAgent.setDataSaleOptOut with the sense inverted: allowing passes
 * false and preventing passes true. Any throwable is caught and logged.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

public class FlurryPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.flurry.android.FlurryAgent";

    public FlurryPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            FlurryAgent.setDataSaleOptOut(false);

            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            // This is a static call, so no FlurryAgent instance is looked up first.
            FlurryAgent.setDataSaleOptOut(true);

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
