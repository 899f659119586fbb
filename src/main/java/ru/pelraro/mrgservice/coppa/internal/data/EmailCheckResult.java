package ru.pelraro.mrgservice.coppa.internal.data;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's state of each checked token; elements that are not objects are skipped.
 */
public final class EmailCheckResult {
    public final List<TokenStatus> tokens = new ArrayList<>();

    public EmailCheckResult(JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            if (json.optJSONObject(i) != null) {
                tokens.add(new TokenStatus(json.optJSONObject(i)));
            }
        }
    }
}
