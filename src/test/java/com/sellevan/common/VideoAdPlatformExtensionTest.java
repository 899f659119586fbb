/*
 * Drives the video ad extension through the shared game Activity: consent commands, setup,
 * readiness checks, showing rewarded videos and interstitials, and handing over rewards. start
 * registers the extension only once and builds a new activity for each test. The ironsource.fill
 * property decides which ad kinds come back filled, and it is cleared after every test, so the
 * default is unfilled. Commands reply success, failed or null at once, and events arrive as
 * answers read from Responses under names such as video_ad_ready and video_ad_event.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalsatix.Activity;
import com.jalsatix.Responses;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdPlatformExtensionTest {
    private static boolean registered;

    private static Activity start() {
        // The static flag makes later tests reuse the first registration.
        if (!registered) {
            registered = true;
            Activity.registerPlatformExtension(new VideoAdPlatformExtension("YOUR_VIDEO_AD_APP_KEY"));
        }
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Without this, a test that filled ads would leave the next test seeing filled ads.
     */
    @After
    public void unfill() {
        System.clearProperty("ironsource.fill");
    }

    @Test
    public void consentIsGatheredBeforeAdsMayBeRequested() throws Exception {
        Activity activity = start();
        // Right after a reset, video_ad_can_request_ads replies null. It only replies success once
        // consent has been gathered.
        assertEquals("success", activity.processPlatformExtension("video_ad_reset_consent", ""));
        assertNull(activity.processPlatformExtension("video_ad_can_request_ads", ""));
        assertEquals("success", activity.processPlatformExtension("video_ad_gather_consent", ""));
        // Gathering consent sends no answer under video_ad.
        new Responses().none("video_ad");
        assertEquals("success", activity.processPlatformExtension("video_ad_can_request_ads", ""));
        // Privacy options are not required here, so the check gives null, yet presenting the form
        // still replies success.
        assertNull(activity.processPlatformExtension("video_ad_is_privacy_options_required", ""));
        assertEquals("success", activity.processPlatformExtension("video_ad_present_privacy_options_form", ""));
        assertEquals("success", activity.processPlatformExtension("video_ad_consent_used", ""));
        // An unknown command replies null, just as a negative check does.
        assertNull(activity.processPlatformExtension("no_such_command", ""));
    }

    @Test
    public void unfilledAdsAreNotReadyAndBadParamsFail() throws Exception {
        Activity activity = start();
        Responses responses = new Responses();
        // Setup replies success and then reports readiness for the video and the interstitial.
        // With nothing filled, both answers are the string false.
        assertEquals("success", activity.processPlatformExtension("video_ad_setup", "user1"));
        assertEquals("false", responses.next("video_ad_ready"));
        assertEquals("false", responses.next("video_is_ready"));
        assertNull(activity.processPlatformExtension("is_video_ad_ready", null));
        // Showing with nothing loaded, or with JSON that does not parse, replies null rather than
        // failed.
        assertNull(activity.processPlatformExtension("show_video_ad2", "{}"));
        assertNull(activity.processPlatformExtension("show_interstitial", "{}"));
        assertNull(activity.processPlatformExtension("show_video_ad2", "{bad"));
        // Metadata needs valid JSON. A segment needs segment_name, so custom_params on its own
        // fails.
        assertEquals("failed", activity.processPlatformExtension("is_set_metadata", "{bad"));
        assertEquals("success", activity.processPlatformExtension("is_set_metadata", "{\"k\":\"v\"}"));
        assertEquals("failed", activity.processPlatformExtension("is_set_segment", "{\"custom_params\":{}}"));
        assertEquals("success", activity.processPlatformExtension("is_set_segment", "{\"segment_name\":\"s\",\"custom_params\":{\"a\":\"1\"}}"));
        assertEquals("success", activity.processPlatformExtension("is_set_consent", "true"));
        assertEquals("success", activity.processPlatformExtension("video_ad_set_debug", "true"));
    }

    @Test
    public void filledVideoRewardsOnceAndClearedInterstitialStillReloads() throws Exception {
        System.setProperty("ironsource.fill", "rewarded,interstitial");
        Activity activity = start();
        Responses responses = new Responses();
        assertEquals("success", activity.processPlatformExtension("video_ad_setup", "user1"));
        assertEquals("true", responses.next("video_ad_ready"));
        assertEquals("true", responses.next("video_is_ready"));
        // With rewarded ads filled, the ready check for placement p1 succeeds.
        assertEquals("success", activity.processPlatformExtension("is_video_ad_ready", "p1"));

        // The id 7 from the show parameters comes back in the reward along with adType video and
        // the placement name. The events arrive in order: open, impression, reward, close.
        assertEquals("success", activity.processPlatformExtension("show_video_ad2", "{\"placement\":\"p1\",\"id\":7}"));
        assertEquals("video_did_open", responses.next("video_ad_event"));
        assertEquals("ironSource", new JSONObject(responses.next("video_ad_impression")).getString("ad_platform"));
        JSONObject reward = new JSONObject(responses.next("video_ad_reward2"));
        assertEquals(7, reward.getInt("id"));
        assertEquals("video", reward.getString("adType"));
        assertEquals("p1", reward.getString("placementName"));
        assertEquals("video_did_close", responses.next("video_ad_event"));
        // check_video_ad hands the pending reward once more, then nothing is pending
        assertEquals("success", activity.processPlatformExtension("check_video_ad", ""));
        assertEquals(reward.toString(), responses.next("video_ad_reward2"));
        // The second check finds no reward pending and sends none.
        assertEquals("success", activity.processPlatformExtension("check_video_ad", ""));
        responses.none("video_ad_reward2");

        // an interstitial closed after its request was cleared rewards nothing and loads the next one
        assertEquals("success", activity.processPlatformExtension("show_interstitial", "{\"id\":8}"));
        assertEquals("success", activity.processPlatformExtension("clear_video_ad", ""));
        // Interstitial events use video_is_event, which is kept apart from the video's
        // video_ad_event.
        assertEquals("video_did_open", responses.next("video_is_event"));
        assertEquals("video_did_close", responses.next("video_is_event"));
        assertEquals("true", responses.next("video_is_ready"));
        responses.none("video_ad_reward2");
    }
}
