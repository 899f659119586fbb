package ru.pelraro.mrgservice;

import androidx.annotation.NonNull;

/**
 * The country and region the server finds for the device's address.
 */
public final class MRGSGeoIpInfo {
    private final String country;
    private final String region;

    public MRGSGeoIpInfo(String country, String region) {
        this.country = country;
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSGeoIpInfo{country='" + country + "', region='" + region + "'}";
    }
}
