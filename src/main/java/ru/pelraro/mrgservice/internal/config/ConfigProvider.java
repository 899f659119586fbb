/*
 * Lazily creates one shared RemoteConfigProvider with double-checked locking on the class; the
 * volatile field lets other threads see the published instance. getConfig may return null while no
 * config is known.
 */
package ru.pelraro.mrgservice.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ConfigProvider {
    public interface ConfigListener {
        void onConfigChanged(@NonNull RemoteConfig config);
    }

    public static volatile RemoteConfigProvider instance;

    public static ConfigProvider getInstance() {
        RemoteConfigProvider res = instance;

        if (res == null) {
            synchronized (ConfigProvider.class) {
                res = instance;

                if (res == null)
                    instance = res = new RemoteConfigProvider();
            }
        }
        return res;
    }

    @Nullable public abstract RemoteConfig getConfig();

}
