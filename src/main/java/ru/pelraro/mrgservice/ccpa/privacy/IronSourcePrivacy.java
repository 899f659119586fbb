/*
 * Reports the decision to IronSource as metadata under the "do_not_sell" key and logs the outcome.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;

public class IronSourcePrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.ironsource.mediationsdk.IronSource";

    /**
     * The value is sent as a string with the sense inverted: allowing sharing writes "false" and
     * preventing writes "true".
     */
    private static final String DO_NOT_SELL = "do_not_sell";

    public IronSourcePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            IronSource.setMetaData(DO_NOT_SELL, "false");

            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            IronSource.setMetaData(DO_NOT_SELL, "true");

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
