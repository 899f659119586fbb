/*
 * Queues tracker events for an EventBuffer. An event whose JSON fails the buffer's size check is
 * dropped. Any other event is appended to the list for its normalized endpoint, and the buffer
 * then decides whether to flush.
 */
package ru.pelraro.mrgservice.tracker;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class BufferingConsumer implements Consumer<MRGSTrackerEvent> {
    public final EventBuffer buffer;

    public BufferingConsumer(EventBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public final void accept(MRGSTrackerEvent event) {
        if (!buffer.isEventSizeValid(event)) {
            return;
        }
        // Holding the map's monitor keeps this append from interleaving with flush, which copies
        // and clears these lists under the same lock. flushIfNeeded then also takes the buffer's
        // own monitor, so the two locks are taken in that order.
        synchronized (buffer.pendingEvents) {
            String endpoint = TrackerUtils.normalizeEndpoint(event.endpoint);
            List<MRGSTrackerEvent> pendingEvents = buffer.pendingEvents.get(endpoint);
            if (pendingEvents == null) {
                pendingEvents = new ArrayList<>();
                buffer.pendingEvents.put(endpoint, pendingEvents);
            }
            pendingEvents.add(event);
            buffer.flushIfNeeded(pendingEvents);
        }
    }
}
