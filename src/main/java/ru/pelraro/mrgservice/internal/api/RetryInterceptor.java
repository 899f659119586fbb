package ru.pelraro.mrgservice.internal.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.utils.NameValuePair;

/**
 * Adds a User-Agent and a unique id header, then resends up to 3 more times while the status is
 * not 200, 400 or 404. Each retry gets a fresh id plus the previous id and failure reason, linking
 * the attempts.
 */
public final class RetryInterceptor implements Interceptor {

    /**
     * 3000 ms. Attempt i waits 3000*(i+1): 3, 6 and 9 s, 18 s at most in total.
     */
    public static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(3L);

    @Override
    public final HttpResponse intercept(Chain chain) throws IOException {
        InterceptorChain realChain = (InterceptorChain) chain;
        HttpRequest request = realChain.request;

        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder(request);
        builder.addHeader("User-Agent", "MRGSHTTPRequest");
        request = builder.build();

        HttpRequest.RequestBuilder builderForRequest = new HttpRequest.RequestBuilder(request);
        builderForRequest.addHeader("mrgs-request-unique-id", MRGSUtils.generateUniqueId());
        HttpRequest mainRequest = builderForRequest.build();

        // IOExceptions from the chain are not caught, so a network error ends the retries at once.
        HttpResponse response = realChain.proceed(mainRequest);

        int retryCount = 3;
        for (int i = 0; i < retryCount; i++) {
            // 400 and 404 are treated as final answers, like 200.
            boolean needRetry = response.code != 200 &&
                    response.code != 400 && response.code != 404;
            if (!needRetry) {
                break;
            }
            try {
                // An interrupt only cuts the wait short; the retry still runs and the thread's
                // interrupt flag stays cleared.
                Thread.sleep(RETRY_DELAY_MS * (i + 1));
            } catch (InterruptedException e) {
                // continue
            }

            // query unique id from previous request if it exists
            NameValuePair<String, String> idPair = null;
            for (NameValuePair<String, String> pair : mainRequest.headers) {
                if (pair.name.equals("mrgs-request-unique-id")) {
                    idPair = pair;
                    break;
                }
            }
            // remove it to add another one with new id
            if (idPair != null) {
                // This edits only mainRequest's own list; the next attempt is built from request,
                // which holds no id or previous-attempt headers, so each attempt carries only its
                // own id and the previous attempt's id and reason.
                mainRequest.headers.remove(idPair);
            }
            // now add a new unique id with headers about previous -- this will create a retry chain
            String reason = "code: " + response.code + " message: " + response.message;

            builderForRequest = new HttpRequest.RequestBuilder(request);
            builderForRequest.addHeader("mrgs-request-unique-id", MRGSUtils.generateUniqueId());
            builderForRequest.addHeader("mrgs-previous-request-identifier",
                    idPair != null ? idPair.value : "");
            builderForRequest.addHeader("mrgs-previous-request-fail-reason", reason);
            mainRequest = builderForRequest.build();
            response = realChain.proceed(mainRequest);
        }

        // After the last attempt, the response is returned whatever its code.
        return response;
    }
}
