// Stand-in for Google's User Messaging Platform entry point. Its forms have no screen: a form that
// is shown counts as answered by the user and is dismissed at once on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final ConsentInformation s_info = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return s_info;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (s_info.getConsentStatus() == ConsentInformation.REQUIRED) {
            s_info.answered();
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        FormError error = null;
        if (s_info.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            error = new FormError(3, "Privacy options form is not required.");
        }
        else {
            s_info.answered();
        }
        FormError result = error;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(result));
    }
}
