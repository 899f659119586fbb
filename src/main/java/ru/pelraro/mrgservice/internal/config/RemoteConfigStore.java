package ru.pelraro.mrgservice.internal.config;

import android.util.Base64;

import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.internal.SdkFiles;

/**
 * Loads the remote config that RemoteConfigProvider persisted; RemoteConfigProvider's instance of it
 * is also the lock of that file.
 */
public final class RemoteConfigStore {

    /**
     * The remote config that RemoteConfigProvider.persistConfig wrote, or null when there is none
     * or it can't be read.
     */
    public RemoteConfig load() {
        synchronized (this) {
            byte[] data = SdkFiles.read(SdkFiles.folder() + "mrgs.remote_config.ini");
            if (data == null) {
                return null;
            }
            try {
                byte[] json = MRGSUtils.decrypt(Base64.decode(data, Base64.DEFAULT),
                        com.facebook.appevents.suggestedevents.a.F(com.facebook.appevents.suggestedevents.a.j_3).getBytes());
                return json == null ? null : new RemoteConfig(new JSONObject(new String(json, "UTF-8")));
            } catch (Exception e) {
                MRGSLog.error("RemoteConfig load failed", e);
                return null;
            }
        }
    }
}
