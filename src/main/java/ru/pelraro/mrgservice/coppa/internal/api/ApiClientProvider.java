/*
 * Builds and caches the HTTP client used for authenticated API calls. The app id and secret are
 * pulled from suppliers at first use, not at construction, so they can be provided after this
 * object exists. createClient validates both values and assembles an HttpClient with a
 * DefaultInterceptor followed by an AuthInterceptor that wraps client-credentials auth; getClient
 * builds it once and returns the same instance afterwards.
 */
package ru.pelraro.mrgservice.coppa.internal.api;

import android.text.TextUtils;

import ru.pelraro.mrgservice.internal.ApiConfig;
import ru.pelraro.mrgservice.internal.api.DefaultInterceptor;
import ru.pelraro.mrgservice.internal.api.HttpClient;
import ru.pelraro.mrgservice.internal.auth.AuthInterceptor;
import ru.pelraro.mrgservice.internal.auth.ClientCredentialsAuth;
import ru.pelraro.mrgservice.utils.optional.Supplier;

public final class ApiClientProvider {

    public interface AppIdProvider extends Supplier<String> {
    }

    public interface AppSecretProvider extends Supplier<String> {
    }

    public final Supplier<String> appIdProvider;
    public final Supplier<String> appSecretProvider;
    public final ApiConfig config;
    public HttpClient cachedClient;

    public ApiClientProvider(Supplier<String> appIdProvider, Supplier<String> appSecretProvider, ApiConfig config) {
        this.appIdProvider = appIdProvider;
        this.appSecretProvider = appSecretProvider;
        this.config = config;
    }

    /**
     * Throws IllegalArgumentException when either value is null or empty; the id is checked before
     * the secret is even requested.
     */
    public HttpClient createClient() throws IllegalArgumentException {
        String appId = this.appIdProvider.get();
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("App id cannot be null or empty");
        } else {
            String appSecret = this.appSecretProvider.get();
            if (TextUtils.isEmpty(appSecret)) {
                throw new IllegalArgumentException("App secret cannot be null or empty");
            } else {
                ClientCredentialsAuth auth = new ClientCredentialsAuth(appId, appSecret, this.config);
                HttpClient.Builder builder = new HttpClient.Builder();
                builder.addInterceptor(new DefaultInterceptor());
                builder.addInterceptor(new AuthInterceptor(auth));
                return new HttpClient(builder);
            }
        }
    }

    /**
     * Double-checked creation: the first read skips the lock once a client exists, and the second
     * read inside the lock stops two threads from each building one. If createClient throws,
     * nothing is cached and the next call tries again.
     */
    public HttpClient getClient() throws IllegalArgumentException {
        HttpClient localClient = this.cachedClient;
        if (localClient == null) {
            synchronized(this) {
                localClient = this.cachedClient;
                if (localClient == null) {
                    this.cachedClient = localClient = this.createClient();
                }
            }
        }

        return localClient;
    }
}
