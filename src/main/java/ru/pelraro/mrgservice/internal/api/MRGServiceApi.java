package ru.pelraro.mrgservice.internal.api;

/**
 * The SDK's API as the metrics and tracker senders see it: the app id their URLs carry.
 */
public final class MRGServiceApi extends ApiSettings {

    public MRGServiceApi(String appId) {
        super(appId);
    }
}
