/*
 * Batches stored metric events and posts them to the metrics endpoint. getInstance creates one
 * manager bound to the app context on first use. EventSaveTask adds events to the shared storage
 * and then calls flushIfNeeded, which sends when five or more events are stored or the interval
 * has passed. sendEvents drains storage under the storage lock, then builds and submits one POST
 * outside it.
 */
package ru.pelraro.mrgservice.metrics;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.internal.ApiManager;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.MRGServiceApi;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.Method;

public final class MetricsManager {
    /**
     * Five minutes, which is 300 seconds.
     */
    public static final int SEND_INTERVAL_SECONDS = (int) TimeUnit.MINUTES.toSeconds(5);
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    public static volatile MetricsManager instance;
    /**
     * Starting at 0 means the first flushIfNeeded sends at once, since the current time in seconds
     * is always past 0 + 300.
     */
    public volatile long lastSendTime = 0;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final EventStorage storage;

    public MetricsManager(Context context) {
        storage = new EventStorage(context);
    }

    public static MetricsManager getInstance() {
        MetricsManager localInstance = instance;
        if (localInstance == null) {
            synchronized (MetricsManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    Context context = MRGService.getAppContext();
                    instance = localInstance = new MetricsManager(context);
                }
            }
        }
        return localInstance;
    }

    public final void sendEvents() {
        // When the service is not initialized, storage and lastSendTime are left untouched, so the
        // events stay stored for a later attempt.
        if (!MRGService.getInstance().isInitialized()) {
            return;
        }
        // Set before anything is read, so even an empty batch restarts the 300-second window.
        lastSendTime = MRGSUtils.getCurrentTimeSeconds();

        ArrayList<MetricEvent> list;
        synchronized (storage) {
            list = new ArrayList();
            JSONArray arr = storage.getEvents();
            for (int i = 0; i < arr.length(); i++) {
                try {
                    JSONObject obj = arr.getJSONObject(i);
                    MetricEvent event = new MetricEvent(obj);
                    list.add(event);
                } catch (JSONException ex) {
                    // The malformed entry is only logged here; storage is still cleared below, so
                    // that entry is dropped.
                    MRGSLog.vp("MRGSMetrics readAndClear failed, cause: " + ex);
                }
            }

            // Clearing inside the same lock as the read keeps EventSaveTask from appending between
            // the two steps.
            storage.getPreferences().edit().putString("events", null).putInt("count", 0).apply();
        }

        if (list.size() > 0) {
            MRGServiceApi api = ApiManager.api;
            JSONArray events = new JSONArray();
            for (MetricEvent event : list) {
                try {
                    events.put(event.toJson());
                } catch (JSONException ex) {
                    MRGSLog.error("MRGServiceApi#metrics, exception: " + ex);
                }
            }
            if (events.length() > 0) {
                HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
                // The path after the app id gives the action "event_metrics_add" in RequestParams,
                // which wraps this array body under "metrics".
                builder.url("https://metrics-api.example/api/{app_id}/event/metrics/add/".replace("{app_id}", api.appId));
                HttpRequest.RequestBody body = HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, events.toString());
                builder.method(Method.POST, body);
                builder.persistent = true;
                ApiManager.send(builder.build());
            } else {
                MRGSLog.error("MRGServiceApi#metrics, wasn't sent, because events size is 0: ");
            }
        }
    }

    /**
     * The method lock serializes flush decisions, so concurrent EventSaveTask callbacks check the
     * count and time one at a time.
     */
    public final synchronized void flushIfNeeded() {
        int count = 0;
        synchronized (storage) {
            count = storage.getPreferences().getInt("count", 0);
        }
        // Example: with 3 stored events and lastSendTime 1000, a call at 1200 returns because 1200
        // < 1300; a call at 1300 or later sends. Five or more stored events send at once.
        if (count < 5) {
            if (MRGSUtils.getCurrentTimeSeconds() < lastSendTime + SEND_INTERVAL_SECONDS) {
                return;
            }
            sendEvents();
            return;
        }
        sendEvents();
    }

}
