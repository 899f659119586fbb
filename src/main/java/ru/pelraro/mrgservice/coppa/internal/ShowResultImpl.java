/*
 * Exposes a Reason as an MRGSCOPPAShowResult, taking the code and description straight from the
 * enum constant; ResultHandler makes a new wrapper for each listener call.
 */
package ru.pelraro.mrgservice.coppa.internal;

import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult;

public final class ShowResultImpl implements MRGSCOPPAShowResult {

    public final Reason reason;

    public ShowResultImpl(Reason reason) {
        this.reason = reason;
    }

    @Override
    public final int getCode() {
        return reason.code;
    }

    @Override
    public final String getDescription() {
        return reason.description;
    }

    @Override
    public final Reason getResultReason() {
        return reason;
    }
}
