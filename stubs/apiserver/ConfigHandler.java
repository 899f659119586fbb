// Part of the API server stand-in (see ApiServer): POST /api/{app_id}/config answers the "config"
// the data file holds for the app. A request that carries a token must carry a valid one for that
// app (405 otherwise, on which the SDK drops its token).
package apiserver;

import org.json.JSONObject;

final class ConfigHandler implements ApiServer.Handler {

    @Override
    public ApiServer.Reply handle(ApiServer.Request request) throws Exception {
        String appId = request.groups.get(0);
        String action = ApiServer.action(request.path);
        if (request.header("Authorization") != null && !appId.equals(ApiServer.tokenApp(request))) {
            return new ApiServer.Reply(405, new JSONObject().put("action", action).put("error", "invalid token"));
        }
        JSONObject app = ApiServer.app(appId);
        if (app == null) {
            return new ApiServer.Reply(404, new JSONObject().put("action", action).put("error", "unknown app " + appId));
        }
        return new ApiServer.Reply(200, new JSONObject().put("action", action).put("response", app.optJSONObject("config")));
    }
}
