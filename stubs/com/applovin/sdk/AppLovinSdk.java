// Stand-in for AppLovin's AppLovinSdk (an ad service, not rebuilt). No ad network is reached:
// an ad unit fills only when the run names it in "ads.fill" (see adsfill.AdsFill).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import adsfill.AdsFill;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkInitializationConfiguration configuration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        this.configuration = configuration;
        post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    /** The debugger screen lists the ad units and whether each fills; here it is one log line. */
    public void showMediationDebugger() {
        StringBuilder units = new StringBuilder("mediation debugger:");
        if (configuration != null) {
            for (String adUnitId : configuration.adUnitIds) {
                units.append(' ').append(adUnitId).append(AdsFill.of(adUnitId) != null ? " (fills)" : " (no fill)");
            }
        }
        Log.i("AppLovinSdk", units.toString());
    }

    /** Callbacks come on the main thread, as the service's do. */
    public static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
