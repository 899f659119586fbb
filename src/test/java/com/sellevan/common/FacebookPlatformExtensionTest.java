/*
 * Drives the Facebook platform extension through the shared game Activity. It checks each
 * command's immediate reply, and the asynchronous answers that are read back from Responses under
 * the command's name. start registers the extension only on its first call and builds a fresh
 * activity for every test. Test a_ must see the signed-out state before b_ logs in, and b_ ends by
 * logging out.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalsatix.Activity;
import com.jalsatix.Responses;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

// The token lasts for the whole run, so the signed-out test runs first.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FacebookPlatformExtensionTest {
    /**
     * The request code the extension is expected to start its login screen with. Test a_ asserts
     * it, and both tests feed login results back under it.
     */
    private static final int LOGIN = 64206;
    private static boolean registered;

    private static Activity start() {
        // The flag is static, so the next test reuses the registration made by the first test
        // instead of repeating it.
        if (!registered) {
            registered = true;
            Activity.registerPlatformExtension(new FacebookPlatformExtension());
        }
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void a_signedOutCommandsFailAndACanceledLoginIsReported() throws Exception {
        Activity activity = start();
        Responses responses = new Responses();
        // Without a login, the player and friends queries fail at once. FBLogin with an empty
        // argument also fails rather than opening a login screen.
        assertEquals("failed", activity.processPlatformExtension("FBGetPlayer", ""));
        assertEquals("failed", activity.processPlatformExtension("FBGetFriends", ""));
        assertEquals("failed", activity.processPlatformExtension("FBLogin", ""));
        // Only the force_ui argument lets FBLogin show UI, and it then replies pending.
        assertEquals("pending", activity.processPlatformExtension("FBLogin", "force_ui"));
        assertEquals(LOGIN, Shadows.shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Canceling the started login screen yields a cancel answer for FBLogin, which is read
        // back on the next line.
        activity.onActivityResult(LOGIN, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("cancel", responses.next("FBLogin"));
    }

    @Test
    public void b_loginThenPlayerFriendsDialogsAndLogout() throws Exception {
        Activity activity = start();
        Responses responses = new Responses();
        assertEquals("pending", activity.processPlatformExtension("FBLogin", "force_ui"));
        // An OK result with no data intent completes the login. FBLogin then sends two answers in
        // order: pending, then success.
        activity.onActivityResult(LOGIN, android.app.Activity.RESULT_OK, null);
        assertEquals("pending", responses.next("FBLogin"));
        assertEquals("success", responses.next("FBLogin"));
        // Once signed in, a plain FBLogin succeeds at once without any UI.
        assertEquals("success", activity.processPlatformExtension("FBLogin", ""));

        JSONObject player = new JSONObject(activity.processPlatformExtension("FBGetPlayer", ""));
        assertEquals("Player", player.getString("name"));
        // The avatar URL is built from the player id. For example, an id of 42 gives a URL
        // containing /42/picture.
        assertTrue(player.getString("avatar").contains("/" + player.getString("id") + "/picture"));
        // The friends list comes asynchronously, and here it is an empty JSON array.
        assertEquals("pending", activity.processPlatformExtension("FBGetFriends", ""));
        assertEquals("[]", responses.next("FBGetFriends"));

        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Takes the login screen started above off the queue, so that the next started activity
        // checked is the invite dialog.
        shadow.getNextStartedActivityForResult();
        // The invite takes JSON with a message and a title, and the message is passed on as an
        // intent extra.
        assertEquals("success", activity.processPlatformExtension("FBInviteFriends", "{\"message\":\"m\",\"title\":\"t\"}"));
        assertEquals("m", shadow.getNextStartedActivityForResult().intent.getStringExtra("message"));
        assertEquals("success", activity.processPlatformExtension("FBShareURL", "https://example.com/x"));
        assertEquals("https://example.com/x", shadow.getNextStartedActivityForResult().intent.getDataString());
        // The app link fetch stays pending, and no answer for it arrives during the test.
        assertEquals("pending", activity.processPlatformExtension("FBFetchAppLink", ""));
        responses.none("FBFetchAppLink");

        // Logging out clears the sign-in, so FBGetPlayer fails again.
        assertEquals("success", activity.processPlatformExtension("FBLogout", ""));
        assertEquals("failed", activity.processPlatformExtension("FBGetPlayer", ""));
    }
}
