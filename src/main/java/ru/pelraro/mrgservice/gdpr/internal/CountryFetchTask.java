package ru.pelraro.mrgservice.gdpr.internal;

import ru.pelraro.mrgservice.gdpr.internal.data.Country;
import ru.pelraro.mrgservice.utils.AsyncExecutor;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class CountryFetchTask implements Runnable {

    public final CountryLoader fetcher = CountryLoader.INSTANCE;

    public final Consumer<Country> callback;

    public CountryFetchTask(Consumer<Country> consumer) {
        this.callback = consumer;
    }

    @Override
    public final void run() {
        // The lock is the shared loader, so one fetch runs at a time. Once the shared country is
        // set, it is reused.
        synchronized (this.fetcher) {
            if (this.fetcher.country == null) {
                // A failed fetch stores null, so the next fetch tries again.
                this.fetcher.country = this.fetcher.requestCountry(CountryLoader.INITIAL_DELAY_MS, 0);
            }
            AsyncExecutor.runOnMainThread(new CountryDeliveryTask(this.fetcher.country, this.callback));
        }
    }
}
