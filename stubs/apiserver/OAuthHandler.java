// Part of the API server stand-in (see ApiServer): POST /oauth/token/, the client-credentials
// grant. It issues a token to an app of the data file whose secret matches, for the app's
// "token_lifetime" seconds.
package apiserver;

import org.json.JSONObject;

import java.util.Map;

final class OAuthHandler implements ApiServer.Handler {

    @Override
    public ApiServer.Reply handle(ApiServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        if (!"client_credentials".equals(form.get("grant_type"))) {
            return new ApiServer.Reply(400, new JSONObject().put("error", "unsupported_grant_type"));
        }
        JSONObject app = ApiServer.app(form.get("client_id"));
        if (app == null || !app.optString("secret").equals(form.get("client_secret"))) {
            return new ApiServer.Reply(401, new JSONObject().put("error", "invalid_client"));
        }
        long lifetime = app.optLong("token_lifetime", 3600);
        String token = ApiServer.issueToken(form.get("client_id"), lifetime);
        return new ApiServer.Reply(200, new JSONObject()
                .put("access_token", token)
                .put("token_type", "Bearer")
                .put("scope", "")
                .put("expires_in", lifetime)
                .put("access_token_expire", System.currentTimeMillis() / 1000 + lifetime));
    }
}
