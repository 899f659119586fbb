/*
 * Wraps the Google Play services advertising ID behind IdentifierSource and caches the first
 * lookup for the lifetime of the provider. fetchInfo does the blocking AdvertisingIdClient lookup
 * under double-checked locking on the provider, so concurrent callers wait for one lookup and then
 * share its result. isAvailable and getId only read the cache and never trigger a lookup. They
 * therefore report false or null until fetchInfo has returned once.
 */
package ru.pelraro.mrgservice.internal.identifier.advertising;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.identifier.IdentifierSource;

public final class GoogleAdvertisingProvider implements IdentifierSource {

    /**
     * Written only inside the synchronized block of fetchInfo; volatile so the unlocked readers
     * see a fully built info. It stays null if a lookup throws, so the next fetchInfo retries.
     */
    public volatile GoogleAdvertisingInfo cachedInfo = null;

    public GoogleAdvertisingProvider() {}

    public static volatile GoogleAdvertisingProvider instance;

    public static IdentifierSource getInstance() {
        GoogleAdvertisingProvider result = instance;
        if (result == null) {
            synchronized (GoogleAdvertisingProvider.class) {
                result = instance;
                if (result == null) {
                    instance = result = new GoogleAdvertisingProvider();
                }
            }
        }

        return result;
    }

    @Override
    public boolean isAvailable() {
        // True only after a fetch that returned a non-null ID; a null ID is still cached, which
        // keeps this false without a further lookup.
        return this.cachedInfo != null && this.cachedInfo.advertisingId != null;
    }

    @Nullable
    @Override
    public String getId() {
        GoogleAdvertisingInfo info = this.cachedInfo;
        return info != null ? info.advertisingId : null;
    }

    @Override
    public IdentifierSource.IdentifierInfo fetchInfo(Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();

        GoogleAdvertisingInfo cachedInfo = this.cachedInfo;
        if (cachedInfo == null) {
            synchronized (this) {
                cachedInfo = this.cachedInfo;
                if (cachedInfo == null) {
                    // Blocking Play services call; any exception it throws propagates to the
                    // caller and leaves the cache empty.
                    AdvertisingIdClient.Info rawInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    this.cachedInfo = cachedInfo = new GoogleAdvertisingInfo(rawInfo);
                }
            }
        }

        return cachedInfo;

    }


    /**
     * Immutable snapshot of one lookup: the ID and the limit-ad-tracking flag are captured once at
     * construction and not refreshed by this class.
     */
    public static final class GoogleAdvertisingInfo implements IdentifierSource.IdentifierInfo {

        public final String advertisingId;
        public final boolean limitAdTrackingEnabled;

        public GoogleAdvertisingInfo(AdvertisingIdClient.Info rawInfo) {
            this.advertisingId = rawInfo.getId();
            this.limitAdTrackingEnabled = rawInfo.isLimitAdTrackingEnabled();
        }

        @NonNull
        @Override
        public String toString() {

            return "GoogleAdvertising.Info{" +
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
