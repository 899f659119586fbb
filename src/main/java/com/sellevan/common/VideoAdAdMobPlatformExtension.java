/*
 * Bridges AdMob rewarded and interstitial ads to a string request interface. process maps request
 * names to setup, readiness, show and clear operations, answering "success" or null. Setup
 * initializes the Mobile Ads SDK, and its completion callback sets the setup flag and starts
 * loading one ad of each kind. A show call takes the held ad out of its field, presents it on the
 * UI thread, and the full-screen callbacks report events and load the next ad. The latest show's
 * JSON request data sits in one static field shared by both ad types and, with reward fields
 * added, goes out through nativeResponse channels alongside readiness, info and paid-impression
 * payloads.
 */
package com.sellevan.common;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.DRATATIA.Log;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import org.json.JSONObject;

public class VideoAdAdMobPlatformExtension extends PlatformExtension
{
    private static final String TAG = "admob_video_ad";

    /**
     * Holds at most one loaded rewarded ad; null before the first load completes, after a failed
     * load, and from the moment a show call takes it.
     */
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    /**
     * Set only inside the SDK initialization callback, not when setup returns; cleared again by
     * onActivityDestroyed.
     */
    private boolean m_setup_completed = false;
    /**
     * Static and shared by both ad types, so a show of either kind replaces the data left by the
     * other; read by the reward listener and sendInterstitialReward, and emptied by clearVideoAd.
     */
    private static JSONObject m_request_data = null;

    @Override
    public String process(Activity activity, String request, String data)
    {
        // Stays null for any unknown request name and whenever a handler reports false.
        String result = null;
        if (request.equals("video_ad_setup_admob")) {
            Log.i(TAG, "video_ad_setup_admob: " + (data != null ? data : "nil"));
            if (setup(activity, data)) {
                result = "success";
            }
        } else if (request.equals("is_video_ad_ready_admob")) {
            if (isVideoAdReady()) {
                result = "success";
            }
        } else if (request.equals("show_video_ad_admob") || request.equals("show_video_ad2_admob")) {
            Log.i(TAG, request + ": " + (data != null ? data : "nil"));
            if (showVideoAd(activity, data)) {
                result = "success";
            }
        } else if (request.equals("show_interstitial_admob")) {
            Log.i(TAG, "show_interstitial_admob: " + (data != null ? data : "nil"));
            if (showInterstitial(activity, data)) {
                result = "success";
            }
        } else if (request.equals("clear_video_ad_admob")) {
            Log.i(TAG, "clear_video_ad_admob");
            clearVideoAd();
            result = "success";
        }  else if (request.equals("is_set_consent_admob")) {
            Log.i(TAG, "is_set_consent_admob: " + (data == null ? "nil" : data));
            result = "success";
        }  else if (request.equals("is_admob_supported")) {
            Log.i(TAG, "is_admob_supported");
            result = "success";
        }
        return result;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops both loaded ads and the setup flag, so the next setup loads them again.
        rewardedAd = null;
        interstitialAd = null;
        m_setup_completed = false;
    }

    /**
     * Returns true as soon as initialization is requested, before its callback runs, so
     * isVideoAdReady can still answer false right after a successful setup; until the callback
     * fires, a repeated call starts initialize again because the flag is still false.
     */
    public boolean setup(Activity activity, String user_id)
    {
        if (m_setup_completed) {
            return true;
        }

        // The first loads of both ad kinds start in this callback, after the SDK reports
        // completion; user_id is only logged.
        MobileAds.initialize(activity, status -> {
            m_setup_completed = true;
            Log.i(TAG, "setup finished for user: " + user_id);
            loadRewardedAd(activity);
            loadInterstitialAd(activity);
        });

        return true;
    }

    public boolean isVideoAdReady()
    {
        // Reflects the rewarded ad only; a held interstitial does not count.
        return m_setup_completed && (rewardedAd != null);
    }

