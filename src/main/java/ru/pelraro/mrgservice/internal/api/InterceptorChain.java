/*
 * Walks an ordered interceptor list, one immutable chain object per position. proceed hands the
 * interceptor at index a new chain pointing to index + 1, so each interceptor calls proceed to
 * pass control down the list. The last interceptor must return a response without proceeding. With
 * [user, ConnectionInterceptor], index 0 runs user with a chain at 1, and user's proceed runs
 * ConnectionInterceptor with a chain at 2.
 */
package ru.pelraro.mrgservice.internal.api;

import java.io.IOException;
import java.util.List;

public final class InterceptorChain implements Interceptor.Chain {
    public final HttpRequest request;
    public final Call call;
    public final List<Interceptor> interceptors;
    public final int connectTimeout;
    public final int readTimeout;
    public final int index;

    public InterceptorChain(HttpRequest request, Call call, List<Interceptor> interceptors,
                            int connectTimeout, int readTimeout, int index) {
        this.request = request;
        this.call = call;
        this.interceptors = interceptors;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.index = index;
    }

    public final HttpResponse proceed(HttpRequest request) throws IOException {
        if (this.index >= this.interceptors.size()) {
            // Reached when the last interceptor calls proceed itself, since there is nothing left
            // to run.
            throw new IndexOutOfBoundsException();
        } else {
            InterceptorChain next = new InterceptorChain(
                    request, call, interceptors, connectTimeout, readTimeout, this.index + 1);
            Interceptor interceptor = interceptors.get(index);
            HttpResponse response = interceptor.intercept(next);
            if (response == null) {
                throw new NullPointerException("interceptor " + interceptor + " returned null");
            } else if (response.body == null) {
                throw new IllegalStateException(
                        "interceptor " + interceptor + " returned a response with no body");
            } else {
                return response;
            }
        }
    }
}
