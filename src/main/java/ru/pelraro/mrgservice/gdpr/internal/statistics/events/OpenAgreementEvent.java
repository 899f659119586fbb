/*
 * Event preset with the action for opening the agreement.
 */
package ru.pelraro.mrgservice.gdpr.internal.statistics.events;

public final class OpenAgreementEvent extends Event {

    public OpenAgreementEvent() {
        super("mrgsgdprOpen");
    }
}
