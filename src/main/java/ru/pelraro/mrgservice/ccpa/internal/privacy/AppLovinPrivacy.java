/*
 * Forwards the CCPA choice to AppLovin's privacy settings, logging each outcome.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;

class AppLovinPrivacy extends BasePrivacy {

    /**
     * Class whose availability decides whether the mediator keeps this wrapper.
     */
    private static final String LIBRARY_CLASS = "com.applovin.sdk.AppLovinPrivacySettings";

    public AppLovinPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
        try {
            // The flag has the do-not-sell sense: allowing sharing passes false, and
            // preventShareData passes true.
            AppLovinPrivacySettings.setDoNotSell(false, this.activity);
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }
    }

    @Override
    public void preventShareData() {
        try {
            AppLovinPrivacySettings.setDoNotSell(true, this.activity);
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }

}
