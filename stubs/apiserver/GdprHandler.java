// Part of the API server stand-in (see ApiServer): POST /pub/gdpr.php takes the GDPR statistics, an
// open ("mrgsgdprOpen") or accept ("mrgsgdpr") event, its fields in the query and the device ids in
// the multipart body. It keeps each event with its fields; 400 for another action, 403 for an unknown
// app.
package apiserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class GdprHandler implements ApiServer.Handler {

    private static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<>());

    @Override
    public ApiServer.Reply handle(ApiServer.Request request) throws Exception {
        Map<String, String> event = ApiServer.parseForm(request.query);
        String action = event.get("action");
        if (!"mrgsgdpr".equals(action) && !"mrgsgdprOpen".equals(action)) {
            return new ApiServer.Reply(400, new JSONObject().put("error", "unknown action " + action));
        }
        if (ApiServer.app(event.get("appId")) == null) {
            return new ApiServer.Reply(403, new JSONObject().put("error", "unknown app " + event.get("appId")));
        }
        event.putAll(TransferHandler.multipart(request));
        EVENTS.add(event);
        return new ApiServer.Reply(200, new JSONObject().put("action", action).put("status", 0));
    }

    /** The events kept since the start, oldest first. */
    public static List<Map<String, String>> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
