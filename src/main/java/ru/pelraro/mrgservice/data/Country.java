/*
 * Plain mutable holder for a country and region pair, with a readable toString.
 */
package ru.pelraro.mrgservice.data;

public class Country {

    public String country;
    public String region;

    @Override
    public String toString() {
        return "Country{" +
                "country='" + country + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
