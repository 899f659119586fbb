/*
 * Drives the Play Games extension through Activity.processPlatformExtension, first with sign-in
 * made to fail and then signed in. Commands that answer "progress" finish later on a
 * nativeResponse line, which Responses picks up. Other commands answer at once with success,
 * failed, null or JSON. The signed-in test also checks that the leaderboard and achievement
 * screens are started for a result.
 */
package com.jalsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

// Sign-in lasts for the whole run, so the signed-out test runs first.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GPSPlatformExtensionTest {
    /**
     * Keeps the extension from being registered again when start() runs for the second test.
     */
    private static boolean registered;

    private static Activity start() {
        if (!registered) {
            registered = true;
            Activity.registerPlatformExtension(new GPSPlatformExtension());
        }
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void a_signInFailsWithoutAnAccount() throws Exception {
        Activity activity = start();
        Responses responses = new Responses();
        // The property is set so that sign-in fails, as the assertions expect. It is cleared in
        // finally so the signed-in test does not inherit it, even when an assertion here throws.
        System.setProperty("playgames.account", "");
        try {
            assertEquals("progress", activity.processPlatformExtension("GPSLogin", ""));
            assertEquals("failed", responses.next("GPSLogin"));
            assertEquals("progress", activity.processPlatformExtension("GPSLogin", "force_ui"));
            assertEquals("failed", responses.next("GPSLogin"));
        } finally {
            System.clearProperty("playgames.account");
        }
        // With no player, GetPlayer answers null and score upload fails at once, yet the friends
        // query still answers asynchronously with an empty array.
        assertNull(activity.processPlatformExtension("GPSGetPlayer", ""));
        assertEquals("failed", activity.processPlatformExtension("GPSSendScores", "{\"lb\":5}"));
        assertEquals("progress", activity.processPlatformExtension("GPSGetFriends", ""));
        assertEquals("[]", responses.next("GPSGetFriends"));
    }

    @Test
    public void b_signedInPlayerSendsScoresAchievementsFriendsAndShowsUi() throws Exception {
        Activity activity = start();
        Responses responses = new Responses();
        // With the account property cleared, the same force_ui sign-in now succeeds.
        assertEquals("progress", activity.processPlatformExtension("GPSLogin", "force_ui"));
        assertEquals("success", responses.next("GPSLogin"));
        JSONObject player = new JSONObject(activity.processPlatformExtension("GPSGetPlayer", ""));
        assertEquals("Player", player.getString("name"));

        assertEquals("success", activity.processPlatformExtension("GPSSendScores", "{\"lb\":1200}"));
        // A non-numeric score and malformed JSON each fail, while well-formed maps of ids to
        // numbers succeed.
        assertEquals("failed", activity.processPlatformExtension("GPSSendScores", "{\"lb\":\"many\"}"));
        assertEquals("failed", activity.processPlatformExtension("GPSSendAchievements", "{bad"));
        assertEquals("success", activity.processPlatformExtension("GPSSendAchievements", "{\"a\":100,\"b\":99}"));
        assertEquals("success", activity.processPlatformExtension("GPSSendAchievementsUnlock", "{\"c\":0}"));
        assertEquals("success", activity.processPlatformExtension("GPSSendAchievementSteps", "{\"d\":3}"));

        assertEquals("progress", activity.processPlatformExtension("GPSGetFriends", ""));
        assertEquals("[]", responses.next("GPSGetFriends"));

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals("success", activity.processPlatformExtension("GPSShowUI", "leaderboards"));
        // GPSShowUI answers only synchronously; none() checks that no later GPSShowUI line
        // follows. The started intent carries request code 9002 for leaderboards and 9003 for
        // achievements.
        responses.none("GPSShowUI");
        assertEquals(9002, shadow.getNextStartedActivityForResult().requestCode);
        assertEquals("success", activity.processPlatformExtension("GPSShowUI", "achievements"));
        responses.none("GPSShowUI");
        assertEquals(9003, shadow.getNextStartedActivityForResult().requestCode);

        assertEquals("success", activity.processPlatformExtension("GPSLogout", ""));
    }
}
