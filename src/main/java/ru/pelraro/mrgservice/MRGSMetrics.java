package ru.pelraro.mrgservice;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.mrgservice.internal.my.tracker.MyTrackerDelegate;
import ru.pelraro.mrgservice.metrics.EventSaveTask;
import ru.pelraro.mrgservice.metrics.MetricEvent;
import ru.pelraro.mrgservice.metrics.MetricsManager;

/**
 * Game metrics: each is stored with the device fields and sent in batches to the metrics endpoint.
 */
public final class MRGSMetrics {

    private MRGSMetrics() {
    }

    public static void addMetric(int metricId, int value, int level, int objectId) {
        MetricsManager manager = MetricsManager.getInstance();
        manager.executor.execute(new EventSaveTask(manager, new MetricEvent.Builder()
                .put("metricId", metricId).put("value", value).put("level", level).put("objectId", objectId).build()));
        // myTracker gets the metric too when its params ask for it (forwardMetrics).
        MyTrackerDelegate tracker = (MyTrackerDelegate) MRGSMyTracker.getInstance();
        if (tracker.isExternalSdkEnabled()) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("value", String.valueOf(value));
            attributes.put("level", String.valueOf(level));
            attributes.put("objectId", String.valueOf(objectId));
            tracker.trackEvent(String.valueOf(metricId), attributes);
        }
    }
}
