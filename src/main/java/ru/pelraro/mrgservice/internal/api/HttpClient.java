/*
 * Immutable HTTP client settings: connect and read timeouts plus an ordered interceptor list,
 * assembled through Builder and read by HttpCall.
 */
package ru.pelraro.mrgservice.internal.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HttpClient {
    public final int connectTimeout;
    public final int readTimeout;
    public final List<Interceptor> interceptors;

    public HttpClient(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        // An unmodifiable view of the builder's list rather than a copy, so interceptors added to
        // the same builder later also appear here.
        this.interceptors = Collections.unmodifiableList(builder.interceptors);
    }

    public static final class Builder {
        public final ArrayList<Interceptor> interceptors = new ArrayList<>();
        /**
         * Both values are in milliseconds and go straight to the connection's setConnectTimeout
         * and setReadTimeout; 10000 means 10 seconds.
         */
        public int connectTimeout = 10000;
        public int readTimeout = 10000;

        public Builder() {
        }

        public final Builder addInterceptor(Interceptor interceptor) {
            this.interceptors.add(interceptor);
            return this;
        }
    }

    public HttpClient() {
        this(new Builder());
    }
}
