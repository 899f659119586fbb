// Stand-in for IronSource LevelPlay's IronSource entry point. No ad network is reached: an ad unit
// is filled only when the run asks for it, through the system property "ironsource.fill"
// (comma-separated: "rewarded", "interstitial"); otherwise every load finds no ad. A shown ad opens,
// makes an impression, rewards (rewarded video) and closes at once; listeners are called on the
// main thread, as the SDK does.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL
    }

    private static final Handler s_main = new Handler(Looper.getMainLooper());
    private static final List<ImpressionDataListener> s_impression_listeners = new CopyOnWriteArrayList<>();
    private static volatile List<AD_UNIT> s_units;
    private static volatile IronSourceSegment s_segment;
    private static volatile LevelPlayRewardedVideoListener s_rewarded_listener;
    private static volatile LevelPlayInterstitialListener s_interstitial_listener;
    private static volatile AdInfo s_rewarded;
    private static volatile AdInfo s_interstitial;

    private IronSource() {
    }

    /**
     * The activity and app key are ignored and nothing is contacted; only the unit list is kept,
     * and a rewarded load starts at once, while interstitials wait for loadInterstitial.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... units) {
        s_units = Arrays.asList(units);
        if (s_units.contains(AD_UNIT.REWARDED_VIDEO)) {
            loadRewarded();
        }
    }

    // No ad network is reached, so the user id, debug flag, consent and metadata go nowhere.
    public static void setUserId(String userId) {
    }

    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void setConsent(boolean consent) {
    }

    public static void setMetaData(String key, String value) {
    }

    public static void setSegment(IronSourceSegment segment) {
        s_segment = segment;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        s_impression_listeners.add(listener);
    }

    // A new listener is told the current availability.
    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        s_rewarded_listener = listener;
        if (s_units != null && s_units.contains(AD_UNIT.REWARDED_VIDEO)) {
            s_main.post(IronSource::reportRewarded);
        }
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        s_interstitial_listener = listener;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static boolean isRewardedVideoAvailable() {
        return s_rewarded != null;
    }

    // No placement has a capping configured.
    public static boolean isRewardedVideoPlacementCapped(String placement) {
        return false;
    }

    public static void showRewardedVideo(String placement) {
        AdInfo ad = s_rewarded;
        s_rewarded = null;
        s_main.post(() -> {
            LevelPlayRewardedVideoListener listener = s_rewarded_listener;
            if (listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdShowFailed(new IronSourceError(509, "No ads to show"), null);
                return;
            }
            listener.onAdOpened(ad);
            impression(ad);
            // The reward is fixed at one "Reward", and a null placement becomes
            // DefaultRewardedVideo, where the SDK takes both from the placement set up for the
            // app.
            listener.onAdRewarded(new Placement(placement != null ? placement : "DefaultRewardedVideo", "Reward", 1), ad);
            listener.onAdClosed(ad);
            loadRewarded();
        });
    }

    public static void loadInterstitial() {
        s_interstitial = filled("interstitial") ? ad("interstitial") : null;
        AdInfo ad = s_interstitial;
        s_main.post(() -> {
            LevelPlayInterstitialListener listener = s_interstitial_listener;
            if (listener == null) {
                return;
            }
            if (ad != null) {
                listener.onAdReady(ad);
            }
            else {
                listener.onAdLoadFailed(new IronSourceError(509, "No ads to show"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return s_interstitial != null;
    }

    public static void showInterstitial(String placement) {
        AdInfo ad = s_interstitial;
        s_interstitial = null;
        s_main.post(() -> {
            LevelPlayInterstitialListener listener = s_interstitial_listener;
            if (listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdShowFailed(new IronSourceError(509, "No ads to show"), null);
                return;
            }
            listener.onAdOpened(ad);
            impression(ad);
            listener.onAdShowSucceeded(ad);
            listener.onAdClosed(ad);
        });
    }

    private static void loadRewarded() {
        s_rewarded = filled("rewarded") ? ad("rewarded_video") : null;
        s_main.post(IronSource::reportRewarded);
    }

    private static void reportRewarded() {
        LevelPlayRewardedVideoListener listener = s_rewarded_listener;
        AdInfo ad = s_rewarded;
        if (listener == null) {
            return;
        }
        if (ad != null) {
            listener.onAdAvailable(ad);
        }
        else {
            listener.onAdUnavailable();
        }
    }

    private static void impression(AdInfo ad) {
        for (ImpressionDataListener listener : s_impression_listeners) {
            listener.onImpressionSuccess(new ImpressionData(ad));
        }
    }

    private static boolean filled(String unit) {
        // Entries are matched as written, untrimmed, so "rewarded, interstitial" fills only
        // rewarded; the SDK would ask its ad networks instead.
        return Arrays.asList(System.getProperty("ironsource.fill", "").split(",")).contains(unit);
    }

    private static AdInfo ad(String unit) {
        IronSourceSegment segment = s_segment;
        // The country comes from the device locale and the segment from setSegment, where the SDK
        // reports what its ad server returned.
        return new AdInfo(unit, segment == null ? "" : segment.getSegmentName(), Locale.getDefault().getCountry());
    }
}
