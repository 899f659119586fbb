/*
 * Describes the end of a COPPA flow that had no error: each Reason pairs a numeric code with
 * readable text.
 */
package ru.pelraro.mrgservice.coppa;

/**
 * How a COPPA flow ended when it ended without an error.
 */
public interface MRGSCOPPAShowResult {

    enum Reason {
        UNKNOWN(0, "Unknown"),
        USER_OVERAGED(1, "The user is of age"),
        NO_AGREEMENT_UPDATES(2, "The parent has already accepted the current agreement"),
        AGREEMENT_ACCEPTED(3, "The agreement is accepted"),
        OUTSIDE_SCOPE_COPPA(4, "The user is outside the scope of COPPA");

        /**
         * Codes follow declaration order, from 0 for UNKNOWN to 4 for OUTSIDE_SCOPE_COPPA.
         */
        public final int code;
        public final String description;

        Reason(int code, String description) {
            this.code = code;
            this.description = description;
        }
    }

    int getCode();

    String getDescription();

    Reason getResultReason();
}
