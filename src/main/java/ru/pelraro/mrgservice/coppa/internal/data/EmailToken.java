/*
 * Email and token parsed from a JSON response; missing fields become empty strings instead of
 * throwing.
 */
package ru.pelraro.mrgservice.coppa.internal.data;

import org.json.JSONObject;

public final class EmailToken {
    public final String email;
    public final String token;

    public EmailToken(JSONObject json) {
        this.email = json.optString("email");
        this.token = json.optString("token");
    }
}
