/*
 * Bridges the ironSource LevelPlay SDK to the host through string commands in process and named
 * string events sent with PlatformExtension.nativeResponse. setup initializes the SDK on a
 * background thread, then on the main thread registers listeners and sets m_setup_completed;
 * isVideoAdReady refuses until that flag is set. showVideoAd and showInterstitial store the
 * caller's request JSON in the static m_request_data. Reward callbacks enrich that object and send
 * it back as the reward event, while checkVideoAd and clearVideoAd resend it or drop it. The
 * listeners turn SDK callbacks into ready, info, event, error and impression messages, most
 * carrying JSON ad details.
 */
package com.sellevan.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.DRATATIA.Log;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class VideoAdPlatformExtensionBase extends PlatformExtension {

    /**
     * Tag for most logging in this class; isVideoAdReady logs under its own tag.
     */
    private static final String TAG = "video_ad";

    // data of the current ad request
    private static JSONObject m_request_data;
    
    /**
     * App key given to IronSource.init during setup.
     */
    private String m_key;
    // multi thread
    private boolean m_setup_completed = false; 

    /**
     * The notify helpers each forward a single fixed event name with a string payload. The
     * "video_ad_*" names carry rewarded-video traffic and the "video_is_*" names carry
     * interstitial traffic.
     */
    private static void notifyAdError(String description) {
        PlatformExtension.nativeResponse("video_ad_error", description);
    }

    private static void notifyAdEvent(String param) {
        PlatformExtension.nativeResponse("video_ad_event", param);
    }

    private static void notifyAdImpression(String param) {
        PlatformExtension.nativeResponse("video_ad_impression", param);
    }

    private static void notifyAdInfo(String param) {
        PlatformExtension.nativeResponse("video_ad_info", param);
    }

    private static void notifyAdReady(String param) {
        PlatformExtension.nativeResponse("video_ad_ready", param);
    }

    private static void notifyAdReward(String param) {
        PlatformExtension.nativeResponse("video_ad_reward2", param);
    }

    private static void notifyIsError(String description) {
        PlatformExtension.nativeResponse("video_is_error", description);
    }

    private static void notifyIsEvent(String param) {
        PlatformExtension.nativeResponse("video_is_event", param);
    }

    private static void notifyIsInfo(String param) {
        PlatformExtension.nativeResponse("video_is_info", param);
    }

    private static void notifyIsReady(String param) {
        PlatformExtension.nativeResponse("video_is_ready", param);
    }

    private static void notifyIsReward(String param) {
        PlatformExtension.nativeResponse("video_is_reward", param);
    }

    public VideoAdPlatformExtensionBase(String app_key) {
        m_key = app_key;
    }

    /**
     * Intentionally empty here; setup calls it as its third step after SDK init.
     */
    private void initializeAdQuality(Activity activity) {
    }

    /**
     * Sends any pending request as a reward, then drops it, so a second call sends nothing.
     */
    public void checkVideoAd() {
        sendAdReward();
        m_request_data = null;
    }

    /**
     * Drops the pending request without sending a reward, so later close or reward callbacks find
     * nothing to send.
     */
    public void clearVideoAd() {
        if (m_request_data != null) {
            m_request_data = null;
        }
    }

    public ImpressionDataListener createImpressionDataListener(){
        return new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                try {
                    JSONObject data = new JSONObject();

                    data.put("ad_platform", "ironSource");
                    data.put("ad_source", impressionData.getAdNetwork());
                    data.put("ad_format", impressionData.getAdUnit());
                    data.put("ad_unit_name", impressionData.getInstanceName());
                    data.put("currency", "USD");
                    // Revenue is converted to integer micros and rounded half up for non-negative
                    // values. Example: 0.0123 becomes 12300.5, and the int cast truncates that to
                    // 12300.
                    data.put("value_micros", (int) (impressionData.getRevenue() * 1000000 + 0.5));

                    notifyAdImpression(data.toString());
                }
                catch (Exception e) {
                    Log.w(TAG, "onImpressionSuccess failed:" + e.getMessage());
                }
            }
        };
    }

    /**
     * A successful load sends the info event and then ready "true", and a failed load sends ready
     * "false". A close sends the close event, replays the pending request as a reward, and starts
     * the next load.
     */
    public LevelPlayInterstitialListener createInterstitialListener() {
        return new LevelPlayInterstitialListener()
        {
            @Override
            public void onAdReady(AdInfo adInfo) {
                Log.d(TAG, "interst/onAdAvailable");

                try {
                    JSONObject data = new JSONObject();

                    data.put("ad_type", "interstitial");
                    data.put("ad_platform", "ironSource");
                    data.put("ad_source", adInfo.getAdNetwork());
                    data.put("ad_format", adInfo.getAdUnit());
                    data.put("ad_unit_name", adInfo.getInstanceName());
                    data.put("ad_unit_id", adInfo.getInstanceId());

                    data.put("value_micros", (int) (adInfo.getRevenue() * 1000000 + 0.5));
                    data.put("currency", "USD");

                    data.put("country", adInfo.getCountry());
                    data.put("ab", adInfo.getAb());
                    data.put("segment_name", adInfo.getSegmentName());
                    data.put("encrypted_cpm", adInfo.getEncryptedCPM());

                    Log.d(TAG, "interst/onAdAvailable " + data.toString());

                    // Info goes out before ready, so the receiver already has the ad details when
                    // the ready event arrives.
                    notifyIsInfo(data.toString());

                    notifyIsReady("true");
                }
                catch (Exception e) {
                    Log.w(TAG, "interst/onAdAvailable failed:" + e.getMessage());
                }
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                Log.d(TAG, "interst/onAdUnavailable");
                notifyIsReady("false");
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.d(TAG, "interst/onAdOpened");
                notifyIsEvent("video_did_open");
            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                Log.d(TAG, "interst/onAdShowSucceeded");
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Log.d(TAG, "interst/onAdShowFailed " + ironSourceError);
                notifyIsError(ironSourceError.toString());
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                Log.d(TAG, "interst/onAdClicked");
                notifyIsEvent("video_click");
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.d(TAG, "interst/onAdClosed");
                notifyIsEvent("video_did_close");

                // auto reward on interstitial ad close
                Log.d(TAG, "interst/onAdRewarded" + m_request_data);
                // Interstitials grant their reward on close. The request stored by
                // showInterstitial, with "adType" set to "interstitial", is sent as is and is not
                // cleared here, so a later check_video_ad sends it again unless clear_video_ad
                // runs first.
                sendAdReward();

                // reload
                Log.d(TAG, "load interstitial/adClosed");
                // Loads the next interstitial right away; showInterstitial returns false until
                // isInterstitialReady reports a loaded ad.
                IronSource.loadInterstitial();
            }
        };
    }

    /**
     * Mirrors the interstitial listener for rewarded video, except that the reward is sent from
     * onAdRewarded instead of on close.
     */
    public LevelPlayRewardedVideoListener createRewardedVideoListener()
    {
        return new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                Log.d(TAG, "rvid/onAdAvailable");

                try {
                    JSONObject data = new JSONObject();

                    data.put("ad_type", "video");
                    data.put("ad_platform", "ironSource");
                    data.put("ad_source", adInfo.getAdNetwork());
                    data.put("ad_format", adInfo.getAdUnit());
                    data.put("ad_unit_name", adInfo.getInstanceName());
                    data.put("ad_unit_id", adInfo.getInstanceId());

                    data.put("value_micros", (int) (adInfo.getRevenue() * 1000000 + 0.5));
                    data.put("currency", "USD");

                    data.put("country", adInfo.getCountry());
                    data.put("ab", adInfo.getAb());
                    data.put("segment_name", adInfo.getSegmentName());
                    data.put("encrypted_cpm", adInfo.getEncryptedCPM());

                    Log.d(TAG, "rvid/onAdAvailable " + data.toString());

                    notifyAdInfo(data.toString());

                    // Same order as the interstitial listener: info is sent first, then ready
                    // "true".
                    notifyAdReady("true");
                }
                catch (Exception e) {
                    Log.w(TAG, "rvid/onAdAvailable failed:" + e.getMessage());
                }
            }

            @Override
            public void onAdUnavailable() {
                Log.d(TAG, "rvid/onAdUnavailable");
                notifyAdReady("false");
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.d(TAG, "rvid/onAdOpened");
                notifyAdEvent("video_did_open");
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Log.d(TAG, "rvid/onAdShowFailed " + ironSourceError);
                notifyAdError(ironSourceError.toString());
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                Log.d(TAG, "rvid/onAdClicked " + placement);
                notifyAdEvent("video_click");
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                Log.d(TAG, "rvid/onAdRewarded " + placement);

                try {
                    // A reward arriving with no show request stored is logged and dropped without
                    // sending an event.
                    if (m_request_data == null) {
                        Log.e(TAG, "rvid/video reward dnt requested");
                        return;
                    }

                    // Merges the reward into the stored request. Example: {"placement":"p"}
                    // becomes
                    // {"placement":"p","adType":"video","placementName":…,"rewardName":…,"rewardAmount":…}
                    // before it is sent. The object is not cleared here.
                    m_request_data.put("placementName", placement.getPlacementName());
                    m_request_data.put("rewardName", placement.getRewardName());
                    m_request_data.put("rewardAmount", placement.getRewardAmount());
                    Log.d(TAG, "rvid/onAdRewarded" + m_request_data.toString());
                    sendAdReward();
                }
                catch (Exception e) {
                    Log.w(TAG, "rvid/nRewardedVideoAdRewarded failed: " + e.getMessage());
                }
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.d(TAG, "rvid/onAdClosed");
                notifyAdEvent("video_did_close");
            }
        };
    }

    /**
     * These hooks return true in this class. setup uses them to choose the ad units to initialize,
     * and setListeners uses them to choose which listeners to register.
     */
    public boolean interstitialEnabled() {
        return true;
    }

    /**
     * The checks run in order: setup finished, then a rewarded video available, then the placement
     * not capped. A null placement skips the capping check, and any exception from the SDK yields
     * false.
     */
    public boolean isVideoAdReady(String placement) {
        try {
            // multi thread: not ready until setup completed
            synchronized(this) {
                if (m_setup_completed == false) {
                    return false;
                }
            }

            // check availability
            if (IronSource.isRewardedVideoAvailable() == false) {
                return false;
            }

            // check placement
            if (placement == null) {
                return true;
            }

            // check capping status
            return IronSource.isRewardedVideoPlacementCapped(placement) == false;
        }
        catch (Exception e) {
            Log.w("[vad]", "isVideoAdReady failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * The base class does nothing on creation; setup happens only through the "video_ad_setup"
     * command.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Forwards the activity lifecycle to the SDK; onActivityResumed below does the same on
        // resume.
        IronSource.onPause(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        IronSource.onResume(activity);
    }

    public boolean rewardedVideoEnabled() {
        return true;
    }

    /**
     * Does nothing when no request is stored, and never clears the request, so callers decide when
     * it is dropped.
     */
    public void sendAdReward() {
        try {
            if (m_request_data == null) {
                return;
            }
            notifyAdReward(m_request_data.toString());
        } catch (Exception e) {
            Log.w(TAG, "sendReward failed: " + e.getMessage());
        }
    }

    public void setDebug(boolean flag) {
        // Turns the SDK's adapter debug output on or off.
        IronSource.setAdaptersDebug(flag);
    }

    public void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        IronSource.setLevelPlayInterstitialListener(listener);
    }

    public void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        IronSource.setLevelPlayRewardedVideoListener(listener);
    }

    /**
     * Runs once per completed setup, from the main-thread Runnable inside the same lock that sets
     * m_setup_completed.
     */
    public void setListeners() {
        Log.d(TAG, "setListeners");

        IronSource.addImpressionDataListener(createImpressionDataListener());

        if (rewardedVideoEnabled()) {
            Log.d(TAG, "enable rewarded video listener");
            setLevelPlayRewardedVideoListener(createRewardedVideoListener());
        }

        if (interstitialEnabled()) {
            Log.d(TAG, "enable interstitial listener");
            setLevelPlayInterstitialListener(createInterstitialListener());

            Log.d(TAG, "load interstitial/start");
            // The first interstitial load starts only after its listener is set, so the onAdReady
            // or onAdLoadFailed result has a receiver.
            IronSource.loadInterstitial();
        }
    }


    /**
     * Returns true at once. Init runs on a new single-thread executor created on each call, which
     * is shut down once the init task has run. A failure is only logged, so m_setup_completed stays
     * false and isVideoAdReady keeps answering false.
     */
    public boolean setup(Activity activity, String user_id) {
        Log.d(TAG, "setup");

        // A new single-thread executor is created on every call, so each call runs a full SDK init
        // again.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper, so listener registration and setting the flag happen on the
        // main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "async setup key:" + m_key + " user_id: " + user_id);

                    // set ad unit to be initialized
                    IronSource.AD_UNIT[] ad_units = {};
                    if (rewardedVideoEnabled()) {
                        ad_units = Arrays.copyOf(ad_units, ad_units.length + 1);
                        ad_units[ad_units.length - 1] = IronSource.AD_UNIT.REWARDED_VIDEO;
                    }
                    if (interstitialEnabled()) {
                        ad_units = Arrays.copyOf(ad_units, ad_units.length + 1);
                        ad_units[ad_units.length - 1] = IronSource.AD_UNIT.INTERSTITIAL;
                    }

                    // setup step 1: assign user id
                    IronSource.setUserId(user_id);

                    // setup step 2: init
                    IronSource.init(activity, m_key, ad_units);

                    // setup step 3: ad quality
                    initializeAdQuality(activity);

                    // Reached only if the user id, init and ad-quality steps returned without
                    // throwing.
                    Log.i(TAG, "async setup finished");

                    // Posted only after init succeeds. Listener registration and the flag are set
                    // together under the lock, so isVideoAdReady cannot see the flag true before
                    // the listeners exist.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "mainHandler post execute");

                            // multi thread: set this once setup is completed
                            synchronized(VideoAdPlatformExtensionBase.this) {
                                // register listeners at the end of setup
                                setListeners();

                                // From here on, isVideoAdReady passes its first check.
                                m_setup_completed = true;
                            }
                        }
                    });
                }
                catch(Exception e) {
                    // Failure is only logged; nothing is posted, so the flag stays false.
                    Log.w(TAG, "setup failed: " + e.getMessage());
                }
            }
        });
        // Lets the already-submitted task finish and accepts no new ones; it does not wait for
        // init to complete.
        executor.shutdown();

        return true;
    }

    /**
     * The request JSON is stored before readiness is checked, so it is replaced even when false is
     * returned. If parsing throws, the previous request is kept, because the assignment never
     * happens. optString yields "" for a missing "placement", which becomes null here.
     */
    public boolean showInterstitial(Activity activity, String request_data) {
        Log.d(TAG, "showInterstitial: " + request_data);

        try {
            // parse
            m_request_data = new JSONObject(request_data);
            m_request_data.put("adType", "interstitial");
            String placement = m_request_data.optString("placement");
            if (placement.isEmpty() == true) {
                placement = null;
            }

            // check interstitial ready state
            if (IronSource.isInterstitialReady() == false) {
                return false;
            }

            // show interstitial
            IronSource.showInterstitial(placement);
            return true;
        }
        catch (Exception e) {
            Log.w(TAG, "showInterstitial failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Same parsing as showInterstitial, with "adType" set to "video". Readiness, including setup
     * state and placement capping, is left to isVideoAdReady.
     */
    public boolean showVideoAd(Activity activity, String request_data) {
        Log.d(TAG, "showVideoAd: " + request_data);

        try {
            // parse
            m_request_data = new JSONObject(request_data);
            m_request_data.put("adType", "video");
            // placement name
            String placement = m_request_data.optString("placement");
            if (placement.isEmpty() == true) {
                placement = null;
            }

            // check placement status
            if (isVideoAdReady(placement) == false) {
                return false;
            }

            // show video
            IronSource.showRewardedVideo(placement);
            return true;
        }
        catch (Exception e) {
            Log.w(TAG, "showVideoAd failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * The checks are independent ifs. When setup, readiness or a show attempt returns false, the
     * remaining ifs do not match, so the method ends with null. Example: "is_video_ad_ready"
     * before setup completes returns null.
     */
    @Override
    public String process(Activity activity, String command, String args) {
        // check command
        if (command.equals("video_ad_setup")) {
            Log.i(TAG, "video_ad_setup: " + (args != null? args: "nil"));
            if (setup(activity, args)) {
                return "success";
            }
        }

        // check video state
        if (command.equals("is_video_ad_ready")) {
            Log.i(TAG, "is_video_ad_ready: " + (args != null? args: "nil"));
            if (isVideoAdReady(args)) {
                return "success";    
            }
        }

        // show video
        if (command.equals("show_video_ad2")) {
            Log.i(TAG, "show_video_ad2: " + (args != null? args: "nil"));
            if (showVideoAd(activity, args)) {
                return "success";    
            }
        }

        // show interstitial
        if (command.equals("show_interstitial")) {
            Log.i(TAG, "show_interstitial: " + (args != null? args: "nil"));
            if (showInterstitial(activity, args)) {
                return "success";    
            }
        }

        if (command.equals("clear_video_ad")) {
            Log.i(TAG, "clear_video_ad");
            clearVideoAd();
            return "success";
        }

        if (command.equals("check_video_ad")) {
            Log.i(TAG, "check_video_ad");
            checkVideoAd();
            return "success";
        }

        if (command.equals("video_ad_set_debug")) {
            Log.i(TAG, "video_ad_set_debug: " + (args != null? args: "nil"));
            // set debug
            setDebug(args != null && args.equals("true"));
            return "success";
        }

        if (command.equals("is_set_consent")) {
            Log.i(TAG, "is_set_consent: " + (args != null? args: "nil"));
            // The same rule applies to consent: consent is set true only when args is exactly
            // "true".
            IronSource.setConsent(args != null && args.equals("true"));
            return "success";
        }

        if (command.equals("is_set_metadata")) {
            Log.i(TAG, "is_set_metadata: " + (args != null? args: "nil"));
            try {
                // Each top-level key is sent with its value's toString. Example: {"a":1,"b":true}
                // leads to setMetaData("a","1") and setMetaData("b","true"). A parse error returns
                // "failed".
                JSONObject data = new JSONObject(args);
                
                Iterator<String> keys = data.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    IronSource.setMetaData(key, data.get(key).toString());
                }
                return "success";
            }
            catch (Exception e) {
                Log.w(TAG, "is_set_metadata: " + e.getMessage());
                return "failed";
            }
        }

        if (command.equals("is_set_segment")) {
            Log.i(TAG, "is_set_segment: " + (args != null? args: "nil"));
            try {
                JSONObject data = new JSONObject(args);

                // parse ironSource segment object
                String segment_name = data.getString("segment_name");
                IronSourceSegment segment = new IronSourceSegment();
                segment.setSegmentName(segment_name);

                // custom parameters, at most 5
                JSONObject custom_params = data.getJSONObject("custom_params");
                Iterator<String> keys = custom_params.keys();
                // At most five custom parameters are applied, in the iterator's order. Example:
                // with seven keys, the first five are set and the other two are ignored.
                for (int remaining = 5; keys.hasNext() && remaining > 0; remaining--) {
                    String key = keys.next();
                    segment.setCustom(key, custom_params.getString(key));
                }

                // apply ads segment
                IronSource.setSegment(segment);
                return "success";
            }
            catch (Exception e) {
                Log.w(TAG, "is_set_segment: " + e.getMessage());
                return "failed";
            }
        }

        // not processed
        return null;
    }

}
