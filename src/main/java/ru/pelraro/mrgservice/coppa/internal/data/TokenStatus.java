/*
 * Server status for one token; each flag is true only when its JSON field equals 1, so 0, 2 or an
 * absent field all give false.
 */
package ru.pelraro.mrgservice.coppa.internal.data;

import org.json.JSONObject;

public final class TokenStatus {
    public final String token;
    public final boolean valid;
    public final boolean proceeded;

    public TokenStatus(JSONObject json) {
        this.token = json.optString("token");
        this.valid = json.optInt("isValid") == 1;
        this.proceeded = json.optInt("proceeded") == 1;
    }
}
