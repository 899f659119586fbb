/*
 * Gives the fixed production host, with its trailing slash, as the API base URL.
 */
package ru.pelraro.mrgservice.internal;

/**
 * The SDK's API host.
 */
public final class ApiConfigImpl implements ApiConfig {
    public static final String BASE_URL = "https://mrgs-api.my.games/";

    @Override
    public String getBaseUrl() {
        return BASE_URL;
    }
}
