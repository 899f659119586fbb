/*
 * Sends the CCPA choice to Chartboost as a data-use consent: opt-in-sale when sharing is allowed,
 * opt-out-sale when it is not, each result logged.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Privacy.model.CCPA;

class ChartboostPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.chartboost.sdk.Chartboost";

    public ChartboostPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
        try {
            CCPA ccpaValue = new CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE);
            // The consent is registered against the activity held by the base class; any throwable
            // from building or adding it is caught and logged as a failed enable.
            Chartboost.addDataUseConsent(this.activity, ccpaValue);
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }
    }

    @Override
    public void preventShareData() {
        try {
            CCPA ccpaValue = new CCPA(CCPA.CCPA_CONSENT.OPT_OUT_SALE);
            Chartboost.addDataUseConsent(this.activity, ccpaValue);
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }

}
