package ru.pelraro.mrgservice.internal.api;

import java.io.IOException;
import java.util.ArrayList;

public final class HttpCall implements Call {
    public final HttpClient config;
    public final HttpRequest request;

    public HttpCall(HttpClient config, HttpRequest request) {
        this.config = config;
        this.request = request;
    }

    /**
     * Copies the client's interceptors and appends ConnectionInterceptor last, so the network I/O
     * is always the final link and the client's list is left unchanged.
     */
    public final HttpResponse execute() throws IOException {
        ArrayList interceptors = new ArrayList(config.interceptors);
        interceptors.add(new ConnectionInterceptor());
        return (new InterceptorChain(request, this, interceptors, config.connectTimeout, config.readTimeout, 0)).proceed(request);
    }
}
