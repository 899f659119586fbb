// Stand-in for AppLovin's AppLovinPrivacySettings (an ad service, not rebuilt): no ad network is
// reached, so the user's choices go nowhere.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
    }
}
