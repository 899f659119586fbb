/*
 * Stores one metric event. run asks for the device identifier, and EventDeviceCallback enriches
 * the event. The consumer then appends it to the stored JSON array, updates the stored count and
 * lets the manager decide whether to send.
 */
package ru.pelraro.mrgservice.metrics;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class EventSaveTask implements Runnable {

    public final MetricEvent event;
    public final MetricsManager manager;

    public EventSaveTask(MetricsManager manager, MetricEvent event) {
        this.manager = manager;
        this.event = event;
    }

    @Override
    public final void run() {
        Consumer consumer = new Consumer() {
            @Override
            public final void accept(Object obj) {
                MetricEvent event = (MetricEvent) obj;

                EventStorage storage = manager.storage;
                // sendEvents reads and clears under this same lock, so an appended event ends up
                // either in the current batch or in the stored array after the clear.
                synchronized (storage) {
                    JSONArray arr = storage.getEvents();
                    try {
                        arr.put(event.toJson());
                        // The count is stored with the array, so flushIfNeeded can read the size
                        // without parsing the JSON.
                        storage.getPreferences().edit().putString("events", arr.toString()).putInt("count", arr.length()).apply();
                    } catch (JSONException ex) {
                        MRGSLog.vp("MRGSMetrics addEvent failed, cause: " + ex);
                    }
                }

                // Called after the storage lock is released; flushIfNeeded takes the lock again
                // itself.
                manager.flushIfNeeded();
            }
        };

        MRGSDevice.getInstance().getOpenUDID(new EventDeviceCallback(event, consumer));

    }
}
