/*
 * Sends one event as an HTTP POST in the background and reports whether it succeeded. run builds
 * the URL from the event's query map, copies its post and header maps into the request, and counts
 * only a 200 response as success. The outcome is always passed to the callback on the main thread,
 * including when the device is unreachable or the request throws.
 */
package ru.pelraro.mrgservice.gdpr.internal.statistics;

import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.internal.MRGSRestClient;
import ru.pelraro.mrgservice.gdpr.internal.statistics.events.Event;
import ru.pelraro.mrgservice.utils.AsyncExecutor;
import ru.pelraro.mrgservice.utils.NameValuePair;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class EventSender implements Runnable {

    public final Event event;
    public final Consumer callback;

    public EventSender(Event event, Consumer callback) {
        this.event = event;
        this.callback = callback;
    }

    @Override
    public final void run() {
        boolean success = false;
        // With no reachability the request is skipped and false is reported.
        if (MRGSDevice.getInstance().getReachability() > 0) {
            try {
                String params = MRGSUtils.toQueryString(event.getParams, null);
                String url = "https://service.example/pub/gdpr.php?" + params;
                MRGSRestClient client = new MRGSRestClient(url);

                // Keys and values are cast to String, so a non-string entry throws
                // ClassCastException, which the catch below turns into a false result.
                for (Map.Entry<Object, Object> entry : event.postParams.entrySet()) {
                    client.formParams.add(new NameValuePair((String) entry.getKey(), (String) entry.getValue()));
                }

                for (Map.Entry<Object, Object> entry : event.headerParams.entrySet()) {
                    client.addHeader((String) entry.getKey(), (String) entry.getValue());
                }

                client.sendRequest(MRGSRestClient.RequestMethod.POST);
                // Any other status, for example 201 or 500, counts as failure.
                success = client.responseCode == HttpURLConnection.HTTP_OK;
            } catch (Throwable e) {
                Log.e("MRGSGDPR.EventSender", "Could not send event, cause: " + e);
            }
        }
        AsyncExecutor.executeOnMainThread(new CallbackRunnable(callback, success));
    }
}
