package ru.pelraro.mrgservice;

/**
 * The outcome of the integration check: a status and the report text.
 */
public interface MRGSIntegrationCheckResult {

    enum Status {
        PASSED,
        FAILED
    }

    String getCheckResult();

    Status getStatus();
}
