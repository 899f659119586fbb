// Part of the API server stand-in (see ApiServer): POST /api/{app_id}/event/metrics/add/ on the
// metrics host takes a JSON array of metric events for a known app and keeps them; the reply names
// the action and how many the app now has.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MetricsHandler implements ApiServer.Handler {
    /** The metric events kept per app id. */
    public static final Map<String, List<JSONObject>> METRICS = new ConcurrentHashMap<>();

    @Override
    public ApiServer.Reply handle(ApiServer.Request request) throws Exception {
        String appId = request.groups.get(0);
        String action = ApiServer.action(request.path);
        if (ApiServer.app(appId) == null) {
            return new ApiServer.Reply(404, new JSONObject().put("action", action).put("errorText", "unknown app " + appId));
        }
        JSONArray events = new JSONArray(request.body);
        List<JSONObject> kept = METRICS.computeIfAbsent(appId, k -> new CopyOnWriteArrayList<>());
        for (int i = 0; i < events.length(); i++) {
            kept.add(events.getJSONObject(i));
        }
        return new ApiServer.Reply(200, new JSONObject().put("action", action)
                .put("response", new JSONObject().put("added", events.length()).put("total", kept.size())));
    }
}
