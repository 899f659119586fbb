/*
 * Turns a loaded Country into a yes/no answer for the COPPA flow: true only when its code matches
 * an entry of CoppaImpl.COPPA_COUNTRIES. The answer goes to the given callback, which CoppaImpl
 * supplies as a ResultAdapter.
 */
package ru.pelraro.mrgservice.coppa.internal;

import android.util.Log;

import java.util.Arrays;
import java.util.TreeSet;

import ru.pelraro.mrgservice.gdpr.internal.data.Country;
import ru.pelraro.mrgservice.utils.optional.Consumer;

/**
 * Checks whether the loaded country is one of the COPPA countries
 */
public final class CountryCheck implements Consumer<Country> {

    public final CoppaImpl owner;
    public final Consumer callback;

    public CountryCheck(CoppaImpl owner, Consumer callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void accept(Country country) {
        String countryCode;
        // A missing country or a missing code is answered with false, so the flow still finishes,
        // with the out-of-scope reason.
        if (country == null || (countryCode = country.country) == null) {
            callback.accept(false);
            return;
        }

        Log.d("MRGSCOPPA", "isUK: " + countryCode);

        boolean isCoppaCountry = false;
        for (String coppaCountry : new TreeSet<>(Arrays.asList(CoppaImpl.COPPA_COUNTRIES))) {
            // The match is case-sensitive: "us" would not match "US".
            if (countryCode.equals(coppaCountry)) {
                isCoppaCountry = true;
                break;
            }
        }

        callback.accept(isCoppaCountry);
    }
}
