/*
 * Immutable HTTP response built by ConnectionInterceptor from the status code, message, headers
 * and body text. Builder.build requires the originating request, a non-negative code and a
 * message; the request is checked but not kept in the response.
 */
package ru.pelraro.mrgservice.internal.api;

import java.util.ArrayList;

import ru.pelraro.mrgservice.utils.NameValuePair;

public final class HttpResponse {
    public final int code;
    public final String message;
    public final ArrayList<NameValuePair<String, String>> headers;
    public final String body;

    public HttpResponse(Builder builder) {
        this.code = builder.code;
        this.message = builder.message;
        // The list is shared with the builder rather than copied.
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public static final class Builder {
        public HttpRequest request;
        /**
         * Starts at -1 so that build fails unless a real status code has been set.
         */
        public int code = -1;
        public String message;
        public ArrayList<NameValuePair<String, String>> headers = new ArrayList<>();
        public String body;

        public Builder() {
        }

        public final HttpResponse build() {
            if (this.request == null) {
                throw new IllegalStateException("request == null");
            } else if (this.code < 0) {
                throw new IllegalStateException("code < 0: " + this.code);
            } else if (this.message == null) {
                throw new IllegalStateException("message == null");
            } else {
                return new HttpResponse(this);
            }
        }
    }
}
