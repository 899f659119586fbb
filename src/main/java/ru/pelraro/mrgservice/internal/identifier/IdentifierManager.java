/*
 * Wraps the advertising identifier source that fits the platform and forwards every
 * IdentifierSource call to it. init picks the source from MRGSPlatform, stores it on the shared
 * instance and runs an IdentifierUpdateTask on AsyncExecutor to fetch the info in the background.
 * isAvailable and getId tolerate a missing source, but fetchInfo needs init to have run first.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSPlatform;
import ru.pelraro.mrgservice.internal.identifier.advertising.GoogleAdvertisingProvider;
import ru.pelraro.mrgservice.internal.identifier.advertising.HuaweiAdvertisingProvider;
import ru.pelraro.mrgservice.utils.AsyncExecutor;

public final class IdentifierManager implements IdentifierSource {
    public static IdentifierManager instance;

    public IdentifierSource source;

    /**
     * Returns the interface type, so callers cast back to IdentifierManager to read source.
     */
    public static IdentifierSource getInstance() {
        IdentifierManager res = instance;
        if (res == null) {
            synchronized (IdentifierManager.class) {
                res = instance;
                if (res == null)
                    instance = res = new IdentifierManager();
            }
        }
        return res;
    }

    public static void init(@NonNull MRGSPlatform platform) {
        MRGSLog.function();

        IdentifierManager identifierManager = (IdentifierManager) IdentifierManager.getInstance();
        IdentifierSource source;
        // The HUAWEI provider is created lazily with its own double-checked lock on its class, so
        // repeated init calls reuse one instance.
        if (platform == MRGSPlatform.HUAWEI) {
            source = HuaweiAdvertisingProvider.instance;
            if (source == null) {
                synchronized (HuaweiAdvertisingProvider.class) {
                    source = HuaweiAdvertisingProvider.instance;
                    if (source == null) {
                        HuaweiAdvertisingProvider provider = new HuaweiAdvertisingProvider();
                        source = provider;
                        HuaweiAdvertisingProvider.instance = provider;
                    }
                }
            }
        } else if (platform == MRGSPlatform.FACEBOOK_CLOUD) {
            // A new FacebookCloudIdentifier is created on each init call; it keeps no state beyond
            // its empty info.
            source = new FacebookCloudIdentifier();
        } else {
            // Every other platform value, an unrecognised one included, falls back to
            // GoogleAdvertisingProvider.
            source = GoogleAdvertisingProvider.getInstance();
        }

        // The source must be set before the task is queued, because the task calls fetchInfo, and
        // fetchInfo dereferences source.
        identifierManager.source = source;
        AsyncExecutor.execute(new IdentifierUpdateTask(identifierManager));
    }

    @NonNull
    @Override
    public IdentifierInfo fetchInfo(Context context) throws Exception, NoClassDefFoundError {
        // Throws NullPointerException before init has set a source. IdentifierUpdateTask and
        // OpenUdidManager.retrieveId both catch that.
        return source.fetchInfo(context);
    }

    @Override
    public boolean isAvailable() {
        return source != null && source.isAvailable();
    }

    @Nullable
    @Override
    public String getId() {
        return source != null ? source.getId() : null;
    }
}
