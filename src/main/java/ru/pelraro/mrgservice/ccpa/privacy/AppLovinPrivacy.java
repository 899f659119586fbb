/*
 * Forwards the allow or prevent decision to AppLovinPrivacySettings.setDoNotSell and logs the
 * outcome.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;

public class AppLovinPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.applovin.sdk.AppLovinPrivacySettings";

    public AppLovinPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // The flag is inverted: allowing sharing passes false for do-not-sell. Catching
            // Throwable also covers a NoClassDefFoundError if the SDK classes are absent at run
            // time.
            AppLovinPrivacySettings.setDoNotSell(false, activity);

            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            AppLovinPrivacySettings.setDoNotSell(true, activity);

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
