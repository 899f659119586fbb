/*
 * Bridges string commands from the host engine to the Facebook SDK: login, logout, current player,
 * friends list, game invites, link sharing and deferred app links. process dispatches on the
 * command name, and each handler returns an immediate status string: "success", "failed",
 * "pending", a JSON string, or null for an unknown command. Outcomes that finish later for login,
 * friends and app links are sent through PlatformExtension.nativeResponse under the same command
 * name. onActivityCreated must run before any command, because it stores the activity and builds
 * the callback manager that the login handler and both dialogs register with and that
 * onActivityResult forwards to.
 */
package com.sellevan.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.DRATATIA.Log;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.applinks.AppLinkData;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.Utility;
import com.facebook.internal.Validate;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.l;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatformExtension extends PlatformExtension {
    private static final String TAG = "FBApi";
    /**
     * Set in onActivityCreated and used as the launch context for login, both dialogs and the
     * app-link fetch.
     */
    private Activity m_activity;
    private CallbackManager callbackManager;
    public ShareDialog shareDialog;
    private GameRequestDialog requestDialog;
    /**
     * Non-null only while a successful login waits for its profile to load; cleared by the
     * tracker's own callback, by a later login success, or by dispose.
     */
    private ProfileTracker m_profileTracker;
    private static final int SDK_REQUEST_CODE_OFFSETS = 64206;

    /**
     * Copies picture.data.url from a Graph friend entry into "avatar". For example,
     * {"picture":{"data":{"url":"U"}}} gives avatar "U"; if any of those keys is missing, the
     * JSONException is swallowed and the item is kept without an avatar.
     */
    private void setAvatar(JSONObject in, JSONObject from) {
        try {
            JSONObject avatar_from = from.getJSONObject("picture").getJSONObject("data");
            in.put("avatar", avatar_from.getString("url"));
        }
        catch (JSONException e) {
        }
    }


    /**
     * Once set, dispose returns at once, so its cleanup runs at most once.
     */
    private boolean m_disposed = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        m_activity = activity;
        try {
            // The SDK is initialized only if it is not already, and with the application context
            // rather than the activity.
            if (!FacebookSdk.isInitialized()) {
                Context context = activity.getApplicationContext();
                synchronized(FacebookSdk.class) {
                    FacebookSdk.sdkInitialize(context);
                }
            }

            // One callback manager is shared by login, the game request dialog and the share
            // dialog. onActivityResult routes every result through it. Dialogs made for an earlier
            // activity are dropped, so they are made again for this one and its manager.
            callbackManager = new CallbackManagerImpl();
            requestDialog = null;
            shareDialog = null;

            LoginManager loginManager = LoginManager.getInstance();
            // Maps login outcomes to host results: cancel gives "cancel", error gives "failed",
            // and success gives "success", either at once or after a "pending".
            FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    Log.d(TAG, "CB::onCancel");
                    onLoginResult("cancel");
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.e(TAG, "CB::onError");
                    onLoginResult("failed");
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d(TAG, "CB::onSuccess");
                    // A tracker left waiting by an earlier login is stopped first, so at most one
                    // tracker can report "success".
                    if (m_profileTracker != null) {
                        m_profileTracker.stopTracking();
                        m_profileTracker = null;
                    }
                    // When the profile is not loaded yet, the host gets "pending" now; the tracker
                    // sends "success" on the first profile change and stops itself, so it reports
                    // only once.
                    if (Profile.getCurrentProfile() == null) {
                        onLoginResult("pending");
                        m_profileTracker = new ProfileTracker() {
                            @Override
                            public void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                m_profileTracker.stopTracking();
                                m_profileTracker = null;
                                onLoginResult("success");
                            }
                        };
                    }
                    else {
                        onLoginResult("success");
                    }
                }
            };
            if (!(callbackManager instanceof CallbackManagerImpl)) {
                throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
            }
            ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), new l(loginManager, loginCallback));
        }
        catch (Exception e) {
            // Setup failures are only logged; the method never throws.
            Log.e(TAG, "construct error: " + e.toString());
        }
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        dispose();
    }

    /**
     * Stopping a waiting profile tracker here means no late login "success" is sent after the
     * activity is destroyed.
     */
    public void dispose() {
        if (m_disposed) return;
        m_disposed = true;

        if (m_profileTracker != null) {
            m_profileTracker.stopTracking();
            m_profileTracker = null;
        }
    }

    @Override
    public String process(Activity activity, String command, String data) {
       // Commands are matched by exact string. FBLogout, FBInviteFriends and FBShareURL return
       // "success" right away because their handlers catch their own errors. FBFetchAppLink always
       // returns "pending", even if the fetch fails to start. Any other command returns null.
       if (command.equals("FBLogin")) {
           Log.i(TAG, "FBLogin: " + (data != null ? data : "nil"));
           return logIn(data);
       }
       else if (command.equals("FBLogout")) {
           logOut();
           return "success";
       }
       else if (command.equals("FBGetPlayer")) {
           return getPlayer();
       }
       else if (command.equals("FBGetFriends")) {
           return getFriends();
       }
       else if (command.equals("FBInviteFriends")) {
           inviteFriends(data);
           return "success";
       }
       else if (command.equals("FBShareURL")) {
           shareLink(data);
           return "success";
       }
       else if (command.equals("FBFetchAppLink")) {
           fetchAppLink();
           return "pending";
       }

        return null;
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int responseCode, Intent intent) {
        Log.i(TAG, "onActivityResult : " + requestCode + "/" + responseCode);

        // Every activity result is forwarded, and the return value tells the caller whether a
        // registered handler took it.
        return callbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * These helpers tag results that arrive later with the command name, so the host can match
     * each one to its request.
     */
    private static void onLoginResult(String result) {
        PlatformExtension.nativeResponse("FBLogin", result);
    }

    private static void onGetFriendsResult(String result) {
        PlatformExtension.nativeResponse("FBGetFriends", result);
    }

    private static void onFetchAppLinkResult(String result) {
        PlatformExtension.nativeResponse("FBFetchAppLink", result);
    }

    /**
     * An existing access token gives "success" without any UI. Only "force_ui" starts the login UI
     * with the two permissions and returns "pending"; the final result then comes through the
     * login callback. For example, "silent" with no token returns "failed".
     */
    public String logIn(String behavior) {
        try {
            if (AccessToken.getCurrentAccessToken() != null) {
                Log.i(TAG, "logIn success");
                return "success";
            }

            if (behavior.equals("force_ui")) {
                Log.i(TAG, "logIn start");

                LoginManager.getInstance().logIn(m_activity, Arrays.asList("public_profile", "user_friends"));

                return "pending";
            }
        }
        catch (Exception e) {
            Log.e(TAG, "logIn error: " + e.toString());
        }

        Log.i(TAG, "logIn failed " + behavior);
        return "failed";
    }

    public void logOut() {
        try {
            LoginManager.getInstance().logOut();
        }
        catch (Exception e) {
            Log.e(TAG, "logOut error: " + e.toString());
        }
    }

    /**
     * Requires an access token. It then sends a GET to /me/friends for id, name and a 128x128
     * picture, and returns "pending". The callback later sends a JSON array of {id, name, avatar}
     * or "failed".
     */
    public String getFriends() {
        if (com.facebook.AccessToken.getCurrentAccessToken() == null) {
            Log.d("FB", "getFriends failed");
            return "failed";
        }

        Log.d("FB", "getFriends start");
        try {
            String fields = "id, name, picture.width(128).height(128)";

            Bundle params = new Bundle();
            params.putString("fields", fields);

            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", params, HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // A Graph error sends "failed" without reading the body.
                            if (response.getError() != null) {
                                onGetFriendsResult("failed");
                                return;
                            }

                            try {
                                JSONObject json = response.getJSONObject();
                                JSONArray friends_new = new JSONArray();
                                // A body without a "data" array throws, and the outer catch sends
                                // "failed".
                                JSONArray friends = json.getJSONArray("data");
                                for (int i = 0; i < friends.length(); i++) {
                                    // The per-entry catch drops only the bad entry. For example,
                                    // three friends where one lacks "name" yield an array of two.
                                    try {
                                        JSONObject new_item = new JSONObject();
                                        new_item.put("id", friends.getJSONObject(i).getString("id"));
                                        new_item.put("name", friends.getJSONObject(i).getString("name"));
                                        setAvatar(new_item, friends.getJSONObject(i));
                                        friends_new.put(new_item);
                                    }
                                    catch (JSONException e) {
                                    }
                                }
                                Log.d("FB", "getFriends result: " + friends_new.toString());
                                // With no friends returned, the host receives "[]".
                                onGetFriendsResult(friends_new.toString());
                            } catch (JSONException e) {
                                onGetFriendsResult("failed");
                            }
                        }
                    }
            ).executeAsync();

            return "pending";
        }
        catch (Exception e) {
            Log.e(TAG, "getFriends error: " + e.toString());
        }

        return "failed";
    }

    /**
     * Synchronous: needs both a token and a loaded profile, and returns {id, name, avatar} as a
     * JSON string. Right after a login that reported "pending", it can still return "failed" until
     * the profile arrives.
     */
    public String getPlayer() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return "failed";
        }

        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("id", profile.getId());
                json.put("name", profile.getName());
                // The token is added to the picture request only when the stored token passes
                // AccessToken.isCurrentAccessTokenActive(); otherwise the avatar is built with an empty token.
                String token = "";
                if (AccessToken.isCurrentAccessTokenActive()) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    token = accessToken.getToken();
                }
                // The avatar URI asks for a 128x128 picture of the profile's ID.
                json.put("avatar", ImageRequest.getProfilePictureUri(profile.getId(), 128, 128, token).toString());
                return json.toString();
            } catch (JSONException e) {
                return "failed";
            }
        }
        return "failed";
    }

    /**
     * Input must be JSON with "message" and "title". Invalid JSON or a missing key throws, and the
     * error is only logged. Invite outcomes are logged and never sent to the host.
     */
    public void inviteFriends(String input) {
        try {
            Log.i(TAG, "inviteFriends");
            // Parsing comes first, so bad input fails before a dialog is created.
            JSONObject json = new JSONObject(input);

            // The dialog and its callback are registered once per activity and reused by later
            // calls.
            if (requestDialog == null) {
                Log.i(TAG, "create requestDialog");
                requestDialog = new GameRequestDialog(m_activity);
                if (!(callbackManager instanceof CallbackManagerImpl)) {
                    throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
                }
                requestDialog.registerCallback((CallbackManagerImpl) callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        Log.i(TAG, "invite success: " + result.getRequestId());
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "invite cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(TAG, "invite error: " + error.toString());
                    }
                });
            }

            GameRequestContent.Builder content_builder = new GameRequestContent.Builder();
            content_builder.setMessage(json.getString("message"));
            content_builder.setTitle(json.getString("title"));
            // The filter limits the picker to friends who are not users of the app.
            content_builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
            GameRequestContent content = content_builder.build();
            requestDialog.show(content);
        }
        catch (Exception e) {
            Log.e(TAG, "inviteFriends failed: " + e.toString());
        }
    }

    /**
     * The URL string is parsed into the shared link. Share outcomes, like invite outcomes, are
     * only logged and never reported to the host.
     */
    public void shareLink(String url) {
        try {
            if (shareDialog == null) {
                Log.i(TAG, "create shareDialog");
                shareDialog = new ShareDialog(m_activity);
                if (!(callbackManager instanceof CallbackManagerImpl)) {
                    throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
                }
                shareDialog.registerCallback((CallbackManagerImpl) callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.i(TAG, "share success: " + result);
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "share cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(TAG, "share error: " + error.toString());
                    }
                });
            }

            ShareLinkContent.Builder content_builder = new ShareLinkContent.Builder();
            content_builder.setContentUrl(Uri.parse(url));
            ShareLinkContent content = content_builder.build();

            shareDialog.show(content);

        }
        catch (Exception e) {
            Log.e(TAG, "shareLink failed: " + e.toString());
        }
    }

    public void fetchAppLink() {
        Log.i(TAG, "fetchAppLink");
        // Fetch deferred app link data on the SDK executor
        try {
            // The handler reports only when both the link data and its target URI are non-null;
            // otherwise nothing is sent, and the host's "pending" gets no follow-up.
            AppLinkData.CompletionHandler callback = new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData data) {
                    if (data == null)
                        return;

                    Uri targetUri = data.getTargetUri();

                    if (targetUri != null) {
                        Log.i(TAG, "onDeferredAppLinkDataFetched: " + data.toString());
                        onFetchAppLinkResult(targetUri.toString());
                    }
                }
            };

            // Each Validate.notNull throws on null, and the catch below logs the failure instead
            // of reporting it to the host.
            Context context = m_activity;
            Validate.notNull(context, "context");
            Validate.notNull(callback, "completionHandler");
            String applicationId = Utility.getMetadataApplicationId(context);
            Validate.notNull(applicationId, "applicationId");
            Context applicationContext = context.getApplicationContext();
            // The task is handed to the SDK executor together with the application context, the
            // metadata application ID and the handler.
            FacebookSdk.getExecutor().execute(new com.facebook.applinks.a(applicationContext, applicationId, callback));
        }
        catch (Exception e) {
            Log.e(TAG, "fetchAppLink failed: " + e.toString());
        }
    }
}
