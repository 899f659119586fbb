/*
 * Holds a country and region pair as public strings, with a readable toString for logging.
 */
package ru.pelraro.mrgservice.gdpr.internal.data;

public final class Country {

    public String country;
    public String region;

    @Override
    public final String toString() {
        return "Country{" +
                "country='" + country + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
