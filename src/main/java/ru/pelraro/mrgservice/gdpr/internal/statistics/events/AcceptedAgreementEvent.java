/*
 * Event for the accepted-agreement action; the copy constructor sets that action, then copies all
 * three maps from another event, whose own action key overwrites it.
 */
package ru.pelraro.mrgservice.gdpr.internal.statistics.events;

public final class AcceptedAgreementEvent extends Event {

    public AcceptedAgreementEvent() {
        super("mrgsgdpr");
    }

    public AcceptedAgreementEvent(Event event) {
        super("mrgsgdpr");
        getParams.putAll(event.getParams);
        postParams.putAll(event.postParams);
        headerParams.putAll(event.headerParams);
    }
}
