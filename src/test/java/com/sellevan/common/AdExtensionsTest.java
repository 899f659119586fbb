/*
 * Exercises the ad and consent extensions that PlatformActivity registers, sending their commands
 * through processPlatformExtension and reading the nativeResponse lines recorded in NATIVE_CALLS.
 * The ads.fill property names the ad units that will load and the reward each grants. The AdMob,
 * MAX and Unity Ads tests check loading, readiness, rewards, close events and reloading. The
 * Didomi test checks answers before and after the SDK is ready, and how vendor and purpose choices
 * reach the consent status and Firebase consent. Each test clears the recorded calls on start and
 * the properties afterwards.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalsatix.Activity;
import com.sellevan.antique.PlatformActivity;

import io.didomi.sdk.exceptions.DidomiNotReadyException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdExtensionsTest {
    private static final List<String> CALLS = com.DRATATIA.Activity.NATIVE_CALLS;

    /** The launcher, whose static block registers the extensions. */
    private static ActivityController<PlatformActivity> start() {
        // Clearing first lets sent() and lastJson() see only lines from this test's activity.
        CALLS.clear();
        return Robolectric.buildActivity(PlatformActivity.class).setup();
    }

    /**
     * Idles the main looper after the command so that callbacks posted by the extension have run
     * before the caller checks the recorded lines; the returned value is the synchronous answer.
     */
    private static String run(Activity activity, String cmd, String params) throws Exception {
        String answer = activity.processPlatformExtension(cmd, params);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private static boolean sent(String channel, String value) {
        // Matches the whole line, so the value must equal what the extension sent, not merely
        // start with it.
        return CALLS.contains("nativeResponse " + channel + " " + value);
    }

    /**
     * Takes the last matching line, so a later answer replaces an earlier one; at least one answer
     * on the channel must exist.
     */
    private static JSONObject lastJson(String channel) throws Exception {
        String line = null;
        for (String call : CALLS) {
            if (call.startsWith("nativeResponse " + channel + " ")) {
                line = call;
            }
        }
        return new JSONObject(line.substring(("nativeResponse " + channel + " ").length()));
    }

    @After
    public void unfill() {
        // Clearing these after every test stops one test's fill or consent setup from reaching the
        // next.
        System.clearProperty("ads.fill");
        System.clearProperty("didomi.purposes");
        System.clearProperty("didomi.vendors");
    }

    @Test
    public void admobLoadsBothAdsAndRewardsEachShow() throws Exception {
        // Each comma-separated entry names a unit that loads; for the rewarded unit the extra
        // fields give the reward, which the assertions below read back as coins and 5.
        System.setProperty("ads.fill", "YOUR_ADMOB_REWARDED_AD_UNIT_ID:coins:5,YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        Activity activity = start().get();
        assertEquals("success", run(activity, "video_ad_setup_admob", "player1"));
        assertTrue(sent("video_ad_ready_admob", "true"));
        assertTrue(sent("video_is_ready_admob", "true"));
        // is_video_ad_ready answers success when an ad is loaded and null otherwise, as the MAX
        // test shows.
        assertEquals("success", run(activity, "is_video_ad_ready_admob", null));

        assertEquals("success", run(activity, "show_video_ad2_admob", "{\"placement\":\"shop\"}"));
        JSONObject reward = lastJson("video_ad_reward2_admob");
        assertEquals("shop", reward.getString("placementName"));
        assertEquals("coins", reward.getString("rewardName"));
        assertEquals(5, reward.getInt("rewardAmount"));
        assertTrue(sent("video_ad_event_admob", "video_did_close"));

        CALLS.clear();
        assertEquals("success", run(activity, "show_interstitial_admob", "{\"placement\":\"level\"}"));
        // The interstitial close also produces a reward2 line, marked with adType interstitial,
        // and a fresh interstitial loads after it closes.
        assertEquals("interstitial", lastJson("video_ad_reward2_admob").getString("adType"));
        assertTrue(sent("video_is_event_admob", "video_did_close"));
        assertTrue(sent("video_is_ready_admob", "true"));
    }

    @Test
    public void admobLoadsAgainForARecreatedActivityAndOnAShowAfterAFailedLoad() throws Exception {
        ActivityController<PlatformActivity> first = start();
        run(first.get(), "video_ad_setup_admob", "player1");
        // A new activity must load again after the first one is destroyed; with no fill set, the
        // new load reports false.
        first.pause().stop().destroy();
        ActivityController<PlatformActivity> second = start();
        Activity activity = second.get();
        assertEquals("success", run(activity, "video_ad_setup_admob", "player1"));
        assertTrue(sent("video_ad_ready_admob", "false"));

        System.setProperty("ads.fill", "YOUR_ADMOB_REWARDED_AD_UNIT_ID:coins:5");
        // Showing with no loaded ad answers null, but it starts another load, which now finds the
        // fill set just above.
        assertNull(run(activity, "show_video_ad2_admob", "{}"));
        assertTrue(sent("video_ad_ready_admob", "true"));
        assertEquals("success", run(activity, "is_video_ad_ready_admob", null));
        second.pause().stop().destroy();
    }

    @Test
    public void maxUnfilledUntilResumeThenClearBeforeCloseSendsNoReward() throws Exception {
        ActivityController<PlatformActivity> controller = start();
        Activity activity = controller.get();
        assertEquals("success", run(activity, "video_ad_setup_max", "player1"));
        assertTrue(sent("video_ad_ready_max", "false"));
        assertNull(run(activity, "is_video_ad_ready_max", null));
        assertNull(run(activity, "show_video_ad2_max", "{}"));

        System.setProperty("ads.fill", "YOUR_MAX_REWARDED_AD_UNIT_ID:gems:2,YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");
        // Pausing and resuming starts a reload, so the fill set just before is picked up.
        controller.pause().resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", run(activity, "is_video_ad_ready_max", null));
        assertEquals("success", run(activity, "show_video_ad2_max", "{\"placement\":\"p1\"}"));
        JSONObject reward = lastJson("video_ad_reward2_max");
        assertEquals("p1", reward.getString("placementName"));
        assertEquals("gems", reward.getString("rewardName"));
        assertEquals(2, reward.getInt("rewardAmount"));

        CALLS.clear();
        // Called without run(), so no looper idle happens between show and clear. The checks below
        // then expect a close event but no reward line.
        assertEquals("success", activity.processPlatformExtension("show_interstitial_max", "{}"));
        assertEquals("success", run(activity, "clear_video_ad_max", null));
        assertTrue(sent("video_is_event_max", "video_did_close"));
        assertFalse(CALLS.stream().anyMatch(c -> c.startsWith("nativeResponse video_ad_reward2_max")));
        assertTrue(sent("video_is_ready_max", "true"));
    }

    @Test
    public void unityAdsLoadsBothAdsAndRewardsEachShow() throws Exception {
        System.setProperty("ads.fill", "YOUR_UNITYADS_REWARDED_AD_UNIT_ID,YOUR_UNITYADS_INTERSTITIAL_AD_UNIT_ID");
        Activity activity = start().get();
        assertEquals("success", run(activity, "video_ad_setup_unityads", "player1"));
        assertTrue(sent("video_is_ready_unityads", "true"));
        assertEquals("success", run(activity, "is_video_ad_ready_unityads", null));

        assertEquals("success", run(activity, "show_video_ad2_unityads", "{\"placement\":\"shop\"}"));
        JSONObject reward = lastJson("video_ad_reward2_unityads");
        assertEquals("video", reward.getString("adType"));
        // Unity Ads reports the ad unit as placementName rather than the placement passed in the
        // parameters.
        assertEquals("YOUR_UNITYADS_REWARDED_AD_UNIT_ID", reward.getString("placementName"));

        assertEquals("success", run(activity, "show_interstitial_unityads", "{}"));
        assertEquals("interstitial", lastJson("video_ad_reward2_unityads").getString("adType"));
        assertTrue(sent("video_is_event_unityads", "video_did_close"));
    }

    @Test
    public void didomiAnswersOnceReadyAndMapsVendorsToFirebaseConsent() throws Exception {
        System.setProperty("didomi.purposes", "cookies,create_ads_profile,select_personalized_ads");
        System.setProperty("didomi.vendors", "google,googleana-4TXnJigR=false");
        Activity activity = start().get();
        // Before the main looper runs, Didomi is set up but not ready: inited is false, consent
        // queries answer null and tcf_reset throws.
        assertEquals("true", activity.processPlatformExtension("tcf_setup", null));
        assertEquals("false", activity.processPlatformExtension("tcf_inited", null));
        assertNull(activity.processPlatformExtension("tcf_accepted_advertising", null));
        assertThrows(DidomiNotReadyException.class, () -> activity.processPlatformExtension("tcf_reset", null));

        // Idling lets the SDK finish starting, after which a consent status is sent to the engine.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", run(activity, "tcf_inited", null));
        JSONObject status = lastJson("receive_consent_status");
        assertTrue(status.getBoolean("under_regulation"));
        assertTrue(status.getBoolean("accepted_personalized_ads"));
        assertEquals("true", run(activity, "tcf_accepted_personalized_advertising", null));
        // With the vendor property set above, ad_storage ends up granted and analytics_storage
        // denied.
        android.os.Bundle consent = FirebaseAnalytics.getInstance(activity).a.consent;
        assertEquals("granted", consent.getString("ad_storage"));
        assertEquals("denied", consent.getString("analytics_storage"));

        assertEquals("true", run(activity, "tcf_reset", null));
        // After a reset, the advertising answer is null again.
        assertNull(run(activity, "tcf_accepted_advertising", null));

        // With Firebase consent updates turned off, the later switch of google to false leaves
        // ad_storage granted, as the last assertion checks.
        assertEquals("true", run(activity, "tcf_enable_firebase_consent", "false"));
        System.setProperty("didomi.vendors", "google=false");
        System.setProperty("didomi.purposes", "cookies,create_ads_profile=false,select_personalized_ads");
        CALLS.clear();
        assertEquals("true", run(activity, "tcf_show_notice", null));
        // Setting create_ads_profile to false clears accepted_personalized_ads while accepted_ads
        // stays true.
        assertTrue(lastJson("receive_consent_status").getBoolean("accepted_ads"));
        assertFalse(lastJson("receive_consent_status").getBoolean("accepted_personalized_ads"));
        assertEquals("granted", consent.getString("ad_storage"));
    }
}
