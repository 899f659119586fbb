/*
 * Performs the network exchange as the last step of an interceptor chain: it opens an
 * HttpURLConnection for the request URL, applies the chain's timeouts and the request's headers,
 * then hands off to performRequest. performRequest writes any body through writeBody, reads the
 * status code, message and headers, reads the body only for a 200 response, and then disconnects.
 * Every failure inside performRequest is logged and rethrown as an IOException, so callers handle
 * a single exception type.
 */
package ru.pelraro.mrgservice.internal.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.utils.NameValuePair;
import ru.pelraro.mrgservice.utils.StreamUtils;

public final class ConnectionInterceptor implements Interceptor {
    /**
     * Fixed once when the class loads and shared by every request in the process, so a multipart
     * body must mark its parts with this same string, because writeBody puts it in the
     * Content-Type.
     */
    public static final String MULTIPART_BOUNDARY = "mrgsclient-" + System.currentTimeMillis();

    @Override
    public final HttpResponse intercept(Chain chain) throws IOException {
        // The cast means this interceptor only works inside an InterceptorChain, which is the sole
        // source of the request and the timeouts.
        InterceptorChain realChain = (InterceptorChain) chain;
        HttpRequest request = realChain.request;
        int connTimeout = realChain.connectTimeout;
        int readTimeout = realChain.readTimeout;

        HttpURLConnection conn = (HttpURLConnection) request.url.openConnection();
        // Copies the JVM-wide redirect default onto this connection, so a change to that global
        // setting also changes this client's behaviour.
        conn.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        conn.setRequestMethod(request.method.toString());
        // Headers are added rather than set, so two entries with the same name both reach the
        // server.
        for (NameValuePair<String, String> header : request.headers) {
            conn.addRequestProperty(header.name, header.value);
        }
        // Added after the caller's headers, so each connection is closed after one exchange
        // instead of being kept for reuse.
        conn.addRequestProperty("Connection", "close");

        switch (request.method) {
            case GET:
                return performRequest(conn, request, MediaType.TEXT_PLAIN);
            case POST:
                // The body must be an ApiBody or this cast throws; a body with a null media type,
                // such as RequestBodies.EMPTY_BODY, falls back to the request's own media type.
                MediaType mType = request.body != null && ((ApiBody) request.body).mediaType != null
                        ? ((ApiBody) request.body).mediaType : request.mediaType;
                return performRequest(conn, request, mType);
            case HEAD:
                // The media type passed here matters only if a body is present, because writeBody
                // returns early when there is none.
                return performRequest(conn, request, MediaType.TEXT_PLAIN);
            default:
                // Any method other than GET, POST and HEAD is rejected before anything is sent.
                throw new IOException("Unknown request method: " + request.method);
        }
    }

    /**
     * No-op for bodiless requests. A write failure is logged and thrown, so the caller does not go
     * on to read the response code.
     */
    public final void writeBody(HttpURLConnection connection, HttpRequest request,
                                  MediaType mediaType) throws IOException {
        if (request.body == null) {
            return;
        }
        // Must be set before getOutputStream is called, or the connection refuses to accept
        // output.
        connection.setDoOutput(true);
        String contentType = mediaType.toString();
        // For multipart bodies the header becomes the media type string followed by
        // ";boundary=mrgsclient-" and the class-load time in milliseconds.
        if (mediaType == MediaType.MULTIPART_FORM) {
            contentType += ";boundary=" + MULTIPART_BOUNDARY;
        }
        connection.addRequestProperty("Content-Type", contentType);
        try {
            request.body.writeTo(connection.getOutputStream());
            // Closing the output stream completes the body before performRequest asks for the
            // response code.
            StreamUtils.closeQuietly(connection.getOutputStream());
        } catch (IOException e) {
            MRGSLog.error("Error adding POST body", e);
            throw e;
        }
    }

    public final HttpResponse performRequest(HttpURLConnection conn, HttpRequest request,
                                        MediaType mediaType) throws IOException {
        MRGSLog.vp("MRGSRestClient performRequest: " + conn.getURL());
        InputStream inputStream = null;
        try {
            writeBody(conn, request, mediaType);
            // Sends the request if it has not gone out yet and reads the status line; -1 means the
            // reply was not valid HTTP.
            int responseCode = conn.getResponseCode();
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            HttpResponse.Builder builder = new HttpResponse.Builder();
            builder.request = request;
            builder.code = responseCode;
            builder.message = conn.getResponseMessage();

            // HttpURLConnection stores the status line under a null key, so it is skipped; only
            // the first value of each header is kept, so any later values of a repeated header are
            // dropped.
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) {
                    final String headerName = entry.getKey();
                    final String headerValue = entry.getValue().get(0);
                    builder.headers.add(new NameValuePair(headerName, headerValue));
                }
            }

            // Any other code, including 201 or an error status, leaves inputStream null and
            // produces the empty body below.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            }

            if (inputStream != null){
                builder.body = readStream(inputStream);
            }else{
                // use empty body as placeholder
                builder.body = "";
            }

            return builder.build();
        } catch (Throwable tr) {
            MRGSLog.error(tr.getMessage(), tr);
            throw new IOException(tr.getMessage(), tr);
        } finally {
            // Runs on success and on failure, so the stream and the connection are released either
            // way; a failure while closing is only logged.
            try {
                StreamUtils.closeQuietly(inputStream);
                conn.disconnect();
            } catch (Exception e) {
                MRGSLog.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Lines are joined without separators and the result is trimmed, so "a\nb\n" becomes "ab".
     * Decoding uses the platform default charset. A read error is logged and thrown.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder buffer = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            Log.e("MRGService", e.getMessage(), e);
            throw e;
        } finally {
            StreamUtils.closeQuietly(reader);
            StreamUtils.closeQuietly(inputStream);
        }
        return buffer.toString().trim();
    }
}
