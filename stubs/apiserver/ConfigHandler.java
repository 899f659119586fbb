// Part of the API server stand-in (see ApiServer): POST /api/{app_id}/config answers the "config"
// the data file holds for the app. A request that carries a token must carry a valid one for that
// app (405 otherwise, on which the SDK drops its token).
package apiserver;

import org.json.JSONObject;

final class ConfigHandler implements ApiServer.Handler {

    @Override
    public ApiServer.Reply handle(ApiServer.Request request) throws Exception {
        String appId = request.groups.get(0);
        ApiServer.Reply refusal = ApiServer.refusal(request, appId);
        if (refusal != null) {
            return refusal;
        }
        return new ApiServer.Reply(200, new JSONObject().put("action", ApiServer.action(request.path))
                .put("response", ApiServer.app(appId).optJSONObject("config")));
    }
}
