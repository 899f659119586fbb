/*
 * Connects the game's native bridge to the Unity Ads SDK for one rewarded placement and one
 * interstitial placement, reading each unit id from app string resources. process dispatches
 * bridge function names, and setup initializes the SDK once and, on success, loads both
 * placements. Load results, show events, ad info and rewards go back through
 * PlatformExtension.nativeResponse under per-kind message names ending in _unityads. Each loaded
 * flag is cleared when its ad is shown and set again only by the reload that the show listener
 * starts on close or failure. Request data from the last show call sits in a static field and is
 * echoed in reward messages.
 */
package com.sellevan.common;

import android.os.Bundle;

import com.DRATATIA.Log;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;

import org.json.JSONObject;

public class VideoAdUnityAdsPlatformExtension extends PlatformExtension {
    private static final String TAG = "unityads_video_ad";

    /**
     * Set only by a successful SDK initialization callback and cleared on activity destroy. While
     * it is true, setup returns at once without initializing again.
     */
    private boolean m_setup_completed = false;
    /**
     * True between a successful rewarded load and the next show or failed load. While it is false,
     * showVideoAd refuses and starts a reload.
     */
    private boolean rewardedLoaded = false;
    /**
     * Follows the same life cycle as rewardedLoaded, for the interstitial placement and
     * showInterstitial.
     */
    private boolean interstitialLoaded = false;

    /**
     * Static, so every instance shares one copy. Holds the JSON parsed from the last accepted show
     * call and is the base of each reward message. It is null before any show, after clearVideoAd
     * and after activity destroy.
     */
    private static JSONObject m_request_data = null;

    /**
     * Builds the ad-info JSON sent on a successful load, where unitId is the placement id the SDK
     * reports. A failed put is logged and the partly filled object is still returned.
     */
    private JSONObject createAdInfo(String type, String unitId) {
        JSONObject info = new JSONObject();
        try {
            info.put("ad_type", type);
            info.put("ad_platform", "unityads");
            info.put("ad_source", "unityads");
            // Only the exact type "interstitial" keeps its name; any other type, e.g. "video", is
            // reported as "rewarded_video".
            info.put("ad_format", type.equals("interstitial") ? "interstitial" : "rewarded_video");
            info.put("ad_unit_name", "Direct");
            info.put("ad_unit_id", unitId);
        } catch (Exception e) {
            Log.w(TAG, "createAdInfo failed: " + e);
        }
        return info;
    }

