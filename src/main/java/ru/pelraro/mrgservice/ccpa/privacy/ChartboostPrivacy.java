/*
 * Reports the CCPA decision to Chartboost by building a CCPA consent object, OPT_IN_SALE to allow
 * or OPT_OUT_SALE to prevent, and passing it with the Activity to addDataUseConsent.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Privacy.model.CCPA;

public class ChartboostPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.chartboost.sdk.Chartboost";

    public ChartboostPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // The consent object is built inside the try, so a failure while constructing it is
            // logged the same way as a failing addDataUseConsent call.
            final CCPA ccpa = new CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE);
            Chartboost.addDataUseConsent(activity, ccpa);

            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            final CCPA ccpa = new CCPA(CCPA.CCPA_CONSENT.OPT_OUT_SALE);
            Chartboost.addDataUseConsent(activity, ccpa);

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
