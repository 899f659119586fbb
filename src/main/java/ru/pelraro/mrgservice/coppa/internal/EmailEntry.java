/*
 * Immutable record of an email, the token returned for it and a timestamp in milliseconds, created
 * either fresh (stamped with the current time) or from the JSON that EmailStorage writes.
 */
package ru.pelraro.mrgservice.coppa.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmailEntry {
    public final String email;
    public final String token;
    public final long timestamp;

    public EmailEntry(String email, String token) {
        this.email = email;
        this.token = token;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Requires all three keys; a missing or mistyped key throws JSONException.
     */
    public EmailEntry(JSONObject json) throws JSONException {
        this.email = json.getString("email");
        this.token = json.getString("token");
        this.timestamp = json.getLong("timestamp");
    }
}
