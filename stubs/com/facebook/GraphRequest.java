// Stand-in for the Facebook SDK's GraphRequest. The Graph API is not rebuilt: the stand-in answers
// for the token's own user, "/me" with its id and name and "/me/friends" with its friends (the
// stand-in's accounts have none); other paths and bad tokens answer an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken m_token;
    private final String m_path;
    private final Callback m_callback;

    public GraphRequest(AccessToken token, String path, Bundle params, HttpMethod method, Callback callback) {
        m_token = token;
        m_path = path;
        m_callback = callback;
    }

    public void executeAsync() {
        FacebookSdk.getExecutor().execute(() -> {
            GraphResponse response = execute();
            new Handler(Looper.getMainLooper()).post(() -> m_callback.onCompleted(response));
        });
    }

    private GraphResponse execute() {
        try {
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (m_token == null || current == null || !m_token.getToken().equals(current.getToken()) || !AccessToken.isCurrentAccessTokenActive()) {
                return new GraphResponse(null, new FacebookException("Error validating access token"));
            }
            Profile profile = Profile.getCurrentProfile();
            if (m_path.equals("/me") && profile != null) {
                return new GraphResponse(new JSONObject().put("id", profile.getId()).put("name", profile.getName()), null);
            }
            if (m_path.equals("/me/friends")) {
                return new GraphResponse(new JSONObject().put("data", new JSONArray()), null);
            }
            return new GraphResponse(null, new FacebookException("Unknown path " + m_path));
        }
        catch (Exception e) {
            return new GraphResponse(null, new FacebookException(e.toString()));
        }
    }
}
