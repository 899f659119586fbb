/*
 * Holds a name and an ApiConfig; the shown code only stores both values.
 */
package ru.pelraro.mrgservice.internal.api;

import ru.pelraro.mrgservice.internal.ApiConfig;

public final class ApiMetricsSender {
    public final String name;
    public final ApiConfig service;

    public ApiMetricsSender(String name, ApiConfig service) {
        this.name = name;
        this.service = service;
    }
}
