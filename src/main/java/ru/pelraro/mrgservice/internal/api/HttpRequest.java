/*
 * Immutable HTTP request: URL, method, media type, headers, optional body and a persistent flag,
 * built through RequestBuilder. RequestBuilder checks method and body combinations and parses
 * URLs, and its copy constructor lets interceptors derive new requests with extra headers.
 * RequestBody.create wraps bytes or a UTF-8 string in an ApiBody, which is the only body type
 * ConnectionInterceptor can cast.
 */
package ru.pelraro.mrgservice.internal.api;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.utils.NameValuePair;

public final class HttpRequest {
    public final URL url;

    public final Method method;

    public final MediaType mediaType;

    public final List<NameValuePair<String, String>> headers;

    public final RequestBody body;

    /**
     * Carried through builder copies and through JSON serialization in RequestBodies.
     */
    public final boolean persistent;

    public HttpRequest(RequestBuilder requestBuilder) {
        this.url = requestBuilder.url;
        this.method = requestBuilder.method;
        this.mediaType = requestBuilder.mediaType;
        // The request shares the builder's header list, so addHeader on that same builder after
        // build also changes this request.
        this.headers = requestBuilder.headers;
        this.body = requestBuilder.body;
        this.persistent = requestBuilder.persistent;
    }

    public abstract static class RequestBody {

        public static RequestBody create(final MediaType mediaType, final String content) {
            // Encodes as UTF-8, so a character such as "é" takes two bytes of the body.
            return create(mediaType, content.getBytes(Charset.forName("utf-8")));
        }

        /**
         * Wraps the entire array without copying it, so later changes to the array change the
         * body; a null array throws NullPointerException at bytes.length.
         */
        public static RequestBody create(final MediaType mediaType, final byte[] bytes) {
            int length = bytes.length;
            int offset = 0;
            long arrayLength = bytes.length;
            if ((offset | length) < 0 || offset > arrayLength || arrayLength - offset < length) {
                throw new ArrayIndexOutOfBoundsException();
            } else {
                return new ApiBody(mediaType, length, bytes);
            }
        }

        public abstract void writeTo(OutputStream outputStream) throws IOException;
    }

    public static final class RequestBuilder {
        public URL url;
        public Method method;
        public MediaType mediaType;
        public ArrayList<NameValuePair<String, String>> headers;
        public RequestBody body;
        public boolean persistent;

        /**
         * Defaults to a bodiless GET with form media type and no URL, so build fails until a URL
         * is set.
         */
        public RequestBuilder() {
            this.method = Method.GET;
            this.mediaType = MediaType.APPLICATION_FORM;
            this.headers = new ArrayList<>();
            this.persistent = false;
        }

        /**
         * Only the URL and the media type are checked here; method and body rules are enforced in
         * method().
         */
        public final HttpRequest build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            } else if (mediaType == null) {
                throw new IllegalStateException("MediaType == null");
            } else {
                return new HttpRequest(this);
            }
        }

        /**
         * GET and HEAD must not have a body and POST must have one; other methods accept either.
         */
        public final RequestBuilder method(Method method, RequestBody body) {
            if (method == null) {
                throw new NullPointerException("method == null");
            } else if (method.toString().length() == 0) {
                throw new IllegalArgumentException("method.length() == 0");
            } else if (body != null &&
                    (method.toString().equals("GET") || method.toString().equals("HEAD"))) {
                throw new IllegalArgumentException(
                        "method " + method + " must not have a request body.");
            } else if (body == null &&
                    method.toString().equals("POST")) {
                throw new IllegalArgumentException(
                        "method " + method + " must have a request body.");
            } else {
                this.method = method;
                this.body = body;
                return this;
            }
        }

        /**
         * Duplicates are allowed; each call adds another entry.
         */
        public final RequestBuilder addHeader(String name, String value) {
            headers.add(new NameValuePair<>(name, value));
            return this;
        }

        /**
         * Bad syntax or a URL that is not absolute makes URI.create or toURL throw, so a bad
         * string surfaces as IllegalArgumentException.
         */
        public final RequestBuilder url(String url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            } else {
                try {
                    URL parsed = URI.create(url).toURL();
                    if (parsed == null) {
                        throw new NullPointerException("url == null");
                    } else {
                        this.url = parsed;
                        return this;
                    }
                } catch (IOException e) {
                    throw new IllegalArgumentException(e.getMessage(), e.getCause());
                }
            }
        }

        /**
         * Copies the header list so that headers added to the new builder leave the original
         * request unchanged, while the body object itself is shared.
         */
        public RequestBuilder(HttpRequest request) {
            this.url = request.url;
            this.method = request.method;
            this.mediaType = request.mediaType;
            this.headers = new ArrayList<>(request.headers);
            this.body = request.body;
            this.persistent = request.persistent;
        }
    }
}
