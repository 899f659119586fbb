// Stand-in for the Facebook SDK's GraphResponse: the JSON body, or the error.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject m_body;
    private final FacebookException m_error;

    public GraphResponse(JSONObject body, FacebookException error) {
        m_body = body;
        m_error = error;
    }

    public JSONObject getJSONObject() {
        return m_body;
    }

    public FacebookException getError() {
        return m_error;
    }
}