    /**
     * Requests the rewarded placement. On success the listener sets the flag and sends ad info,
     * then ready "true"; on failure it clears the flag and sends ready "false". Called after setup
     * and again after each show ends, fails or is refused.
     */
    private void loadRewardedAd(Activity activity) {
        UnityAds.load(
            ResourcesHelper.getString(activity, "unityads_rewarded_ad_unit_id"),
            new UnityAdsLoadOptions(),
            new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    rewardedLoaded = true;
                    // Info is sent before the ready message, so the receiver already has the ad
                    // details when it learns the ad is ready.
                    notifyAdInfo(createAdInfo("video", placementId).toString());
                    notifyAdReady("true");
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId,
                        UnityAds.UnityAdsLoadError error, String message) {
                    Log.e(TAG, "rewarded load failed: [" + error + "] " + message);
                    rewardedLoaded = false;
                    notifyAdReady("false");
                }
            }
        );
    }

    /**
     * Mirrors loadRewardedAd for the interstitial placement, reporting through the video_is_*
     * message names.
     */
    private void loadInterstitialAd(Activity activity) {
        UnityAds.load(
            ResourcesHelper.getString(activity, "unityads_interstitial_ad_unit_id"),
            new UnityAdsLoadOptions(),
            new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    interstitialLoaded = true;
                    notifyIsInfo(createAdInfo("interstitial", placementId).toString());
                    notifyIsReady("true");
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId,
                        UnityAds.UnityAdsLoadError error, String message) {
                    Log.e(TAG, "interstitial load failed: [" + error + "] " + message);
                    interstitialLoaded = false;
                    notifyIsReady("false");
                }
            }
        );
    }

    /**
     * One listener type serves both placements. isRewarded picks the video_ad_* or video_is_*
     * message family and chooses which placement is reloaded once the show ends.
     */
    private IUnityAdsShowListener createShowListener(Activity activity, boolean isRewarded) {
        return new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowClick(String placementId) {
                if (isRewarded)
                    notifyAdEvent("video_click");
                else
                    notifyIsEvent("video_click");
            }

            @Override
            public void onUnityAdsShowComplete(String placementId,
                    UnityAds.UnityAdsShowCompletionState state) {
                if (isRewarded) {
                    // A rewarded show grants a reward only when the SDK reports COMPLETED; a
                    // skipped show still sends the close event and reloads.
                    if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                        sendReward(placementId, "video");
                    }
                    notifyAdEvent("video_did_close");
                    // This reload is what sets rewardedLoaded back to true; without it, no later
                    // showVideoAd could succeed until a refused call starts a load.
                    loadRewardedAd(activity);
                } else {
                    // The interstitial branch sends the reward message on every completion,
                    // whatever the state, with adType set to "interstitial".
                    sendReward(placementId, "interstitial");
                    notifyIsEvent("video_did_close");
                    loadInterstitialAd(activity);
                }
            }

            @Override
            public void onUnityAdsShowFailure(String placementId,
                    UnityAds.UnityAdsShowError error, String message) {
                // A failed show passes the SDK message on as the error and starts a reload, since
                // the loaded flag was already cleared before the show.
                if (isRewarded) {
                    notifyAdError(message);
                    loadRewardedAd(activity);
                } else {
                    notifyIsError(message);
                    loadInterstitialAd(activity);
                }
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                if (isRewarded)
                    notifyAdEvent("video_did_open");
                else
                    notifyIsEvent("video_did_open");
            }
        };
    }

    /**
     * Each helper sends one fixed message name with the given payload. The ad names carry rewarded
     * events, the is names carry interstitial ones, and rewards for both go out as
     * video_ad_reward2_unityads.
     */
    private static void notifyAdError(String msg)     { PlatformExtension.nativeResponse("video_ad_error_unityads", msg); }
    private static void notifyAdEvent(String msg)     { PlatformExtension.nativeResponse("video_ad_event_unityads", msg); }
    private static void notifyAdInfo(String msg)      { PlatformExtension.nativeResponse("video_ad_info_unityads",  msg); }
    private static void notifyAdReady(String msg)     { PlatformExtension.nativeResponse("video_ad_ready_unityads", msg); }
    private static void notifyAdReward(String msg)    { PlatformExtension.nativeResponse("video_ad_reward2_unityads", msg); }
    private static void notifyIsError(String msg)     { PlatformExtension.nativeResponse("video_is_error_unityads", msg); }
    private static void notifyIsEvent(String msg)     { PlatformExtension.nativeResponse("video_is_event_unityads", msg); }
    private static void notifyIsInfo(String msg)      { PlatformExtension.nativeResponse("video_is_info_unityads",  msg); }
    private static void notifyIsReady(String msg)     { PlatformExtension.nativeResponse("video_is_ready_unityads", msg); }

    /**
     * Adds the placement id and ad type to the stored request data and sends the result as the
     * reward payload. Nothing is sent when no request data is held, e.g. after clearVideoAd or
     * activity destroy. Because the object is changed in place, these keys stay in it until the
     * next show replaces it.
     */
    private void sendReward(String placementId, String adType) {
        try {
            if (m_request_data == null) return;
            m_request_data.put("placementName", placementId);
            m_request_data.put("adType", adType);
            notifyAdReward(m_request_data.toString());
        } catch (Exception e) {
            Log.w(TAG, "sendReward failed: " + e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    /**
     * m_setup_completed is cleared too, so a later setup call initializes again and loads both ads.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        rewardedLoaded = false;
        interstitialLoaded = false;
        // The field is static, so this also clears the request data seen by every other instance.
        m_request_data = null;
        m_setup_completed = false;
    }

    /**
     * Dispatches bridge calls by function name. A successful call returns "success", while a
     * refused call or an unknown name returns null. The consent and support queries always answer
     * "success" and ignore value.
     */
    @Override
    public String process(Activity activity, String function, String value) {
        if (function.equals("video_ad_setup_unityads")) {
            Log.i(TAG, "video_ad_setup_unityads: " + (value != null ? value : "nil"));
            // For setup, value is passed on as the user id, which is only logged.
            return setup(activity, value) ? "success" : null;
        } else if (function.equals("is_video_ad_ready_unityads")) {
            return isVideoAdReady() ? "success" : null;
        } else if (function.equals("show_video_ad2_unityads") || function.equals("show_video_ad_unityads")) {
            Log.i(TAG, function + ": " + (value != null ? value : "nil"));
            return showVideoAd(activity, value) ? "success" : null;
        } else if (function.equals("show_interstitial_unityads")) {
            Log.i(TAG, "show_interstitial_unityads: " + (value != null ? value : "nil"));
            return showInterstitial(activity, value) ? "success" : null;
        } else if (function.equals("clear_video_ad_unityads")) {
            Log.i(TAG, "clear_video_ad_unityads");
            clearVideoAd();
            return "success";
        } else if (function.equals("is_set_consent_unityads")) {
            Log.i(TAG, "is_set_consent_unityads: " + (value != null ? value : "nil"));
            return "success";
        } else if (function.equals("is_unityads_supported")) {
            Log.i(TAG, "is_unityads_supported");
            return "success";
        }
        return null;
    }

    /**
     * Ready requires both a finished initialization and a loaded rewarded ad; the interstitial
     * state plays no part in this answer.
     */
    public boolean isVideoAdReady() {
        return m_setup_completed && rewardedLoaded;
    }

    /**
     * Returns true once initialization has been requested, not when it completes, and results
     * arrive later through the listener. Until initialization succeeds, each call starts a new
     * initialize request.
     */
    public boolean setup(Activity activity, String user_id) {
        if (m_setup_completed) return true;
        UnityAds.initialize(activity,
            ResourcesHelper.getString(activity, "unityads_game_id"),
            false,
            new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    // The flag is set before the loads start, so a setup call arriving during them
                    // returns without initializing again.
                    m_setup_completed = true;
                    Log.i(TAG, "setup finished for user: " + user_id);
                    loadRewardedAd(activity);
                    loadInterstitialAd(activity);
                }

                @Override
                public void onInitializationFailed(
                        UnityAds.UnityAdsInitializationError error, String msg) {
                    Log.e(TAG, "setup failed: [" + error + "] " + msg);
                    // On failure, both placements report not ready and m_setup_completed stays
                    // false, so the next setup call tries again.
                    notifyAdReady("false");
                    notifyIsReady("false");
                }
            }
        );
        return true;
    }

    public boolean showVideoAd(Activity activity, String data) {
        // The flag is cleared before show, so a second call made before the reload finishes
        // returns false. If data is null or invalid JSON, the parse throws, m_request_data keeps
        // its old value, and the call returns false. With no ad loaded, e.g. after a failed load,
        // the call starts the next load.
        if (!rewardedLoaded) {
            loadRewardedAd(activity);
            return false;
        }
        try {
            m_request_data = new JSONObject(data);
            m_request_data.put("adType", "video");
            rewardedLoaded = false;
            // Each show gets a fresh listener, and that listener owns the reload after the show
            // ends or fails.
            UnityAds.show(activity,
                ResourcesHelper.getString(activity, "unityads_rewarded_ad_unit_id"),
                new UnityAdsShowOptions(),
                createShowListener(activity, true));
            return true;
        } catch (Exception e) {
            Log.w(TAG, "showVideoAd failed: " + e);
            return false;
        }
    }

    /**
     * Follows the same flow as showVideoAd for the interstitial placement: it refuses and reloads
     * while no ad is loaded, and returns false if data does not parse as JSON.
     */
    public boolean showInterstitial(Activity activity, String data) {
        if (!interstitialLoaded) {
            loadInterstitialAd(activity);
            return false;
        }
        try {
            m_request_data = new JSONObject(data);
            m_request_data.put("adType", "interstitial");
            // Cleared before the show, so the flag stays false until the listener's reload after
            // close or failure succeeds.
            interstitialLoaded = false;
            UnityAds.show(activity,
                ResourcesHelper.getString(activity, "unityads_interstitial_ad_unit_id"),
                new UnityAdsShowOptions(),
                createShowListener(activity, false));
            return true;
        } catch (Exception e) {
            Log.w(TAG, "showInterstitial failed: " + e);
            return false;
        }
    }

    /**
     * Drops the stored request data, so any reward reported after this is not sent.
     */
    public void clearVideoAd() {
        m_request_data = null;
    }
}
