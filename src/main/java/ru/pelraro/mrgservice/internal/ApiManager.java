package ru.pelraro.mrgservice.internal;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.internal.api.ApiSettings;
import ru.pelraro.mrgservice.internal.api.DefaultInterceptor;
import ru.pelraro.mrgservice.internal.api.HttpCall;
import ru.pelraro.mrgservice.internal.api.HttpClient;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.MRGServiceApi;
import ru.pelraro.mrgservice.internal.api.RequestStore;
import ru.pelraro.mrgservice.internal.api.RetryInterceptor;
import ru.pelraro.mrgservice.internal.utils.RequestParams;

/**
 * The send queue of the SDK's API requests. One thread sends them in order through the HTTP
 * stack and hands each reply, with the request's params, to the listener. Persistent requests are
 * kept by RequestStore while queued, so those left unsent are sent at the next start; one that
 * meets a network error stays first in the queue and is tried again after RETRY_PAUSE_MS.
 */
public final class ApiManager {
    public static final ArrayList<HttpRequest> sendingBuffer = new ArrayList<>();
    public static final RequestStore store = new RequestStore();
    public static final HttpClient client = new HttpClient(new HttpClient.Builder()
            .addInterceptor(new RetryInterceptor())
            .addInterceptor(new DefaultInterceptor()));
    public static final long RETRY_PAUSE_MS = 5000;

    public static volatile MRGServiceApi api;
    public static volatile ApiSettings apiSettings;
    public static volatile MRGSTransferManager.ResultListener listener;
    public static Thread sender;
    public static boolean restored;

    private ApiManager() {
    }

    /**
     * Sets the app and the reply listener, then starts sending, the requests kept from the last
     * run first. Later calls only change the app and listener.
     */
    public static synchronized void start(String appId, MRGSTransferManager.ResultListener listener) {
        api = new MRGServiceApi(appId);
        apiSettings = api;
        ApiManager.listener = listener;
        if (sender != null) {
            return;
        }
        restore();
        sender = new Thread(ApiManager::run, "MRGSApiManager");
        sender.setDaemon(true);
        sender.start();
    }

    /**
     * Puts the requests kept from the last run at the head of the queue, once per process and
     * before anything new is queued, so that saving the queue doesn't lose them.
     */
    public static void restore() {
        synchronized (sendingBuffer) {
            if (!restored) {
                restored = true;
                sendingBuffer.addAll(0, store.loadRequests());
            }
        }
    }

    public static void send(HttpRequest request) {
        restore();
        synchronized (sendingBuffer) {
            sendingBuffer.add(request);
            if (request.persistent) {
                saveRequests();
            }
            sendingBuffer.notifyAll();
        }
    }

    /**
     * Writes the persistent requests of the queue to the store.
     */
    public static void saveRequests() {
        synchronized (sendingBuffer) {
            ArrayList<HttpRequest> persistent = new ArrayList<>();
            for (HttpRequest request : sendingBuffer) {
                if (request.persistent) {
                    persistent.add(request);
                }
            }
            try {
                store.saveRequests(persistent);
            } catch (IOException e) {
                MRGSLog.error("ApiManager could not keep its requests", e);
            }
        }
    }

    private static void run() {
        while (true) {
            try {
                HttpRequest request;
                synchronized (sendingBuffer) {
                    // RemoteConfigProvider adds to the buffer without notifying, so the wait is
                    // bounded.
                    while (sendingBuffer.isEmpty()) {
                        sendingBuffer.wait(1000);
                    }
                    request = sendingBuffer.get(0);
                }
                if (!deliver(request)) {
                    Thread.sleep(RETRY_PAUSE_MS);
                }
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                MRGSLog.error("ApiManager: " + e, e);
            }
        }
    }

    /**
     * Sends the request and hands on the reply. False when a persistent request could not reach
     * the server and stays queued.
     */
    public static boolean deliver(HttpRequest request) {
        MRGSMap params = (MRGSMap) RequestParams.buildParams(request).get("params");
        HttpResponse response = null;
        String error;
        try {
            response = new HttpCall(client, request).execute();
            error = response.code == 200 ? null : "code: " + response.code + " message: " + response.message;
        } catch (IOException e) {
            if (request.persistent) {
                MRGSLog.vp("ApiManager will send again: " + request.url + ", cause: " + e);
                return false;
            }
            error = String.valueOf(e.getMessage());
        }
        synchronized (sendingBuffer) {
            sendingBuffer.remove(request);
            if (request.persistent) {
                saveRequests();
            }
        }
        MRGSTransferManager.ResultListener listener = ApiManager.listener;
        if (listener == null) {
            MRGSLog.error("ApiManager: no listener for the reply to " + request.url);
        } else if (error == null) {
            listener.onSuccess(response.body, params);
        } else {
            listener.onFailure(null, error, params);
        }
        return true;
    }
}
