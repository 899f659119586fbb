/*
 * One step of request handling: it takes the chain and returns a response.
 */
package ru.pelraro.mrgservice.internal.api;

import java.io.IOException;

public interface Interceptor {

    HttpResponse intercept(Chain chain) throws IOException;

    interface Chain {
    }
}
