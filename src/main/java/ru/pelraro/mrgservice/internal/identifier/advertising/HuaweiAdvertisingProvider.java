/*
 * Caches the HMS advertising ID behind IdentifierSource. fetchInfo calls the HMS
 * AdvertisingIdClient under double-checked locking on the provider. It stores the answer as an
 * immutable HuaweiAdvertisingInfo. isAvailable and getId only read that cache. No accessor in this
 * class assigns the static instance field.
 */
package ru.pelraro.mrgservice.internal.identifier.advertising;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.identifier.IdentifierSource;

public final class HuaweiAdvertisingProvider implements IdentifierSource {

    public volatile HuaweiAdvertisingInfo cachedInfo = null;

    public HuaweiAdvertisingProvider() {}

    public static volatile HuaweiAdvertisingProvider instance;

    @Override
    public boolean isAvailable() {
        // True only once a fetch has cached info whose ID is non-null.
        return this.cachedInfo != null && this.cachedInfo.advertisingId != null;
    }

    @Nullable
    @Override
    public String getId() {
        HuaweiAdvertisingInfo info = this.cachedInfo;
        return info != null ? info.advertisingId : null;
    }

    @Override
    public IdentifierSource.IdentifierInfo fetchInfo(Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();

        // Unlocked fast path; after the first successful lookup no caller takes the lock again.
        HuaweiAdvertisingInfo cachedInfo = this.cachedInfo;
        if (cachedInfo == null) {
            synchronized (this) {
                cachedInfo = this.cachedInfo;
                if (cachedInfo == null) {
                    // Any exception here leaves cachedInfo null, so the next fetchInfo call tries
                    // the lookup again; a null ID, by contrast, is cached and never retried.
                    AdvertisingIdClient.Info rawInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    this.cachedInfo = cachedInfo = new HuaweiAdvertisingInfo(rawInfo);
                }
            }
        }

        return cachedInfo;

    }


    public static final class HuaweiAdvertisingInfo implements IdentifierSource.IdentifierInfo {

        public final String advertisingId;
        public final boolean limitAdTrackingEnabled;

        /**
         * Copies both values out of the HMS result once; later changes on the device are not
         * reflected.
         */
        public HuaweiAdvertisingInfo(AdvertisingIdClient.Info rawInfo) {
            this.advertisingId = rawInfo.getId();
            this.limitAdTrackingEnabled = rawInfo.isLimitAdTrackingEnabled();
        }

        @NonNull
        @Override
        public String toString() {

            return "HuaweiAdvertising.Info{" +
                    "advertisingId='" + this.advertisingId + '\'' +
                    ", isLimitAdTrackingEnabled=" + this.limitAdTrackingEnabled +
                    '}';
        }

        @Nullable
        @Override
        public String getId() {
            return this.advertisingId;
        }
    }
}