    public boolean showVideoAd(Activity activity, String request_data)
    {
        if (rewardedAd == null) {
            // No ad held, e.g. after a failed load: this attempt starts the next load.
            loadRewardedAd(activity);
            return false;
        }
        try {
            // If request_data doesn't parse, the exception is caught below while rewardedAd still
            // holds the ad, so false is returned and the ad stays available. Example:
            // {"placement":"shop"} becomes {"placement":"shop","adType":"video"}.
            m_request_data = new JSONObject(request_data);
            m_request_data.put("adType", "video");

            // Taking the ad out of the field before queueing the show makes a second show call,
            // arriving before the UI thread runs, find null instead of presenting the same ad
            // twice; true means the show was queued, not that it appeared.
            RewardedAd currentRewardedAd = rewardedAd;
            rewardedAd = null;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The callback is attached before show so the open, click, close and
                        // failure events of this ad are all reported.
                        currentRewardedAd.setFullScreenContentCallback(createRewardedFullScreenContentCallback(activity));
                        currentRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                            public void onUserEarnedReward(@androidx.annotation.NonNull RewardItem rewardItem) {
                                try {
                                    // clearVideoAd may have emptied the shared data before the
                                    // reward arrives; then no reward is reported.
                                    if (m_request_data == null) {
                                        return;
                                    }

                                    // Example: data {"placement":"shop","adType":"video"} and a
                                    // reward of type "coins", amount 10, adds placementName
                                    // "shop", rewardName "coins", rewardAmount 10; with no
                                    // placement key optString gives "".
                                    m_request_data.put("placementName", m_request_data.optString("placement"));
                                    m_request_data.put("rewardName", rewardItem.getType());
                                    m_request_data.put("rewardAmount", rewardItem.getAmount());

                                    notifyAdReward(m_request_data.toString());
                                } catch (Exception e) {
                                    Log.w(TAG, "showVideoAd reward failed: " + e.getMessage());
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.w(TAG, "showVideoAd failed on ui thread: " + e.getMessage());
                        // Puts the ad back so a later show call can try it again.
                        rewardedAd = currentRewardedAd;
                    }
                }
            });
            return true;
        } catch (Exception e) {
            Log.w(TAG, "showVideoAd failed: " + e.getMessage());
        }
        return false;
    }

    public void clearVideoAd()
    {
        m_request_data = null;
    }

    public boolean showInterstitial(Activity activity, String request_data)
    {
        if (interstitialAd == null) {
            loadInterstitialAd(activity);
            return false;
        }
        try {
            // Same parse-before-take order as showVideoAd: bad data returns false and leaves
            // interstitialAd in place.
            m_request_data = new JSONObject(request_data);
            m_request_data.put("adType", "interstitial");

            InterstitialAd currentInterstitialAd = interstitialAd;
            // Emptied before the UI thread runs for the same reason as the rewarded path; the
            // dismiss or show-failure callback loads the replacement.
            interstitialAd = null;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        currentInterstitialAd.setFullScreenContentCallback(createInterstitialFullScreenContentCallback(activity));
                        currentInterstitialAd.show(activity);
                    } catch (Exception e) {
                        Log.w(TAG, "showInterstitial failed on ui thread: " + e.getMessage());
                        interstitialAd = currentInterstitialAd;
                    }
                }
            });
            return true;
        } catch (Exception e) {
            Log.w(TAG, "showInterstitial failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Loads on the UI thread; success stores the ad and sends info and readiness "true" on the
     * rewarded channels, failure clears the field and sends "false". A failed load is not retried
     * here; the next attempt comes from a show call that finds no ad.
     */
    private void loadRewardedAd(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The ad unit id is looked up through ResourcesHelper under this name each time a
                // load starts.
                String adUnitId = ResourcesHelper.getString(activity, "admob_rewarded_ad_unit_id");
                RewardedAd.load(activity, adUnitId,
                        new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@androidx.annotation.NonNull RewardedAd ad) {
                                rewardedAd = ad;
                                ad.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(@androidx.annotation.NonNull AdValue adValue) {
                                        // Each paid event reports the ad's value with the fixed
                                        // format rewarded_video, separate from the info payload
                                        // sent at load time.
                                        notifyAdImpression(createPaidInfo(ad.getResponseInfo(), "rewarded_video", adValue, adUnitId).toString());
                                    }
                                });
                                notifyAdInfo(createAdInfo(ad.getResponseInfo(), "video", adUnitId).toString());
                                notifyAdReady("true");
                            }

                            @Override
                            public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError adError) {
                                Log.e(TAG, "rewarded load failed: " + adError);
                                rewardedAd = null;
                                notifyAdReady("false");
                            }
                        });
            }
        });
    }

    private void loadInterstitialAd(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Mirrors loadRewardedAd but reports through the interstitial channels and reads
                // its own ad unit id name.
                String adUnitId = ResourcesHelper.getString(activity, "admob_interstitial_ad_unit_id");
                InterstitialAd.load(activity, adUnitId,
                        new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@androidx.annotation.NonNull InterstitialAd ad) {
                                interstitialAd = ad;
                                ad.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(@androidx.annotation.NonNull AdValue adValue) {
                                        notifyAdImpression(createPaidInfo(ad.getResponseInfo(), "interstitial", adValue, adUnitId).toString());
                                    }
                                });
                                notifyIsInfo(createAdInfo(ad.getResponseInfo(), "interstitial", adUnitId).toString());
                                notifyIsReady("true");
                            }

                            @Override
                            public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError adError) {
                                Log.e(TAG, "interstitial load failed: " + adError);
                                interstitialAd = null;
                                notifyIsReady("false");
                            }
                        });
            }
        });
    }

    /**
     * Any adType other than "interstitial" yields ad_format rewarded_video; for example "video"
     * gives ad_type "video" and ad_format "rewarded_video".
     */
    private JSONObject createAdInfo(ResponseInfo responseInfo, String adType, String adUnitId) {
        JSONObject result = new JSONObject();
        try {
            result.put("ad_type", adType);
            result.put("ad_platform", "admob");
            result.put("ad_source", "admob");
            result.put("ad_format", adType.equals("interstitial") ? "interstitial" : "rewarded_video");
            result.put("ad_unit_name", "Direct");
            result.put("ad_unit_id", adUnitId);
        } catch (Exception e) {
            Log.w(TAG, "createAdInfo failed: " + e.getMessage());
        }
        return result;
    }

    /**
     * value_micros is the AdMob value in millionths of the currency unit, so 1500 with currency
     * "USD" means 0.0015 dollars.
     */
    private JSONObject createPaidInfo(ResponseInfo responseInfo, String adFormat, AdValue adValue, String adUnitId) {
        JSONObject result = new JSONObject();
        try {
            result.put("ad_platform", "admob");
            result.put("ad_source", "admob");
            result.put("ad_format", adFormat);
            result.put("ad_unit_name", "Direct");
            result.put("ad_unit_id", adUnitId);
            result.put("currency", adValue.getCurrencyCode());
            result.put("value_micros", adValue.getValueMicros());
        } catch (Exception e) {
            Log.w(TAG, "createPaidInfo failed: " + e.getMessage());
        }
        return result;
    }

    /**
     * Runs when an interstitial is dismissed and sends the latest show's request data as is, with
     * no reward fields; if a rewarded show came after, that data carries adType "video".
     */
    private void sendInterstitialReward() {
        try {
            if (m_request_data == null) {
                return;
            }
            notifyAdReward(m_request_data.toString());
        } catch (Exception e) {
            Log.w(TAG, "sendInterstitialReward failed: " + e.getMessage());
        }
    }

    private FullScreenContentCallback createInterstitialFullScreenContentCallback(Activity activity) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Sends the close event, then the reward data, then starts the next load, since
                // the shown ad was already taken out of the field.
                notifyIsEvent("video_did_close");
                sendInterstitialReward();
                loadInterstitialAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@androidx.annotation.NonNull AdError adError) {
                // A failed show still loads a replacement because the field was emptied when the
                // show was queued.
                notifyIsError(adError.toString());
                loadInterstitialAd(activity);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                notifyIsEvent("video_did_open");
            }

            @Override
            public void onAdClicked() {
                notifyIsEvent("video_click");
            }
        };
    }

    private FullScreenContentCallback createRewardedFullScreenContentCallback(Activity activity) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Dismissal sends no reward here; rewarded payouts come only from the
                // earned-reward listener set in showVideoAd.
                notifyAdEvent("video_did_close");
                loadRewardedAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@androidx.annotation.NonNull AdError adError) {
                notifyAdError(adError.toString());
                loadRewardedAd(activity);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                notifyAdEvent("video_did_open");
            }

            @Override
            public void onAdClicked() {
                notifyAdEvent("video_click");
            }
        };
    }

    /**
     * The Is helpers report interstitial state and the Ad helpers rewarded state, each passing its
     * own fixed channel name and the payload to nativeResponse.
     */
    private static void notifyIsReady(String data) {
        nativeResponse("video_is_ready_admob", data);
    }

    private static void notifyIsEvent(String data) {
        nativeResponse("video_is_event_admob", data);
    }

    private static void notifyIsError(String data) {
        nativeResponse("video_is_error_admob", data);
    }

    private static void notifyIsInfo(String data) {
        nativeResponse("video_is_info_admob", data);
    }

    private static void notifyAdReady(String data) {
        nativeResponse("video_ad_ready_admob", data);
    }

    private static void notifyAdEvent(String data) {
        nativeResponse("video_ad_event_admob", data);
    }

    private static void notifyAdError(String data) {
        nativeResponse("video_ad_error_admob", data);
    }

    /**
     * Used by both ad types, so receivers tell them apart by the adType in the payload.
     */
    private static void notifyAdReward(String data) {
        nativeResponse("video_ad_reward2_admob", data);
    }

    private static void notifyAdInfo(String data) {
        nativeResponse("video_ad_info_admob", data);
    }

    private static void notifyAdImpression(String data) {
        nativeResponse("video_ad_impression_admob", data);
    }
}
