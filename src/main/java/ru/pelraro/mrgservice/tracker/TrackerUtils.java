/*
 * Static helpers for the tracker. normalizeEndpoint gives endpoints the slash-wrapped form used as
 * EventBuffer keys. The other methods read and write the loosely typed parameter maps behind
 * profile objects, skipping nulls on write and returning null on read for a missing key or a wrong
 * type.
 */
package ru.pelraro.mrgservice.tracker;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;

public final class TrackerUtils {

    /**
     * Example: "events" becomes "/events/" and "/a" becomes "/a/", while "/" stays "/". null and
     * "" are returned unchanged.
     */
    public static String normalizeEndpoint(String endpoint) {
        if (TextUtils.isEmpty(endpoint))
            return endpoint;

        String result = endpoint;
        if (!endpoint.startsWith("/"))
            result = "/" + endpoint;
        if (!endpoint.endsWith("/")) {
            result = result + "/";
        }

        return result;
    }

    /**
     * Copies each top-level key of the JSON text into params, overwriting same-named entries and
     * keeping the rest. Empty or unparseable text changes nothing.
     */
    public static void loadParamsFromJson(Map<String, Object> params, String data) {
        if (TextUtils.isEmpty(data))
            return;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker optParams, failed: " + e);
        }

        if (jsonObject == null)
            return;

        for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            try {
                // JSON null becomes Java null so putIfNotNull skips the key instead of storing
                // JSONObject.NULL.
                Object value = jsonObject.isNull(key) ? null : jsonObject.get(key);
                putIfNotNull(params, key, value);
            } catch (JSONException e) {
                MRGSLog.error("MRGSTracker optParams, skip key: " + key + " cause: " + e);
            }
        }
    }

    /**
     * A cast rather than a conversion, so any other stored type yields null.
     */
    public static Float getFloat(Map<String, Object> params, String key) {
        try {
            return (Float)params.get(key);
        } catch (ClassCastException e) {
            return null;
        }
    }

    public static Integer getInt(Map<String, Object> params, String key) {
        try {
            return (Integer)params.get(key);
        } catch (ClassCastException e) {
            return null;
        }
    }

    public static String getString(Map<String, Object> params, String key) {
        try {
            return (String)params.get(key);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * A null key or value changes nothing, so an existing entry for that key stays in place.
     */
    public static void putIfNotNull(Map<String, Object> params, String key, Object value) {
        if (key == null || value == null)
            return;

        params.put(key, value);
    }
}
