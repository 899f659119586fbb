/*
 * Fetches the device's country and region from the configured country URL and keeps the result in
 * the shared INSTANCE. fetchCountry hands over a stored value on the main thread straight away. If
 * no value is stored, it starts a background CountryFetchTask instead. That task locks INSTANCE,
 * calls requestCountry only while country is still null, stores the result and posts it back.
 * requestCountry retries failed requests and passes the body to parseCountry.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.gdpr.internal.data.Country;
import ru.pelraro.mrgservice.internal.MRGSRestClient;
import ru.pelraro.mrgservice.internal.MRGServiceImpl;
import ru.pelraro.mrgservice.utils.AsyncExecutor;
import ru.pelraro.mrgservice.utils.MRGSJson;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class CountryLoader {

    public static final CountryLoader INSTANCE = new CountryLoader();
    public static final long INITIAL_DELAY_MS = TimeUnit.SECONDS.toMillis(3);
    /**
     * Volatile so fetchCountry can read it without the lock. A failed fetch stores null here, so
     * the next fetchCountry call starts a new request instead of reusing the failure.
     */
    public volatile Country country = null;

    public static void fetchCountry(Consumer<Country> consumer) {
        MRGSLog.function();
        if (INSTANCE.country != null) {
            AsyncExecutor.runOnMainThread(new CountryDeliveryTask(INSTANCE.country, consumer));
        } else {
            AsyncExecutor.runInBackground(new CountryFetchTask(consumer));
        }
    }

    // Retries up to three more times, waiting initialDelay * attempt before each request.
    public final Country requestCountry(long initialDelay, int attempt) {
        boolean hasNetwork = false;
        try {
            // If the reachability check throws, it is treated as no network. Without network the
            // method returns null at once and makes no retries.
            hasNetwork = MRGSDevice.getInstance().getReachability() != 0;
        } catch (Exception ignored) {
        }

        if (hasNetwork) {
            try {
                // Attempt 0 sleeps 0 ms. With INITIAL_DELAY_MS of 3000, the retries wait 3000,
                // 6000 and 9000 ms.
                Thread.sleep(initialDelay * attempt);

                MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
                MRGSRestClient restClient = new MRGSRestClient(service.settings.getCountryUrl());
                restClient.connectTimeout = 5000;
                restClient.readTimeout = 5000;
                restClient.sendRequest(MRGSRestClient.RequestMethod.GET);
                int statusCode = restClient.responseCode;
                // A non-200 status is thrown so that it reaches the catch below and counts as a
                // failed attempt, just like a network error.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    String responseMessage = restClient.responseMessage;
                    throw new IOException("status code: " + statusCode + " reason phrase: " + responseMessage);
                }

                String responseBody = restClient.responseBody;
                return parseCountry(responseBody);
            } catch (Throwable th) {
                MRGSLog.error("d" + " cannot fetch country cause: " + th.getMessage(), th);
                // The first call passes attempt 0, so at most four requests are made. When attempt
                // 3 fails, control falls through to return null.
                if (attempt < 3) {
                    MRGSLog.vp("d" + " retry fetch country.");
                    return requestCountry(initialDelay, ++attempt);
                }
            }
        }
        return null;
    }

    public final Country parseCountry(String jsonResponse) {
        // An empty or unparsable body returns null without throwing, so requestCountry does not
        // retry it.
        if (TextUtils.isEmpty(jsonResponse)) {
            MRGSLog.vp("d" + " Cannot fetch country cause: The response is empty.");
            return null;
        }

        MRGSMap jsonObject = MRGSJson.mapWithString(jsonResponse);
        if (jsonObject == null) {
            MRGSLog.vp("d Cannot convert response: " + jsonResponse);
            return null;
        }

        Country country = new Country();
        // A value that is not a String throws ClassCastException, which requestCountry catches and
        // retries.
        country.country = (String) jsonObject.get("country");
        country.region = (String) jsonObject.get("region");
        MRGSLog.vp("d" + " fetching country result: " + country.toString());
        return country;
    }
}
