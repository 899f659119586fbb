// Part of the API server stand-in (see ApiServer): POST /api/{app_id}/<endpoint> on the tracker
// host (custom events, /event/custom/profile/ for user profiles) and on the metrics host
// (/event/metrics/add/) takes a JSON array of events for a known app and keeps them per endpoint;
// a profile without a userId is refused.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackerHandler implements ApiServer.Handler {
    /** The events kept per "app id + endpoint path", e.g. "APP/event/custom/profile/". */
    public static final Map<String, List<JSONObject>> EVENTS = new ConcurrentHashMap<>();

    @Override
    public ApiServer.Reply handle(ApiServer.Request request) throws Exception {
        String appId = request.groups.get(0);
        String endpoint = "/" + request.groups.get(1);
        String action = ApiServer.action(request.path);
        if (ApiServer.app(appId) == null) {
            return new ApiServer.Reply(404, new JSONObject().put("action", action).put("errorText", "unknown app " + appId));
        }
        JSONArray events = new JSONArray(request.body);
        for (int i = 0; i < events.length(); i++) {
            if (endpoint.startsWith("/event/custom/profile") && !events.getJSONObject(i).has("userId")) {
                return new ApiServer.Reply(400, new JSONObject().put("action", action).put("errorText", "profile without userId"));
            }
        }
        List<JSONObject> kept = EVENTS.computeIfAbsent(appId + endpoint, k -> new CopyOnWriteArrayList<>());
        for (int i = 0; i < events.length(); i++) {
            kept.add(events.getJSONObject(i));
        }
        return new ApiServer.Reply(200, new JSONObject().put("action", action)
                .put("response", new JSONObject().put("added", events.length()).put("total", kept.size())));
    }
}
