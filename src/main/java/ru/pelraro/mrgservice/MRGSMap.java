package ru.pelraro.mrgservice;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.mrgservice.utils.MRGSJson;

/**
 * The SDK's loose map of request and reply values; nested maps and lists are MRGSMap and MRGSList.
 */
public class MRGSMap extends HashMap<Object, Object> {
    private static final long serialVersionUID = 1L;

    public MRGSMap() {
    }

    public MRGSMap(Object key, Object value) {
        put(key, value);
    }

    /**
     * The value under key, or defaultValue when the key is absent or holds null.
     */
    public Object get(Object key, Object defaultValue) {
        Object value = get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Walks nested maps by the given keys; null when a step is missing or not a map.
     */
    public Object getFromPath(String... keys) {
        Object current = this;
        for (String key : keys) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(key);
        }
        return current;
    }

    public Object objectForKey(Object key) {
        return get(key);
    }

    public Object valueForKey(Object key) {
        return get(key);
    }

    public void addObject(Object key, Object value) {
        put(key, value);
    }

    public String asJsonString() {
        return MRGSJson.toJson(this).toString();
    }

    /**
     * Nested maps and lists are copied too, so the copy can be changed without touching this map.
     */
    @Override
    public Object clone() {
        MRGSMap copy = new MRGSMap();
        for (Map.Entry<Object, Object> entry : entrySet()) {
            copy.put(entry.getKey(), MRGSJson.copyValue(entry.getValue()));
        }
        return copy;
    }
}
