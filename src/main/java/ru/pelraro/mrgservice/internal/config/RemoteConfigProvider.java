/*
 * Holds the current remote config in memory and loads it lazily from RemoteConfigStore on the
 * first getConfig call. As a MRGSTransferManager.ResultListener it receives server replies.
 * sendConfigRequest only queues a POST to the config endpoint in ApiManager.sendingBuffer; when a
 * reply arrives, onSuccess turns its response map into a RemoteConfig, and setConfig stores it,
 * writes it encrypted to disk and notifies listeners. The provider's own monitor guards config and
 * the listener list, while the store object guards file writes.
 */
package ru.pelraro.mrgservice.internal.config;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.internal.ApiManager;
import ru.pelraro.mrgservice.internal.MRGSTransferManager;
import ru.pelraro.mrgservice.internal.SdkFiles;
import ru.pelraro.mrgservice.internal.api.ApiBody;
import ru.pelraro.mrgservice.internal.api.ApiSettings;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.Method;
import ru.pelraro.mrgservice.internal.api.RequestBodies;
import ru.pelraro.mrgservice.utils.MRGSJson;

public final class RemoteConfigProvider extends ConfigProvider implements MRGSTransferManager.ResultListener {
    public RemoteConfig config = null;
    /**
     * Supplies the saved config in getConfig and serves as the monitor that keeps persistConfig
     * writes from interleaving.
     */
    public final RemoteConfigStore lock = new RemoteConfigStore();

    /**
     * Guarded by this provider's monitor. setConfig iterates over a copy, so a listener can add
     * more listeners from inside its callback.
     */
    public final ArrayList<ConfigListener> listeners = new ArrayList<>();

    @Override
    @Nullable
    public RemoteConfig getConfig() {
        // The fast path skips the lock once a config is in memory. Otherwise the saved copy is
        // loaded under this provider's monitor; a null load leaves config null, so the next call
        // tries again.
        RemoteConfig res = config;
        if (res == null) {
            synchronized (this) {
                res = config;
                if (res == null) {
                    config = res = lock.load();
                }
            }
        }
        return res;
    }

    public void persistConfig() {
        // Reads the field once, so a concurrent setConfig cannot swap it between the null check
        // and the write. With no config nothing is written, and the existing file stays.
        RemoteConfig current = config;
        if (current == null)
            return;

        synchronized (lock) {
            // The JSON text is encrypted with MRGSUtils.encrypt using a key produced by a helper
            // call, then Base64-encoded and written as mrgs.remote_config.ini in the SDK folder.
            SdkFiles.write(
                    Base64.encodeToString(
                            MRGSUtils.encrypt(current.originalJson.getBytes(),
                                    com.facebook.appevents.suggestedevents.a.F(com.facebook.appevents.suggestedevents.a.j_3).getBytes()),
                            Base64.DEFAULT
                    ).getBytes(),
                    SdkFiles.folder() + "mrgs.remote_config.ini"
            );
        }
    }

    /**
     * Runs under this provider's monitor, so persisting and notifying follow the order in which
     * configs are set, and listeners run on the caller's thread while the lock is held. A null
     * config clears the in-memory value, writes nothing and notifies no one.
     */
    public synchronized void setConfig(RemoteConfig config) {
        this.config = config;
        this.persistConfig();

        if (this.config == null) {
            return;
        }

        List<ConfigListener> notifyList = new ArrayList<>(this.listeners);
        for (ConfigListener listener : notifyList) {
            listener.onConfigChanged(this.config);
        }
    }

    /**
     * Adds a listener of config changes; it gets the current config, the one kept from the last
     * run included, at once when there is one.
     */
    public void addConfigListener(ConfigListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        // Runs outside the lock, so if setConfig runs concurrently a new listener can receive the
        // same config twice: once from setConfig and once here.
        RemoteConfig current = getConfig();
        if (current != null) {
            listener.onConfigChanged(current);
        }
    }

    /**
     * Only builds a POST with an empty body and appends it to the shared buffer under that list's
     * monitor; nothing is sent from this method.
     */
    public void sendConfigRequest() {
        ApiSettings settings = ApiManager.apiSettings;
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
        String appId = settings.appId;
        // The {app_id} placeholder is replaced with ApiSettings.appId; a null appId makes replace
        // throw NullPointerException.
        builder.url("https://mrgs-api.my.games/api/{app_id}/config".replace("{app_id}", appId));
        ApiBody body = RequestBodies.EMPTY_BODY;
        builder.method(Method.POST, body);
        HttpRequest request = builder.build();

        // queued until the transfer manager is ready to send
        ArrayList<HttpRequest> sendingBuffer = ApiManager.sendingBuffer;
        synchronized (sendingBuffer) {
            sendingBuffer.add(request);
            MRGSLog.d("addToSendingBufferReadyObject: " + sendingBuffer.size());
        }
    }

    @Override
    public void onSuccess(String response, MRGSMap params) {
        MRGSMap json = MRGSJson.mapWithString(response);
        // A reply that does not parse, or has no action key, is dropped silently without reaching
        // onFailure.
        if (json == null || json.valueForKey("action") == null) {
            return;
        } else if (!json.containsKey("response")) {
            onFailure(null, "response is null", params);
            return;
        }

        // The cast assumes the response value is itself a map. A null or empty map is treated like
        // a missing one and ends in onFailure.
        MRGSMap responseMap = (MRGSMap) json.get("response");
        if (responseMap != null && !responseMap.isEmpty()) {
            try {
                // Goes through JSON text to build the org.json object that RemoteConfig expects.
                JSONObject obj = new JSONObject(responseMap.asJsonString());
                RemoteConfig config = new RemoteConfig(obj);

                this.setConfig(config);
                MRGSLog.vp("b update config, successful: " + config.originalJson);
            } catch (JSONException e) {
                // A parse error is only passed to onFailure, which logs it; the previous config
                // stays in place.
                this.onFailure(null, e.getMessage(), params);
            }

            return;
        }

        this.onFailure(null, "response is null", params);
    }

    @Override
    public void onFailure(MRGSMap item, String error, MRGSMap params) {
        MRGSLog.vp("b update config, failed: " + error);
    }
}
