/*
 * Holds an app's client id and secret and fetches a client-credentials token by POSTing a form to
 * the configured base URL plus oauth/token/, keeping the parsed AccessToken in the public token
 * field. AuthInterceptor reads that field, calls isTokenValid before each request, and calls
 * requestToken under a lock on this object when the token is missing or expired. The interceptor
 * also clears the field after a 401 or 405 response.
 */
package ru.pelraro.mrgservice.internal.auth;

import android.os.SystemClock;

import androidx.annotation.WorkerThread;

import java.io.IOException;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.internal.ApiConfig;
import ru.pelraro.mrgservice.internal.ApiConfigImpl;
import ru.pelraro.mrgservice.internal.api.HttpCall;
import ru.pelraro.mrgservice.internal.api.HttpClient;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.Method;

/**
 * Stores app credentials (client id and secret) to allow retrieving authorization token (also keep it for later use)
 */
public final class ClientCredentialsAuth implements AuthHolder {
    public final String clientId;
    public final String clientSecret;
    public final ApiConfig endpoint;
    /**
     * Each instance owns its own HttpClient, which here is used only for the token request.
     */
    public final HttpClient httpClient = new HttpClient();

    /**
     * This is null until the first successful requestToken call. AuthInterceptor also resets it to
     * null after a 401 or 405 response.
     */
    public AccessToken token = null;

    public ClientCredentialsAuth(String clientId, String clientSecret, ApiConfig config) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.endpoint = config;
    }

    @WorkerThread
    public AccessToken requestToken() throws IOException {
        MRGSMap params = new MRGSMap();
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("grant_type", "client_credentials");

        HttpRequest.RequestBody body = HttpRequest.RequestBody.create(
                MediaType.APPLICATION_FORM,
                MRGSUtils.buildQuery(params, null)
        );
        // The endpoint is cast to ApiConfigImpl to reach getBaseUrl, so any other ApiConfig
        // implementation makes this call throw ClassCastException.
        HttpRequest request = new HttpRequest.RequestBuilder()
                .url(((ApiConfigImpl) endpoint).getBaseUrl() + "oauth/token/")
                .method(Method.POST, body)
                .build();

        HttpResponse response = new HttpCall(httpClient, request).execute();
        try {
            // The field is assigned only when parsing succeeds, so after a failure the previous
            // token stays in place. A missing access_token_expire key makes getInt throw, and that
            // is rethrown as IOException, just like a network failure.
            return token = new AccessToken(response.body);
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public boolean isTokenValid() {
        if (token == null)
            return false;

        int currentTimestamp = (int) (SystemClock.elapsedRealtime() / 1000); // divide by 1000 to change unit from millis to second

        // The token counts as valid through the exact second it expires: issued at 1000 with
        // expiresIn 3600, it is still valid at 4600 and invalid at 4601. Both times come from
        // elapsedRealtime, so wall-clock changes have no effect.
        return token.issuedAt + token.expiresIn - currentTimestamp >= 0;
    }

}
