// Stand-in for the Facebook SDK's GraphResponse (b_3: the JSON body, c_3: the error, if any).
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    public final JSONObject b_3;
    public final FacebookException c_3;

    public GraphResponse(JSONObject body, FacebookException error) {
        b_3 = body;
        c_3 = error;
    }
}
