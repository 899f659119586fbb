// Stand-in for Google Mobile Ads' MobileAds (an ad service, not rebuilt). No ad network is reached:
// an ad unit fills only when the run names it in the system property "ads.fill", a comma-separated
// list of ad unit ids, each optionally followed by ":rewardType:rewardAmount".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** The run's fill entry for the ad unit, split at ':', or null when it stays unfilled. */
    public static String[] fill(String adUnitId) {
        for (String entry : System.getProperty("ads.fill", "").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts[0].equals(adUnitId)) {
                return parts;
            }
        }
        return null;
    }

    /** Callbacks come on the main thread, as the service's do. */
    public static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
