package ru.pelraro.mrgservice.internal;

/**
 * Where the SDK's API lives.
 */
public interface ApiConfig {

    /**
     * Ends with "/".
     */
    String getBaseUrl();
}
