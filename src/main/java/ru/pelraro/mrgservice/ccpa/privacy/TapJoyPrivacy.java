/*
 * Reports the user's data-sharing choice to Tapjoy by setting a US Privacy string on its privacy
 * policy object.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

public class TapJoyPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.tapjoy.Tapjoy";

    public TapJoyPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            TJPrivacyPolicy ccpaPrivacyPolicy = Tapjoy.getPrivacyPolicy();
            // In the US Privacy string the third character is the opt-out-of-sale flag: N here
            // means the user has not opted out. The other characters match those in
            // preventShareData.
            ccpaPrivacyPolicy.setUSPrivacy("1YN-");
            logSuccessCall(true);
        } catch (Throwable throwable) {
            logFailedCall(true, throwable);
        }
    }

    @Override
    public void preventShareData() {
        try {
            TJPrivacyPolicy ccpaPrivacyPolicy = Tapjoy.getPrivacyPolicy();
            ccpaPrivacyPolicy.setUSPrivacy("1YY-");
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
