/*
 * Receives the outcome of the integration-check network request and turns it into an
 * MRGSIntegrationCheckResult. On either outcome it records the request state on the shared
 * IntegrationCheck and unregisters this listener from the service. It then asks the checker to
 * build the result from params and externalParams, logs it and passes it to the optional consumer.
 * On success the body is parsed, and when its response entry is a map it becomes the checker's
 * serverChecks.
 */
package ru.pelraro.mrgservice.internal.integration;

import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSIntegrationCheckResult;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.internal.MRGSTransferManager;
import ru.pelraro.mrgservice.internal.MRGServiceImpl;
import ru.pelraro.mrgservice.utils.MRGSJson;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class IntegrationCheckCallback implements MRGSTransferManager.ResultListener {
    public final IntegrationCheck checker;
    public final MRGServiceParams params;
    public final MRGSExternalSDKParams externalParams;
    public final Consumer callback;

    public IntegrationCheckCallback(IntegrationCheck checker, MRGServiceParams params, MRGSExternalSDKParams externalParams, Consumer callback) {
        this.checker = checker;
        this.params = params;
        this.externalParams = externalParams;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String dataString, MRGSMap requestParams) {
        // Both flags are set before parsing, so the result counts the request as completed even
        // when the body cannot be parsed.
        this.checker.networkRequestCompletedSuccessfully = true;
        this.checker.integrationCheckNetworkRequestCompleted = true;

        ((MRGServiceImpl) MRGService.getInstance()).removeTransferListener(this);

        // If parsing yields null, nothing is logged and serverChecks keeps whatever value it had.
        MRGSMap data = MRGSJson.mapWithString(dataString);
        if (data != null) {
            Object response = data.get("response");
            if (response instanceof MRGSMap) {
                MRGSMap responseData = (MRGSMap) response;
                this.checker.serverChecks = new IntegrationSettings(responseData);
            } else {
                MRGSLog.error("MRGSIntegrationCheck request failed, cause response invalid: " + dataString);
            }
        }

        // Built after serverChecks is updated, so the result includes the server's findings.
        MRGSIntegrationCheckResult result = this.checker.createIntegrationCheckResult(this.params, this.externalParams);

        MRGSLog.d(result.getCheckResult());

        Consumer callback = this.callback;
        if (callback != null) {
            callback.accept(result);
        }

    }

    @Override
    public void onFailure(MRGSMap item, String error, MRGSMap requestParams) {
        // Only the failure reason is recorded; the completion flags that onSuccess sets are not
        // touched here.
        this.checker.networkFailureReason = error;
        ((MRGServiceImpl) MRGService.getInstance()).removeTransferListener(this);

        MRGSIntegrationCheckResult result = this.checker.createIntegrationCheckResult(this.params, this.externalParams);

        MRGSLog.d(result.getCheckResult());

        Consumer callback = this.callback;
        // The consumer is optional; with null the result is only logged.
        if (callback != null) {
            callback.accept(result);
        }

    }
}
