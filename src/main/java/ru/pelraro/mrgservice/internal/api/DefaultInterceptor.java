package ru.pelraro.mrgservice.internal.api;

import java.io.IOException;

import ru.pelraro.mrgservice.MRGSLog;

/**
 * First link of the SDK's clients: names the SDK as the User-Agent unless the request has one, and
 * logs each exchange.
 */
public final class DefaultInterceptor implements Interceptor {

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        InterceptorChain realChain = (InterceptorChain) chain;
        HttpRequest request = realChain.request;
        boolean hasAgent = false;
        for (ru.pelraro.mrgservice.utils.NameValuePair<String, String> header : request.headers) {
            hasAgent |= header.name.equalsIgnoreCase("User-Agent");
        }
        if (!hasAgent) {
            request = new HttpRequest.RequestBuilder(request).addHeader("User-Agent", "MRGSHTTPRequest").build();
        }
        HttpResponse response = realChain.proceed(request);
        MRGSLog.vp("MRGSHTTPRequest " + request.method + " " + request.url + " -> " + response.code);
        return response;
    }
}
