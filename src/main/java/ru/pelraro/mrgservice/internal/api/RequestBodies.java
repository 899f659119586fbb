/*
 * Converts HttpRequest to and from JSON for storage and supplies a shared empty body and a fixed
 * timeout value. toJson writes the URL, enum ordinals, the persistent flag and a Base64 copy of
 * the body, and fromJson rebuilds the request through RequestBuilder, so its validation applies on
 * load. Headers are not written, so a restored request starts with no headers.
 */
package ru.pelraro.mrgservice.internal.api;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBodies {
    /**
     * Zero-length body with a null media type, so ConnectionInterceptor uses the request's media
     * type when it is posted.
     */
    public static final ApiBody EMPTY_BODY = (ApiBody) HttpRequest.RequestBody.create(null, new byte[0]);

    /**
     * Always converts 30 seconds, returning 30000; message only appears in the exception text.
     */
    public static int toTimeoutMillis(String message) {
        TimeUnit unit = TimeUnit.SECONDS;
        if (unit == null) {
            throw new NullPointerException("unit == null");
        } else {
            long millis = unit.toMillis(30);
            if (millis > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(message + " too large.");
            } else if (millis == 0) {
                throw new IllegalArgumentException(message + " too small.");
            } else {
                return (int) millis;
            }
        }
    }

    public static HttpRequest fromJson(JSONObject json) throws MalformedURLException {
        URL url = new URL(json.optString("url"));
        // The integers are enum ordinals as written by toJson, so reordering the Method or
        // MediaType constants would change what stored requests decode to.
        Method method = Method.values()[json.optInt("method", -1)];
        MediaType mediaType = MediaType.values()[json.optInt("media_type", -1)];
        boolean persistent = json.optBoolean("persistent", false);
        // The string "-1" stands for no body; toJson simply leaves out the "body" key when the
        // body is null.
        String body = json.optString("body", "-1");
        HttpRequest.RequestBody requestBody = body.equals("-1") ? null : HttpRequest.RequestBody.create(mediaType, Base64.decode(body, Base64.DEFAULT));
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
        builder.url = url;
        builder.mediaType = mediaType;
        // Passes through method() validation, so a stored GET that carries a body throws here.
        builder.method(method, requestBody);
        builder.persistent = persistent;
        return builder.build();
    }

    public static JSONObject toJson(HttpRequest request) throws JSONException, IOException {
        JSONObject json = new JSONObject();
        json.put("url", request.url.toString());
        json.put("media_type", request.mediaType.ordinal());
        json.put("method", request.method.ordinal());
        json.put("persistent", request.persistent);
        if (request.body != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The body is written into memory and Base64-encoded, so the JSON holds the exact
            // bytes ConnectionInterceptor would send.
            request.body.writeTo(stream);
            json.put("body", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
        }
        return json;
    }
}
