/*
 * Posts a list of tokens to the email check endpoint and reports the parsed response through
 * EmailCheckCallbackWrapper. The request runs synchronously on whichever thread runs the task.
 * Each failure along the way (building the JSON, a non-2xx code, an empty body, a missing
 * "response" field) is turned into one failure callback that keeps the message.
 */
package ru.pelraro.mrgservice.coppa.internal;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pelraro.mrgservice.coppa.internal.api.ApiClientProvider;
import ru.pelraro.mrgservice.internal.api.HttpCall;
import ru.pelraro.mrgservice.internal.api.HttpClient;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.Method;

public final class EmailCheckTask implements Runnable {

    public final CoppaImpl owner;
    /**
     * Raw list, read as strings while the body is built; a non-string element fails the cast and
     * ends in the failure callback.
     */
    public final List tokens;
    public final ResultCallback callback;


    public EmailCheckTask(CoppaImpl owner, List tokens, ResultCallback callback) {
        this.owner = owner;
        this.tokens = tokens;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ApiClientProvider api = owner.api;
        EmailCheckCallbackWrapper callbackWrapper = new EmailCheckCallbackWrapper(callback);
        try {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            for (String token : (List<String>) tokens) {
                array.put(token);
            }
            // The body has the form {"token": [t1, t2, ...]}; an empty list still sends an empty
            // array.
            json.putOpt("token", array);
            HttpClient client = api.getClient();
            HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
            String appId = api.appIdProvider.get();
            // The app id from setUp is substituted into the path on each run; a null id makes
            // replace throw, which ends in the failure callback.
            builder.url("https://api.service.example/api/{app_id}/email/check/".replace("{app_id}", appId));
            HttpRequest.RequestBody body = HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, json.toString());
            builder.method(Method.POST, body);
            HttpRequest request = builder.build();
            HttpResponse response = new HttpCall(client, request).execute();
            int code = response.code;
            // Codes 200 through 299 pass. A 500, for example, throws with the server's status
            // message, while a 200 with an empty body fails at the next check.
            if (!(code >= 200 && code < 300)) {
                String message = response.message;
                throw new IllegalArgumentException("Http request failed, code: " + code + " message: " + message);
            }
            String responseBody = response.body;
            if (TextUtils.isEmpty(responseBody)) {
                throw new IllegalArgumentException("Http body is empty");
            }
            JSONObject responseJson = new JSONObject(responseBody);
            // The body has to be a JSON object with a "response" key holding an array. Checking
            // has first gives a clearer message for a missing key, while a non-array value still
            // fails inside getJSONArray.
            if (!responseJson.has("response")) {
                throw new IllegalArgumentException("Response is null");
            }
            callbackWrapper.notifySuccess(responseJson.getJSONArray("response"));
        } catch (Throwable e) {
            // Wrapping keeps the original as the cause, though notifyFailure passes on only the
            // message, in MRGSError code 4.
            callbackWrapper.notifyFailure(new Exception(e.getMessage(), e));
        }
    }
}
