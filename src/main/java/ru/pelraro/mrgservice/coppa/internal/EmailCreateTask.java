/*
 * Sends one email address to the email create endpoint as a form post and hands the returned
 * "response" object to EmailCreateCallbackWrapper. The wrapper turns it into an EmailToken on the
 * main thread. The request runs synchronously on whichever thread runs the task, and each failure
 * (encoding, HTTP status, empty body, JSON errors) becomes a single failure callback carrying the
 * message.
 */
package ru.pelraro.mrgservice.coppa.internal;

import android.text.TextUtils;

import org.json.JSONObject;

import java.net.URLEncoder;

import ru.pelraro.mrgservice.coppa.internal.api.ApiClientProvider;
import ru.pelraro.mrgservice.internal.api.HttpCall;
import ru.pelraro.mrgservice.internal.api.HttpClient;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.Method;

public final class EmailCreateTask implements Runnable {

    public final CoppaImpl owner;
    public final String email;
    public final ResultCallback callback;

    public EmailCreateTask(CoppaImpl owner, String email, ResultCallback callback) {
        this.owner = owner;
        this.email = email;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ApiClientProvider api = owner.api;
        EmailCreateCallbackWrapper callbackWrapper = new EmailCreateCallbackWrapper(callback);
        try {
            HttpClient client = api.getClient();
            HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
            String appId = api.appIdProvider.get();
            builder.url("https://api.service.example/api/{app_id}/email/create/".replace("{app_id}", appId));
            // Form body email=<value>, with the address URL-encoded as UTF-8, so "a+b" is sent as
            // "a%2Bb". A null email makes encode throw and ends in the failure callback.
            HttpRequest.RequestBody body = HttpRequest.RequestBody.create(MediaType.APPLICATION_FORM, "email=" + URLEncoder.encode(email, "UTF-8"));
            builder.method(Method.POST, body);
            HttpRequest request = builder.build();
            HttpResponse response = new HttpCall(client, request).execute();
            int code = response.code;
            // Codes 200 through 299 pass; any other code throws with the server's status message,
            // which the catch below passes on.
            if (!(code >= 200 && code < 300)) {
                String message = response.message;
                throw new IllegalArgumentException("Http request failed, code: " + code + " message: " + message);
            }
            String responseBody = response.body;
            if (TextUtils.isEmpty(responseBody)) {
                throw new IllegalArgumentException("Http body is empty");
            }
            JSONObject json = new JSONObject(responseBody);
            // Here the "response" value has to be a JSON object; an array there fails inside
            // getJSONObject.
            if (!json.has("response")) {
                throw new IllegalArgumentException("Response is null");
            }
            callbackWrapper.notifySuccess(json.getJSONObject("response"));
        } catch (Throwable e) {
            callbackWrapper.notifyFailure(new Exception(e.getMessage(), e));
        }
    }
}
