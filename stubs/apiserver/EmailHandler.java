// Part of the API server stand-in (see ApiServer): the COPPA parent's email, for an app's valid
// Bearer token (401 without one).
// POST /api/{app_id}/email/create/ keeps the form's "email" and issues a token for it; the mail the
// real service sends the parent is printed instead, with its confirmation link.
// POST /api/{app_id}/email/check/ answers each token of {"token":[..]}: isValid 1 for a token issued
// to the app, proceeded 1 once the parent has confirmed it.
// GET /api/{app_id}/email/confirm/?token=.. is that link: it confirms the token (404 for another).
// POST /api/{app_id}/email/add/ (on mrgs-api.my.games) keeps a user's email {email, userId, deviceId};
// like the config endpoint it needs no token, but a token it carries must be the app's (405), and
// an app missing from the data file is refused (404).
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class EmailHandler implements ApiServer.Handler {

    /** Token → {"app", "email", "proceeded"}. */
    private static final Map<String, JSONObject> TOKENS = new ConcurrentHashMap<>();

    /** "{app_id} {userId}" → the user's latest {"email", "userId", "deviceId"}. */
    private static final Map<String, JSONObject> USER_EMAILS = new ConcurrentHashMap<>();

    @Override
    public ApiServer.Reply handle(ApiServer.Request request) throws Exception {
        String appId = request.groups.get(0);
        String action = request.groups.get(1);
        if (action.equals("confirm")) {
            JSONObject entry = TOKENS.get(String.valueOf(request.form().get("token")));
            if (entry == null || !entry.getString("app").equals(appId)) {
                return new ApiServer.Reply(404, new JSONObject().put("error", "unknown token"));
            }
            entry.put("proceeded", 1);
            return new ApiServer.Reply(200, new JSONObject().put("response", new JSONObject().put("email", entry.get("email"))));
        }
        if (action.equals("add")) {
            ApiServer.Reply refusal = ApiServer.refusal(request, appId);
            if (refusal != null) {
                return refusal;
            }
            JSONObject user = request.json();
            JSONObject entry = new JSONObject().put("email", user.optString("email"))
                    .put("userId", user.optString("userId")).put("deviceId", user.optString("deviceId"));
            USER_EMAILS.put(appId + " " + entry.getString("userId"), entry);
            return new ApiServer.Reply(200, new JSONObject().put("response", entry));
        }
        if (!appId.equals(ApiServer.tokenApp(request))) {
            return new ApiServer.Reply(401, new JSONObject().put("error", "invalid_token"));
        }
        if (action.equals("create")) {
            String email = request.form().get("email");
            if (email == null || !email.matches("\\S+@\\S+\\.\\S+")) {
                return new ApiServer.Reply(400, new JSONObject().put("error", "invalid email"));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(token, new JSONObject().put("app", appId).put("email", email).put("proceeded", 0));
            System.out.println("ApiServer: mail to " + email + ": confirm at https://" + request.host
                    + "/api/" + appId + "/email/confirm/?token=" + token);
            return new ApiServer.Reply(200, new JSONObject().put("response", new JSONObject().put("email", email).put("token", token)));
        }
        JSONArray tokens = request.json().optJSONArray("token");
        JSONArray states = new JSONArray();
        for (int i = 0; tokens != null && i < tokens.length(); i++) {
            JSONObject entry = TOKENS.get(tokens.optString(i));
            boolean valid = entry != null && entry.getString("app").equals(appId);
            states.put(new JSONObject().put("token", tokens.optString(i))
                    .put("isValid", valid ? 1 : 0)
                    .put("proceeded", valid ? entry.getInt("proceeded") : 0));
        }
        return new ApiServer.Reply(200, new JSONObject().put("response", states));
    }
}
