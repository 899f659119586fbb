package ru.pelraro.mrgservice.internal.api;

/**
 * The app the API requests are made for.
 */
public class ApiSettings {
    public final String appId;

    public ApiSettings(String appId) {
        this.appId = appId;
    }
}
