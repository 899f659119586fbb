/*
 * Keeps an event's query, post-body and header parameters in three maps, with the action stored as
 * the "action" query parameter.
 */
package ru.pelraro.mrgservice.gdpr.internal.statistics.events;

import ru.pelraro.mrgservice.MRGSMap;

public class Event {

    public final MRGSMap getParams = new MRGSMap();
    public final MRGSMap postParams = new MRGSMap();
    public final MRGSMap headerParams = new MRGSMap();

    public Event(String action) {
        getParams.addObject("action", action);
    }

    public Event() {
    }

    /**
     * Returns an empty string when no action was set, as for events made with the no-argument
     * constructor.
     */
    public final String getAction() {
        return (String) getParams.get("action", "");
    }

    @Override
    public final String toString() {
        return "Event{" +
                "getParams=" + getParams +
                ", postParams=" + postParams +
                ", headerParams=" + headerParams +
                '}';
    }
}
