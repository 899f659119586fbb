package ru.pelraro.mrgservice.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;

/**
 * JSON text to and from MRGSMap/MRGSList. Objects become MRGSMap, arrays MRGSList, JSON null
 * becomes null and numbers stay as org.json reads them (Integer, Long or Double).
 */
public final class MRGSJson {

    private MRGSJson() {
    }

    /**
     * Null when the text is null or not a JSON object.
     */
    public static MRGSMap mapWithString(String json) {
        Object value = parse(json);
        return value instanceof MRGSMap ? (MRGSMap) value : null;
    }

    /**
     * Null when the text is null or not a JSON array.
     */
    public static MRGSList listWithString(String json) {
        Object value = parse(json);
        return value instanceof MRGSList ? (MRGSList) value : null;
    }

    private static Object parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONTokener tokener = new JSONTokener(json);
            Object value = tokener.nextValue();
            // trailing text after the value makes the input bad
            if (tokener.more() && tokener.nextClean() != 0) {
                return null;
            }
            return fromJson(value);
        } catch (JSONException e) {
            return null;
        }
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            MRGSMap map = new MRGSMap();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            MRGSList list = new MRGSList();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Maps become JSONObject and lists JSONArray, at any depth; null becomes JSON null.
     */
    public static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (JSONException e) {
                    // a NaN or infinite number is left out
                }
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * A copy of a value in which nested MRGSMap and MRGSList are copied too.
     */
    public static Object copyValue(Object value) {
        if (value instanceof MRGSMap) {
            return ((MRGSMap) value).clone();
        }
        if (value instanceof MRGSList) {
            MRGSList copy = new MRGSList();
            for (Object item : (MRGSList) value) {
                copy.add(copyValue(item));
            }
            return copy;
        }
        return value;
    }
}
