package ru.pelraro.mrgservice.internal.auth;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;

import ru.pelraro.mrgservice.internal.api.Interceptor;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.InterceptorChain;

public final class AuthInterceptor implements Interceptor {

    public final AuthHolder auth;

    public AuthInterceptor(AuthHolder auth) {
        this.auth = auth;
    }

    @Override
    @NonNull
    public HttpResponse intercept(@NonNull Chain chain) throws IOException {
        ClientCredentialsAuth credentials = (ClientCredentialsAuth) auth;

        // no lock attempt at start when now < tokenExpired - 5 minutes
        if (credentials.isTokenValid()) {
            AccessToken token = credentials.token;
            boolean timeToRefresh = true;
            if (token != null) {
                int currentTimestamp = (int) (SystemClock.elapsedRealtime() / 1000); // millis to seconds
                // A token with more than 300 seconds left skips the lock entirely. With 300
                // seconds or less, the request takes the synchronized path, where a token is only
                // re-requested once it has actually expired.
                if (token.issuedAt + token.expiresIn - currentTimestamp > 300) {
                    timeToRefresh = false;
                }
            }
            if (!timeToRefresh) {
                return proceedWithAuthHeader(chain);
            }
        }

        // Locking on the auth object means concurrent requests share one token fetch.
        synchronized (auth) {
            // check again after lock in case of concurrent attempt has already refreshed token, we don't want to do it again
            if (!credentials.isTokenValid()) {
                credentials.requestToken();
            }
        }

        // token could still be missing or expired here
        if (!credentials.isTokenValid())
            throw new IOException("token is null");

        // a 401 or 405 response drops the stored token
        HttpResponse response = proceedWithAuthHeader(chain);

        // A 401 or 405 response clears the token, so the next request fetches a fresh one.
        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED || response.code == HttpURLConnection.HTTP_BAD_METHOD) {
            credentials.token = null;
        }
        return response;
    }

    @NonNull
    public HttpResponse proceedWithAuthHeader(Chain chain) throws IOException {
        InterceptorChain impl = (InterceptorChain) chain;

        AccessToken token = ((ClientCredentialsAuth) auth).token;
        HttpRequest modifiedRequest = new HttpRequest.RequestBuilder(impl.request)
                .addHeader("Authorization", "Bearer " + (token != null ? token.accessToken : null))
                .build();
        return impl.proceed(modifiedRequest);
    }

}
