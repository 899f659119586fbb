/*
 * Persists unsent events in private shared preferences as a set of JSON strings. saveEvents
 * serializes each event's three maps under fixed keys and replaces the whole stored set.
 * loadEvents parses them back into plain Event objects. removeMatching drops events by action, so
 * callers can keep one entry per action between a load and a save.
 */
package ru.pelraro.mrgservice.gdpr.internal.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.gdpr.internal.statistics.events.Event;
import ru.pelraro.mrgservice.utils.MRGSJson;

public final class EventStorage {

    public final Context context;

    public EventStorage(Context context) {
        this.context = context;
    }

    public final List<Event> loadEvents() {
        List<Event> result = new ArrayList<>();
        // When nothing has been stored yet, the default empty set makes this return an empty list.
        Set<String> stringSet = context
                .getSharedPreferences("mrgs.gdpr", Context.MODE_PRIVATE)
                .getStringSet("unsent_events", new HashSet<String>());

        for (String json : stringSet) {
            // The no-argument constructor sets no action, so the action comes back only through
            // the stored query map.
            Event event = new Event();
            MRGSMap eventJson = MRGSJson.mapWithString(json);

            // When parsing yields null, an Event with empty maps is still added, and its action
            // reads as an empty string.
            if (eventJson != null) {
                if (eventJson.containsKey("get_params")) {
                    Map params = (Map) eventJson.get("get_params", new MRGSMap());
                    event.getParams.putAll(params);
                }

                if (eventJson.containsKey("post_params")) {
                    Map params = (Map) eventJson.get("post_params", new MRGSMap());
                    event.postParams.putAll(params);
                }

                if (eventJson.containsKey("header_params")) {
                    Map params = (Map) eventJson.get("header_params", new MRGSMap());
                    event.headerParams.putAll(params);
                }
            }

            result.add(event);
        }

        return result;
    }

    /**
     * Compares by action string only, so two accepted events with different parameters both match;
     * the list is changed in place and also returned.
     */
    public final List<Event> removeMatching(List<Event> events,
                                            Event other) {
        List<Event> remove = new ArrayList<>();
        for (Event event : events) {
            if (event.getAction().equals(other.getAction())) {
                remove.add(event);
            }
        }
        events.removeAll(remove);
        return events;
    }

    public final void saveEvents(List<Event> events) {
        // Because this is a set, two events whose JSON is identical collapse into one stored
        // entry.
        Set<String> stringSet = new HashSet<>();

        for (Event event : events) {
            MRGSMap eventJson = new MRGSMap();
            eventJson.addObject("get_params", event.getParams);
            eventJson.addObject("post_params", event.postParams);
            eventJson.addObject("header_params", event.headerParams);
            stringSet.add(eventJson.asJsonString());
        }

        // apply writes asynchronously and replaces the previously stored set entirely.
        context
                .getSharedPreferences("mrgs.gdpr", Context.MODE_PRIVATE)
                .edit()
                .putStringSet("unsent_events", stringSet)
                .apply();
    }
}
