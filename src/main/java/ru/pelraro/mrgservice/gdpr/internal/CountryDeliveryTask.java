/*
 * Logs a country that has already been fetched and passes it to the consumer. It can be posted to
 * the main thread, and the country may be null when the fetch failed.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.gdpr.internal.data.Country;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class CountryDeliveryTask implements Runnable {
    public final Country country;

    public final Consumer<Country> consumer;

    public CountryDeliveryTask(Country country, Consumer<Country> consumer) {
        this.country = country;
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        MRGSLog.vp("d fetchCountry result: " + this.country);
        this.consumer.accept(this.country);
    }
}
