// Stand-in for the Facebook SDK's GraphRequest (e: executeAsync; c: the Callback). The Graph API is
// not rebuilt: the stand-in answers for the token's own user, "/me" with its id and name and
// "/me/friends" with its friends (the stand-in's accounts have none); other paths and bad tokens
// answer an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    public interface c {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken m_token;
    private final String m_path;
    private final c m_callback;

    public GraphRequest(AccessToken token, String path, Bundle params, HttpMethod method, c callback) {
        m_token = token;
        m_path = path;
        m_callback = callback;
    }

    public void e() {
        FacebookSdk.a().execute(() -> {
            GraphResponse response = execute();
            new Handler(Looper.getMainLooper()).post(() -> m_callback.onCompleted(response));
        });
    }

    private GraphResponse execute() {
        try {
            AccessToken current = AccessToken.c();
            if (m_token == null || current == null || !m_token.e.equals(current.e) || !AccessToken.d()) {
                return new GraphResponse(null, new FacebookException("Error validating access token"));
            }
            Profile profile = Profile.c();
            if (m_path.equals("/me") && profile != null) {
                return new GraphResponse(new JSONObject().put("id", profile.a).put("name", profile.e), null);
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
