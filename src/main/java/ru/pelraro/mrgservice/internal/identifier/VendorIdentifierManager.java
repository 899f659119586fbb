/*
 * Picks one vendor-scoped identifier source for the running platform and exposes it through
 * IdentifierSource, so callers use a single object on every platform. initForPlatform gets the
 * manager singleton and chooses a provider. On ANDROID or HUAWEI it uses that platform's provider
 * singleton, created lazily under a class lock; on any other platform it uses a new
 * FacebookCloudIdentifier. It stores the choice in provider and queues a
 * VendorIdentifierUpdateTask for the manager on AsyncExecutor. fetchInfo, isAvailable and getId
 * all forward to that stored provider.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSPlatform;
import ru.pelraro.mrgservice.internal.identifier.vendor.GoogleVendorProvider;
import ru.pelraro.mrgservice.internal.identifier.vendor.HuaweiVendorProvider;
import ru.pelraro.mrgservice.utils.AsyncExecutor;

public final class VendorIdentifierManager implements IdentifierSource {

    /**
     * Written by initForPlatform, and each later call replaces it, so readers see whichever
     * platform was initialized last; isAvailable and getId report false or null while it is still
     * null.
     */
    public IdentifierSource provider;

    public static VendorIdentifierManager instance;
    public VendorIdentifierManager() {
    }

    /**
     * Lazy creation with double-checked locking: the unlocked read skips the lock once an instance
     * exists, and the second read inside the lock stops two racing threads from each creating one.
     */
    public static IdentifierSource getInstance() {
        VendorIdentifierManager result = instance;
        if (result == null) {
            synchronized (VendorIdentifierManager.class) {
                result = instance;
                if (result == null) {
                    instance = result = new VendorIdentifierManager();
                }
            }
        }
        return result;
    }

    public static void initForPlatform(MRGSPlatform platform) {
        MRGSLog.function();

        // getInstance is typed as the interface, so the cast recovers the manager in order to set
        // its provider field.
        VendorIdentifierManager manager = (VendorIdentifierManager)VendorIdentifierManager.getInstance();

        IdentifierSource vendorProvider;
        if (platform == MRGSPlatform.ANDROID) {
            vendorProvider = GoogleVendorProvider.instance;
            if (vendorProvider == null) {
                synchronized (GoogleVendorProvider.class) {
                    vendorProvider = GoogleVendorProvider.instance;
                    if (vendorProvider == null) {
                        GoogleVendorProvider created = new GoogleVendorProvider();
                        vendorProvider = created;
                        GoogleVendorProvider.instance = created;
                    }
                }
            }
        } else if (platform == MRGSPlatform.HUAWEI) {
            vendorProvider = HuaweiVendorProvider.instance;
            if (vendorProvider == null) {
                synchronized (HuaweiVendorProvider.class) {
                    vendorProvider = HuaweiVendorProvider.instance;
                    if (vendorProvider == null) {
                        HuaweiVendorProvider created = new HuaweiVendorProvider();
                        vendorProvider = created;
                        HuaweiVendorProvider.instance = created;
                    }
                }
            }
        } else {
            // Any platform other than ANDROID and HUAWEI gets a new FacebookCloudIdentifier on
            // every call rather than a shared instance.
            vendorProvider = new FacebookCloudIdentifier();
        }

        manager.provider = vendorProvider;
        // The provider is assigned before the task is queued; the task receives the manager
        // itself, not the chosen provider.
        AsyncExecutor.execute(new VendorIdentifierUpdateTask(manager));
    }

    @Override
    public IdentifierSource.IdentifierInfo fetchInfo(Context context) throws Exception, NoClassDefFoundError {
        // Delegates to the provider set by initForPlatform, so that call has to have run first.
        return this.provider.fetchInfo(context);
    }

    @Override
    public boolean isAvailable() {
        // Read once into a local, so the null check and the call use the same provider even if
        // initForPlatform swaps it concurrently.
        IdentifierSource provider = this.provider;
        if (provider != null) {
            return provider.isAvailable();
        }
        return false;
    }

    @Nullable
    @Override
    public String getId() {
        IdentifierSource provider = this.provider;
        if (provider != null) {
            return provider.getId();
        }
        return null;
    }
}
