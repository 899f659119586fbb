/*
 * Turns an HttpRequest into a nested map under "params". That map has a "GET" map with the action
 * taken from the URL path plus each query parameter, and a "POST" map built from a JSON body. The
 * public buildParams calls the private overload, which calls extractAction, buildQueryParams and
 * buildBodyParams; these share no state. A null body, a non-JSON body or any exception while
 * reading the body gives an empty POST map instead of an error.
 */
package ru.pelraro.mrgservice.internal.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Arrays;

import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.internal.api.ApiBody;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.utils.MRGSJson;
import ru.pelraro.mrgservice.utils.StreamUtils;

public final class RequestParams {

    @NonNull
    public static MRGSMap buildParams(@NonNull HttpRequest request) {
        return new MRGSMap("params", buildParams(request.url, request.body));
    }

    @NonNull
    private static MRGSMap buildParams(@NonNull final URL url, @Nullable final HttpRequest.RequestBody requestBody) {
        final MRGSMap params = new MRGSMap();
        params.put("action", extractAction(url));
        params.putAll(buildQueryParams(url));
        MRGSMap result = new MRGSMap();
        result.put("GET", params);
        MRGSMap postParams = buildBodyParams(url, requestBody);
        result.put("POST", postParams);
        return result;
    }

    // Joins the path segments after the third one with "_".
    public static String extractAction(@NonNull final URL url) {
        final String path = url.getPath();
        // Example: the path "/api/123/event/metrics/add/" splits into "", "api", "123", "event",
        // "metrics", "add", because split drops trailing empty strings, so the action is
        // "event_metrics_add".
        final String[] pathArray = path.split("/");
        // The leading "/" makes index 0 empty, so a path with at most two segments gives no
        // action.
        if (pathArray.length <= 3) {
            return "";
        }
        final String[] actionPart = Arrays.copyOfRange(pathArray, 3, pathArray.length);
        final int length = actionPart.length;
        if (length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(actionPart[0]);
        for (int i = 1; i < length; i++) {
            builder.append("_").append(actionPart[i]);
        }

        return builder.toString();
    }

    @NonNull
    private static MRGSMap buildBodyParams(@NonNull URL url, @Nullable HttpRequest.RequestBody requestBody) {
        if (requestBody == null) return new MRGSMap();
        final MediaType mediaType = ((ApiBody) requestBody).mediaType;
        // Only JSON bodies are parsed; any other media type gives an empty POST map.
        if (mediaType != MediaType.APPLICATION_JSON) return new MRGSMap();

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The body is written into memory and read back as UTF-8 text so it can be parsed.
            requestBody.writeTo(out);
            final String body = out.toString("utf-8");
            if (TextUtils.isEmpty(body)) {
                return new MRGSMap();
            } else if (body.startsWith("{")) {
                return MRGSJson.mapWithString(body);
            } else if (body.startsWith("[")) {
                final String action = extractAction(url);
                final MRGSList list = MRGSJson.listWithString(body);
                if ("event_metrics_add".equals(action)) {
                    return new MRGSMap("metrics", list);
                }
            }
        } catch (Exception ignored) {
            StreamUtils.closeQuietly(out);
        }

        return new MRGSMap();
    }

    @NonNull
    private static MRGSMap buildQueryParams(@NonNull URL url) {
        final MRGSMap params = new MRGSMap();
        final String query = url.getQuery();
        if (!TextUtils.isEmpty(query)) {
            // The raw query from getQuery is split without URL-decoding, so encoded characters are
            // stored as they appear; for example "a=1&b=x=y&c" gives a to "1", b to "x=y" and c to
            // "".
            for (String param : query.split("&")) {
                // The value is all the text after the first "="; a bare key gets an empty value.
                String[] pair = param.split("=", 2);
                String key = pair[0];
                String value = pair.length < 2 ? "" : pair[1];
                params.put(key, value);
            }
        }
        return params;
    }
}
