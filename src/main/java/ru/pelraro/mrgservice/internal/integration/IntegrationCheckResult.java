/*
 * Immutable value that pairs an integration-check status with its text, handed out through the
 * MRGSIntegrationCheckResult interface.
 */
package ru.pelraro.mrgservice.internal.integration;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSIntegrationCheckResult;

public final class IntegrationCheckResult implements MRGSIntegrationCheckResult {

    public final String checkResult;
    public final MRGSIntegrationCheckResult.Status status;

    /**
     * Parameters arrive as status then text; both are stored as given, and null is not rejected.
     */
    public IntegrationCheckResult(Status status, String result) {
        this.status = status;
        this.checkResult = result;
    }

    @NonNull
    @Override
    public String toString() {

        // Renders both fields for logging; a null text prints as null inside the quotes.
        return "MRGSIntegrationCheckResult{" +
                "status=" + status +
                ", checkResult='" + checkResult + '\'' +
                '}';
    }

    @Override
    public String getCheckResult() {
        return checkResult;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
