/*
 * A key-value metric event that round-trips through JSON for storage. The Builder sets defaults,
 * copies or adds fields and stamps eventTime on build. toJson writes each entry out, and the
 * JSONObject constructor reads one back.
 */
package ru.pelraro.mrgservice.metrics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSUtils;

public final class MetricEvent {
	public final HashMap values;

	public MetricEvent(Builder builder) {
		// The event shares the builder's map rather than copying it.
		values = builder.values;
	}

	public MetricEvent(JSONObject jsonObject) throws JSONException {
		values = new HashMap();
		for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
			String key = it.next();
			Object value = jsonObject.opt(key);
			if (key != null && value != null) {
				values.put(key, value);
			}
		}
	}

	public final JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
			// putOpt skips entries whose key or value is null.
			jsonObject.putOpt((String) entry.getKey(), entry.getValue());
		}
		return jsonObject;
	}

	public static final class Builder {
		public final HashMap values = new HashMap();

		public Builder() {
			// Default values; a later put with the same key replaces them. The copying constructor
			// below adds no defaults.
			values.put("value", 1);
			values.put("level", 0);
			values.put("objectId", 0);
		}

		public Builder(MetricEvent event) {
			values.putAll(event.values);
		}

		public final Builder put(String key, Object value) {
			if (value != null) {
				values.put(key, value);
			}
			return this;
		}

		public final MetricEvent build() {
			// This replaces any earlier eventTime, so rebuilding a copied event refreshes its
			// time.
			values.put("eventTime", MRGSUtils.getCurrentTimeSeconds());
			return new MetricEvent(this);
		}
	}
}
