// Part of the API server stand-in (see ApiServer): POST /pub/transfer.php takes an item of the SDK's
// transfer queue, its GET values in the query and its POST values as JSON in the multipart field
// "data". It answers {action, status, response: {requestUniqueId}} for a known app, and a reply with
// errorText (status -1) for an unknown one; 400 when the item has no action.
package apiserver;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class TransferHandler implements ApiServer.Handler {

    @Override
    public ApiServer.Reply handle(ApiServer.Request request) throws Exception {
        Map<String, String> get = ApiServer.parseForm(request.query);
        String action = get.get("action");
        if (action == null || action.isEmpty()) {
            return new ApiServer.Reply(400, new JSONObject().put("error", "no action"));
        }
        String data = multipart(request).get("data");
        JSONObject post = new JSONObject(data != null ? data : "{}");
        JSONObject reply = new JSONObject().put("action", action);
        if (ApiServer.app(get.get("appId")) == null) {
            return new ApiServer.Reply(200, reply.put("status", -1).put("errorText", "unknown app " + get.get("appId")));
        }
        return new ApiServer.Reply(200, reply.put("status", 0)
                .put("response", new JSONObject().put("requestUniqueId", post.opt("requestUniqueId"))));
    }

    /** The fields of a multipart/form-data body by name. */
    static Map<String, String> multipart(ApiServer.Request request) {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return fields;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).split(";")[0].trim();
        for (String part : request.body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String value = part.substring(split + 4);
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return fields;
    }
}
