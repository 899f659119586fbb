/*
 * Keeps per-endpoint queues of tracker events in one lazily created instance and posts them to the
 * tracker API in size-limited batches. Events arrive through BufferingConsumer, which runs
 * isEventSizeValid, appends under the pendingEvents lock and calls flushIfNeeded. That method
 * flushes once a queue holds 20 events or the flush interval has passed. flush does nothing until
 * the service reports initialized; otherwise it hands a copy of each non-empty queue to
 * sendBatches and clears the queue. sendBatches packs events into packets under a byte limit and
 * queues one persistent POST per packet through ApiManager.
 */
package ru.pelraro.mrgservice.tracker;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.Method;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.MRGServiceApi;
import ru.pelraro.mrgservice.internal.ApiManager;

public final class EventBuffer {
    /**
     * 60 seconds between time-triggered flushes.
     */
    public static final int FLUSH_INTERVAL_SECONDS = (int) TimeUnit.MINUTES.toSeconds(1);
    /**
     * Volatile so the unlocked read in getInstance sees a fully constructed buffer.
     */
    public static volatile EventBuffer instance;

    /**
     * Keys are endpoints after TrackerUtils.normalizeEndpoint, which can pass null or "" through
     * unchanged. All access is done while synchronized on this map.
     */
    public final HashMap<String, List<MRGSTrackerEvent>> pendingEvents = new HashMap<>();
    /**
     * Seconds from MRGSUtils.currentTimeSeconds. Starting at 0 means the first time check passes
     * whenever that clock reads at least 60.
     */
    public long lastFlushTime = 0L;

    /**
     * Double-checked locking: the field is read once into a local, and the instance is created
     * under the class lock only if still null.
     */
    public static EventBuffer getInstance() {
        EventBuffer localInstance = instance;
        if (localInstance == null) {
            synchronized (EventBuffer.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new EventBuffer();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    /**
     * The limit is 2*64*1024-2 = 131070 bytes of UTF-8 JSON text. Any exception while serializing
     * also rejects the event.
     */
    public final boolean isEventSizeValid(MRGSTrackerEvent event) {
        try {
            byte[] eventBytes = event.toJson().toString().getBytes(Charset.forName("utf-8"));
            if (eventBytes.length > 2 * 64 * 1024 - 2) {
                MRGSLog.vp("MRGSTracker trackEvent, couldn't send event, case event size over 128kb");
                MRGSLog.vp("MRGSTracker trackEvent, didn't send event: " + event.toJson());
                return false;
            }
            return true;
        } catch (Throwable e) {
            MRGSLog.vp("MRGSTracker trackEvent, couldn't send event, cause: " + e);
            return false;
        }
    }

    public final void flush() {
        // Before initialization nothing is sent and lastFlushTime stays unchanged, so the time
        // condition stays true and every later event calls flush again.
        if (MRGService.getInstance().isInitialized()) {
            synchronized (pendingEvents) {
                // The timestamp moves even when there is nothing to send, which restarts the
                // 60-second window.
                lastFlushTime = MRGSUtils.currentTimeSeconds();
                // This is true only when the map has no keys; endpoints whose lists are empty are
                // skipped by the loop below.
                if (pendingEvents.values().isEmpty())
                    return;

                for (Map.Entry<String, List<MRGSTrackerEvent>> entry : pendingEvents.entrySet()) {
                    List<MRGSTrackerEvent> events = entry.getValue();
                    if (events.isEmpty())
                        continue;

                    // sendBatches gets its own list because this queue is cleared right after. The
                    // send calls all run while the map lock is held.
                    List<MRGSTrackerEvent> copy = new ArrayList<>(events);
                    sendBatches(entry.getKey(), copy);
                    events.clear();
                }
            }
        }
    }

    /**
     * Example: the 20th event queued for one endpoint flushes at once. With 3 queued events, a
     * flush happens only once 60 seconds have passed since lastFlushTime. A null list leaves only
     * the time test.
     */
    public final synchronized void flushIfNeeded(List<MRGSTrackerEvent> events) {
        if ((events != null && events.size() >= 20) || MRGSUtils.currentTimeSeconds() >= lastFlushTime + FLUSH_INTERVAL_SECONDS)
            flush();
    }

    public final void sendBatches(String endpoint, List<MRGSTrackerEvent> events) {
        int packetSize = 0;
        List<List<MRGSTrackerEvent>> packets = new ArrayList<>();
        List<MRGSTrackerEvent> packet = new ArrayList<>();
        // The first packet is added before the loop, so an empty or fully skipped input still
        // yields one empty packet, which is logged below rather than sent.
        packets.add(packet);

        // Split events into packets that stay under the size limit; events whose size can't be computed are skipped
        for (MRGSTrackerEvent event : events) {
            try {
                int eventSize = event.toJson().toString().getBytes(Charset.forName("utf-8")).length;
                // The packet's event count adds one byte per event already packed. Example: two
                // events of 60000 and 70000 bytes give 2+130000; a 1000-byte event makes 131002 ≤
                // 131070, so it joins. A 2000-byte event gives 132002 and goes to a new packet.
                if (packet.size() + (packetSize + eventSize) <= 2 * 64 * 1024 - 2) {
                    packet.add(event);
                    packetSize = packetSize + eventSize;
                    continue;
                }

                // The event that did not fit opens a new packet, and the byte counter restarts at
                // that event's size.
                packet = new ArrayList<>();
                packets.add(packet);
                packet.add(event);
                packetSize = eventSize;
            } catch (Throwable exception) {
                // An event whose size can't be computed is left out of every packet, so it is lost
                // once flush clears the queue.
                MRGSLog.vp("MRGSTracker sendSafety, separate event by limit exception: " + exception);
            }
        }

        for (List<MRGSTrackerEvent> sendingPacket : packets) {
            MRGServiceApi api = ApiManager.api;
            JSONArray array = new JSONArray();
            for (MRGSTrackerEvent event : sendingPacket) {
                try {
                    array.put(event.toJson());
                } catch (JSONException e) {
                    MRGSLog.error("MRGServiceApi#cusomLogs, exception: " + e);
                }
            }
            if (array.length() > 0) {
                HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
                String appId = api.appId;
                String path = endpoint == null ? "" : endpoint;
                // Runs of slashes are collapsed before the base is prepended, so the base's "//"
                // is untouched. Example: endpoint "/events/" gives "api/{app_id}//events/", which
                // becomes "api/{app_id}/events/" before the app id replaces the placeholder.
                builder.url(new StringBuilder("https://tracker-api.example/")
                        .append(("api/{app_id}/" + path).replaceAll("/+", "/")).toString().replace("{app_id}", appId));
                HttpRequest.RequestBody body = HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, array.toString());
                builder.method(Method.POST, body);
                builder.persistent = true;
                ApiManager.send(builder.build());
                continue;
            }
            MRGSLog.error("MRGServiceApi#customLogs, wasn't sent, because events size is 0: ");
        }
    }
}
