/*
 * Runs one request through the client's interceptors followed by a ConnectionInterceptor, which
 * performs the network exchange.
 */
package ru.pelraro.mrgservice.internal.api;

import java.io.IOException;
import java.util.ArrayList;

public final class HttpCall implements Call {
    public final HttpClient client;
    public final HttpRequest request;

    public HttpCall(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    public final HttpResponse execute() throws IOException {
        // Copied because client.interceptors is unmodifiable, so appending to it directly would
        // throw.
        ArrayList interceptors = new ArrayList(client.interceptors);
        interceptors.add(new ConnectionInterceptor());
        // The chain starts at index 0 with the client's timeouts.
        return (new InterceptorChain(request, this, interceptors, client.connectTimeout, client.readTimeout, 0)).proceed(request);
    }
}
