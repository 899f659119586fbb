package ru.pelraro.mrgservice.internal.auth;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains data about retrieved access token
 */
public final class AccessToken {

    public final String accessToken;
    public final int expiresIn;
    public final int issuedAt; // in seconds - time since phone boot

    /**
     * Throws JSONException when "access_token_expire" is absent, because getInt is strict. The
     * other fields fall back to an empty string or 0.
     */
    public AccessToken(String json) throws JSONException {
        JSONObject json_ = new JSONObject(json);

        accessToken = json_.optString("access_token");
        json_.optString("token_type");
        json_.optString("scope");
        expiresIn = json_.optInt("expires_in");
        json_.getInt("access_token_expire");

        // issuedAt is measured when the token is parsed, not when it is issued, in seconds since
        // boot.
        issuedAt = (int) (SystemClock.elapsedRealtime() / 1000); // divide by 1000 to change unit from millis to second
    }
}
