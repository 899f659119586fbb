/*
 * Keeps pending metric events as a JSON array string under "events" in a private SharedPreferences
 * file.
 */
package ru.pelraro.mrgservice.metrics;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public final class EventStorage {
    public final Context context;

    public EventStorage(Context context) {
        this.context = context;
    }

    public final JSONArray getEvents() {
        // Storing null removes the key, so after sendEvents clears storage this default gives an
        // empty array. Unparseable text also falls back to an empty array.
        final String prefsValue = getPreferences().getString("events", "[]");
        try {
            return new JSONArray(prefsValue);
        } catch (JSONException ex) {
            return new JSONArray();
        }
    }

    public final SharedPreferences getPreferences() {
        return context.getSharedPreferences("mrgs_metric_event_storage", Context.MODE_PRIVATE);
    }

}
