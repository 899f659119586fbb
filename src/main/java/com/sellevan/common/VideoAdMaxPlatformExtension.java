/*
 * Bridges the AppLovin MAX SDK to a host that sends string actions through process and gets back
 * "success" or null; results go back to the host as named nativeResponse events. setup starts SDK
 * initialization with the rewarded and interstitial unit ids. Once initialization reports back, it
 * creates, configures and loads both ads. Show requests store their parsed JSON in the shared
 * static m_request_data, which the rewarded listener enriches with reward details and sendAdReward
 * forwards; clearVideoAd drops it. Listener callbacks report load, display, click, close and
 * revenue events, reload ads after close or failure, and retry failed loads with exponential
 * backoff on the main looper.
 */
package com.sellevan.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.DRATATIA.Log;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VideoAdMaxPlatformExtension extends PlatformExtension {
    private static final String TAG = "max_video_ad";

    /**
     * Set to true in the SDK initialization callback and never reset to false; until it is set,
     * isVideoAdReady reports false.
     */
    private boolean m_setup_completed = false;
    /**
     * Static, so it is shared by every instance of this class. Holds the JSON of the last show
     * request. Each show call whose JSON parses replaces it, even when the ad is not ready, and
     * only clearVideoAd resets it.
     */
    private static JSONObject m_request_data;
    /**
     * Both ad fields stay null until the SDK initialization callback creates them, so every use
     * checks for null first.
     */
    private MaxRewardedAd rewardedAd;
    private MaxInterstitialAd interstitialAd;

    /**
     * Changes the verbose-logging setting that setup forces on; a later setup call turns it back
     * on.
     */
    public void setDebug(final Activity activity, final boolean debug) {
        AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(debug);
    }

    /**
     * The data argument is ignored. Readiness needs, in order, completed setup, a created rewarded
     * ad and the SDK reporting a loaded ad; any exception is logged and yields false.
     */
    public boolean isVideoAdReady(String data) {
        try {
            synchronized (this) {
                if (false == m_setup_completed) {
                    return false;
                }
            }

            // Setup is flagged complete before the ad objects are built in the same callback, so
            // this check still matters right after initialization.
            if (null == this.rewardedAd) {
                return false;
            }

            final boolean ready = rewardedAd.isReady();
            if (ready) {
                return true;
            }
        } catch (Exception e) {
            Log.w("[vad]", "isVideoAdReady failed: " + Log.getStackTraceString(e));
        }

        return false;
    }

    /**
     * Parses the request before touching any state: invalid JSON throws, is logged and returns
     * false, and the previously stored request stays in place.
     */
    public boolean showVideoAd(final Activity activity, String request_json) {
        Log.d(TAG, "showVideoAd: " + request_json);

        try {
            JSONObject data = new JSONObject(request_json);
            String placement = data.optString("placement");
            // optString returns an empty string when the key is missing, so a missing or empty
            // placement both become null before being passed to showAd.
            if (placement.isEmpty()) {
                placement = null;
            }

            // Stored before the readiness check, so a request whose ad is not ready still becomes
            // the one that later reward or close events report.
            m_request_data = data;
            if (rewardedAd != null && rewardedAd.isReady()) {
                rewardedAd.showAd(placement);
                return true;
            } else
                return false;
        } catch (Exception e) {
            Log.e(TAG, "showVideoAd failed: " + Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Same flow as showVideoAd, but for the interstitial; the stored request is shared with the
     * rewarded flow, so the latest show call of either kind wins.
     */
    public boolean showInterstitial(final Activity activity, String request_json) {
        Log.d(TAG, "showInterstitial: " + request_json);

        try {
            JSONObject data = new JSONObject(request_json);
            String placement = data.optString("placement");
            if (placement.isEmpty()) {
                placement = null;
            }

            m_request_data = data;
            if (interstitialAd != null && interstitialAd.isReady()) {
                interstitialAd.showAd(placement);
                return true;
            } else
                return false;
        }
        catch (Exception e) {
            Log.e(TAG, "showInterstitial failed: " + Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Returns true as soon as initialization is requested. The outcome arrives later through the
     * listener, and the ads exist only after it fires. user_id arrives as the data of the setup
     * action.
     */
    public boolean setup(final Activity activity, String user_id) {
        Log.d(TAG, "setup");

        final String rewardedAdUnitId = ResourcesHelper.getString(activity, "rewarded_ad_unit_id");
        final String interstitialAdUnitId = ResourcesHelper.getString(activity,"interstitial_ad_unit_id");

        // Ad units to be initialized together with the SDK
        ArrayList<String> adUnitIds = new ArrayList<>();
        // Both enabled methods return true, so both unit ids are registered with the SDK at
        // initialization.
        if (rewardedVideoEnabled()) {
            adUnitIds.add(rewardedAdUnitId);
        }
        if (interstitialEnabled()) {
            adUnitIds.add(interstitialAdUnitId);
        }

        AppLovinSdkInitializationConfiguration initConfig =
                AppLovinSdkInitializationConfiguration.builder(ResourcesHelper.getString(activity,"max_sdk_key"))
                .setMediationProvider("max")
                .setAdUnitIds(adUnitIds)
                .build();

        // The user id and logging settings are applied before initialize is called; verbose
        // logging is forced on here whatever setDebug chose earlier.
        AppLovinSdk.getInstance(activity).getSettings().setUserIdentifier(user_id);
        AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(true);

        AppLovinSdk.getInstance(activity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // Marked complete before the ads below are created, so a readiness query in
                // between finds setup done but rewardedAd still null.
                m_setup_completed = true;
                Log.i(TAG, "setup finished");

                // Store page of this app, passed to the ad networks as content URL
                String contentUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                if (rewardedVideoEnabled()) {
                    // Each ad gets its own listener instance, so each ad type keeps its own retry
                    // counter. loadAd starts the first load; after that, the listeners and
                    // onActivityResumed drive reloads.
                    rewardedAd = MaxRewardedAd.getInstance(rewardedAdUnitId);
                    rewardedAd.setExtraParameter("content_url",contentUrl);
                    Log.d(TAG, "enable rewarded video listener");
                    rewardedAd.setListener(createMaxRewardedAdListener());
                    rewardedAd.setRevenueListener(createMaxAdRevenueListener());
                    rewardedAd.loadAd();
                }

                if (interstitialEnabled()) {
                    interstitialAd = new MaxInterstitialAd(interstitialAdUnitId);
                    interstitialAd.setExtraParameter("content_url",contentUrl);
                    Log.d(TAG, "enable interstitial listener");
                    interstitialAd.setListener(createMaxAdListener());
                    interstitialAd.setRevenueListener(createMaxAdRevenueListener());
                    interstitialAd.loadAd();
                }
            }
        });

        return true;
    }

    /**
     * Both switches are constant true; setup checks each one twice, once when choosing unit ids
     * and again inside the callback when creating ads.
     */
    public boolean interstitialEnabled() {
        return true;
    }
    public boolean rewardedVideoEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) { }
    @Override
    public void onActivityResumed(final Activity activity) {
        // Requests a fresh load for each ad that exists on every resume, without checking whether
        // one is already loaded.
        if (null != this.rewardedAd) {
            this.rewardedAd.loadAd();
        }

        if (null != this.interstitialAd) {
            this.interstitialAd.loadAd();
        }
    }
    @Override
    public void onActivityPaused(final Activity activity) { }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        // Detaches both listeners so no further load, display or revenue callbacks reach this
        // object, although a retry already posted by a load failure can still call loadAd. Only a
        // new setup attaches listeners again.
        if (null != this.rewardedAd) {
            this.rewardedAd.setListener(null);
            this.rewardedAd.setRevenueListener(null);
        }
        if (null != this.interstitialAd) {
            this.interstitialAd.setListener(null);
            this.interstitialAd.setRevenueListener(null);
        }
    }

    /**
     * Rewarded-ad results go out on the video_ad_* event names and the notifyIs* methods below
     * carry the interstitial ones; impressions from both formats share one name.
     */
    private static void notifyAdReady(String value) {
        nativeResponse("video_ad_ready_max", value);
    }
    private static void notifyAdError(String error) {
        nativeResponse("video_ad_error_max", error);
    }
    private static void notifyAdReward(String reward) {
        nativeResponse("video_ad_reward2_max", reward);
    }
    private static void notifyAdEvent(String event) {
        nativeResponse("video_ad_event_max", event);
    }
    private static void notifyAdInfo(String info) {
        nativeResponse("video_ad_info_max", info);
    }
    private static void notifyAdImpression(String impression) {
        nativeResponse("video_ad_impression_max", impression);
    }

    private static void notifyIsEvent(String event) {
        nativeResponse("video_is_event_max", event);
    }
    private static void notifyIsReward(String reward) {
        nativeResponse("video_is_reward_max", reward);
    }
    private static void notifyIsError(String error) {
        nativeResponse("video_is_error_max", error);
    }
    private static void notifyIsInfo(String info) {
        nativeResponse("video_is_info_max", info);
    }
    private static void notifyIsReady(String value) {
        nativeResponse("video_is_ready_max", value);
    }

    @Override
    public String process(final Activity activity, final String action, final String data) {
        if (action.equals("video_ad_setup_max")) {
            Log.i(TAG, "video_ad_setup_max: " + (data != null ? data : "nil"));
            // For this action, data is the user identifier passed to the SDK.
            if (setup(activity, data)) {
                return "success";
            }
        } else if (action.equals("is_video_ad_ready_max")) {
            Log.i(TAG, "is_video_ad_ready_max: " + (data != null ? data : "nil"));
            if (isVideoAdReady(data)) {
                return "success";
            }
        }
        else if (action.equals("show_video_ad2_max")) {
            Log.i(TAG, "show_video_ad2_max: " + (data != null ? data : "nil"));
            if (showVideoAd(activity, data)) {
                return "success";
            }
        }
        else if (action.equals("show_interstitial_max")) {
            Log.i(TAG, "show_interstitial_max: " + (data != null ? data : "nil"));
            if (showInterstitial(activity, data)) {
                return "success";
            }
        }
        else if (action.equals("clear_video_ad_max")) {
            Log.i(TAG, "clear_video_ad_max");
            clearVideoAd();
            return "success";
        } else if (action.equals("video_ad_set_debug_max")) {
            Log.i(TAG, "video_ad_set_debug_max: " + (data != null ? data : "nil"));
            // Only the exact string "true" turns logging on; null or any other text, including
            // "TRUE", means false.
            final boolean debug = data != null && data.equals("true");
            setDebug(activity, debug);
            return "success";
        } else if (action.equals("is_set_consent_max")) {
            Log.i(TAG, "is_set_consent_max: " + (data != null ? data : "nil"));
            // Parsed the same way as the debug flag: only "true" grants consent.
            final boolean consent = data != null && data.equals("true");
            AppLovinPrivacySettings.setHasUserConsent(consent,activity);
            return "success";
        } else if (action.equals("show_debugger_max")) {
            Log.i(TAG, "show_debugger_max");
            AppLovinSdk.getInstance(activity).showMediationDebugger();
            return "success";
        } else if (action.equals("is_max_supported")) {
            Log.i(TAG, "is_max_supported");
            // Answers success without doing anything else.
            return "success";
        }
        return null;
    }

    /**
     * Sends the stored request JSON, including any reward fields the rewarded listener added, as
     * the reward event; does nothing when no request is stored. The stored request is not cleared
     * here, so a later call sends it again.
     */
    public void sendAdReward() {
        try {
            if (m_request_data == null) {
                return;
            }

            notifyAdReward(m_request_data.toString());
        } catch (Exception e) {
            Log.e(TAG, "sendReward failed: " + Log.getStackTraceString(e));
        }
    }

    /**
     * The only place the stored request is reset; after it, reward callbacks log and skip, and
     * sendAdReward sends nothing.
     */
    public void clearVideoAd() { m_request_data = null; }

    public MaxRewardedAdListener createMaxRewardedAdListener() {
        return new MaxRewardedAdListener() {
            // Counts consecutive load failures for this listener and drives the backoff delay; it
            // returns to zero after each successful load.
            private int retryAttempt;

            @Override
            public void onUserRewarded(@NonNull final MaxAd ad, @NonNull final MaxReward reward) {
                Log.d(TAG,"rvid/onUserRewarded " + reward.getAmount() + " " + reward.getLabel());
                try {
                    // A reward with no stored request is logged and dropped rather than reported.
                    if (m_request_data == null) {
                        Log.e(TAG, "rvid/video reward dnt requested");
                        return;
                    }

                    // Adds fields to the shared stored object itself, so they remain for any later
                    // sendAdReward. org.json's put with a null value removes the key, so a null
                    // placement leaves placementName absent.
                    m_request_data.put("placementName", ad.getPlacement());
                    m_request_data.put("rewardName", reward.getLabel());
                    m_request_data.put("rewardAmount", reward.getAmount());
                    Log.d(TAG,"rvid/onAdRewarded" + m_request_data.toString());
                    sendAdReward();
                } catch (Exception e) {
                    Log.w(TAG, "rvid/nRewardedVideoAdRewarded failed: " +Log.getStackTraceString(e));
                }
            }

            @Override
            public void onAdLoaded(@NonNull final MaxAd ad) {
                Log.d(TAG, "rvid/onAdLoaded");
                try {
                    JSONObject result = new JSONObject();
                    result.put("ad_type", "video");
                    result.put("ad_platform", "max");
                    result.put("ad_source", ad.getNetworkName());
                    result.put("ad_format", "rewarded_video");
                    // The creative id is reported under ad_unit_name.
                    result.put("ad_unit_name", ad.getCreativeId());
                    result.put("ad_unit_id", ad.getAdUnitId());

                    // getRevenue() is in USD; reported in micros
                    result.put("value_micros", (int)(ad.getRevenue() * 1000000 + 0.5));
                    result.put("currency", "USD");
                    Log.d(TAG, "rvid/onAdLoaded " + result.toString());
                    notifyAdInfo(result.toString());

                    // The info event is sent before the ready event.
                    notifyAdReady("true");
                } catch (Exception e) {
                    Log.d(TAG, "rvid/onAdLoaded failed:" + Log.getStackTraceString(e));
                }
                // Reset retry attempt
                this.retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(@NonNull final String adUnitId, @NonNull final MaxError error) {
                Log.d(TAG, "rvid/onAdLoadFailed " + error.getMessage());
                // Not-ready is reported on every failure, including each failed retry.
                notifyAdReady("false");

                this.retryAttempt++;

                // Exponential backoff, capped at 64 seconds
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow(2, Math.min( 6, this.retryAttempt )) );

                // The retry runs on the main thread and reads the rewardedAd field only when it
                // fires, so it reloads whatever ad is current at that moment.
                new Handler(Looper.getMainLooper()).postDelayed( new Runnable()
                {
                    @Override
                    public void run() {
                        if (rewardedAd != null) {
                            rewardedAd.loadAd();
                        }
                    }
                }, delayMillis );

            }

            @Override
            public void onAdDisplayFailed(@NonNull final MaxAd ad, @NonNull final MaxError error) {
                Log.d(TAG, "rvid/onAdShowFailed" + error.getMessage());
                // Reports only the error message and reloads at once, without backoff or touching
                // the retry counter.
                notifyAdError(error.getMessage());
                if (rewardedAd != null) {
                    rewardedAd.loadAd();
                }
            }

            @Override
            public void onAdDisplayed(@NonNull final MaxAd ad) {
                Log.d(TAG, "rvid/onAdDisplayed");
                notifyAdEvent("video_did_open");
            }

            @Override
            public void onAdClicked(@NonNull final MaxAd ad) {
                Log.d(TAG, "rvid/onAdClicked");
                notifyAdEvent("video_click");
            }

            @Override
            public void onAdHidden(@NonNull final MaxAd ad) {
                // The reload starts before the close event is sent, so the next ad begins loading
                // as soon as this one closes.
                if (rewardedAd != null) {
                    rewardedAd.loadAd();
                }
                Log.d(TAG, "rvid/onAdHidden");
                notifyAdEvent("video_did_close");
            }
        };
    }

    public MaxAdListener createMaxAdListener() {
        return new MaxAdListener() {
            private int retryAttempt;

            @Override
            public void onAdLoaded(@NonNull final MaxAd ad) {
                Log.d(TAG, "interst/onAdLoaded");
                try {
                    JSONObject result = new JSONObject();
                    // Same layout as the rewarded info JSON, but with interstitial type and
                    // format, and sent on the interstitial event names.
                    result.put("ad_type", "interstitial");
                    result.put("ad_platform", "max");
                    result.put("ad_source", ad.getNetworkName());
                    result.put("ad_format", "interstitial");
                    result.put("ad_unit_name", ad.getCreativeId());
                    result.put("ad_unit_id", ad.getAdUnitId());

                    // getRevenue() is in USD; reported in micros
                    result.put("value_micros", (int)(ad.getRevenue() * 1000000 + 0.5));
                    result.put("currency", "USD");
                    Log.d(TAG, "interst/onAdLoaded " + result.toString());
                    notifyIsInfo(result.toString());

                    notifyIsReady("true");
                } catch (Exception e) {
                    Log.d(TAG, "interst/onAdLoaded failed:" + Log.getStackTraceString(e));
                }
                // Reset retry attempt
                this.retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(@NonNull final String adUnitId, @NonNull final MaxError error) {
                Log.d(TAG, "interst/onAdLoadFailed");
                notifyIsReady("false");

                this.retryAttempt++;

                // Exponential backoff, capped at 64 seconds
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow(2, Math.min( 6, this.retryAttempt )) );

                new Handler(Looper.getMainLooper()).postDelayed( new Runnable()
                {
                    @Override
                    public void run() {
                        if (interstitialAd != null) {
                            interstitialAd.loadAd();
                        }
                    }
                }, delayMillis );

            }

            @Override
            public void onAdDisplayFailed(@NonNull final MaxAd ad, @NonNull final MaxError error) {
                Log.d(TAG, "interst/onAdShowFailed " + error.getMessage());
                // Sends the full error's toString rather than only its message, as the rewarded
                // listener does.
                notifyIsError(error.toString());
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }
            }

            @Override
            public void onAdDisplayed(@NonNull final MaxAd ad) {
                Log.d(TAG, "interst/onAdDisplayed");
                notifyIsEvent("video_did_open");
            }

            @Override
            public void onAdClicked(@NonNull final MaxAd ad) {
                Log.d(TAG, "interst/onAdClicked");
                notifyIsEvent("video_click");
            }

            @Override
            public void onAdHidden(@NonNull final MaxAd ad) {
                Log.d(TAG, "interst/onAdHidden");
                notifyIsEvent("video_did_close");
                Log.d(TAG, "interst/onAdRewarded" + m_request_data);
                // Closing an interstitial also sends the stored request on the rewarded reward
                // event name when one is stored; this listener adds no reward fields to it.
                sendAdReward();

                if (interstitialAd != null) {
                    Log.d(TAG, "load interstitial/onAdHidden");
                    interstitialAd.loadAd();
                }
            }
        };
    }

    /**
     * A new instance is made for each ad in setup; the same code serves both formats.
     */
    public MaxAdRevenueListener createMaxAdRevenueListener() {
        return new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(@NonNull final MaxAd impressionData) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("ad_platform", "max");
                    result.put("ad_source", impressionData.getNetworkName());
                    // Any format other than INTERSTITIAL is labelled rewarded_video.
                    result.put("ad_format", impressionData.getFormat() == MaxAdFormat.INTERSTITIAL ? "interstitial" : "rewarded_video");
                    result.put("ad_unit_name", impressionData.getCreativeId());
                    result.put("ad_unit_id", impressionData.getAdUnitId());

                    result.put("currency", "USD");
                    // Rounded the same way as the load info: revenue 0.0025 becomes 2500 micros.
                    result.put("value_micros", (int)(impressionData.getRevenue() * 1000000 + 0.5));

                    notifyAdImpression(result.toString());
                    return;
                } catch (Exception e) {
                    Log.d(TAG, "onAdRevenuePaid failed:" + Log.getStackTraceString(e));
                }
            }
        };
    }
}
