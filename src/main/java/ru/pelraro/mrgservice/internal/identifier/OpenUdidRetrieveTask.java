/*
 * Resolves the openUdid through a fixed order of fallbacks: the in-memory value, the preference
 * cache, the advertising id, the vendor id, and finally a stored or newly generated device id.
 * Each path notifies the consumer once and returns. An accepted advertising or vendor id is saved
 * to the cache, and ids listed in IdentifierSource.invalidIds are skipped at each stage. When
 * either identifier manager has no provider, the consumer receives null.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSPlatform;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.utils.PrefsStorage;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class OpenUdidRetrieveTask implements Runnable {

    public final Context context;
    public final Consumer<String> consumer;
    public final boolean async;
    public final OpenUdidManager manager;

    public OpenUdidRetrieveTask(OpenUdidManager manager, Consumer<String> consumer, boolean async, Context context) {
        this.manager = manager;
        this.consumer = consumer;
        this.async = async;
        this.context = context;
    }


    @Override
    public void run() {
        // A value already found in this process is reused without touching storage or any
        // provider.
        if (manager.openUdid != null) {
            manager.notifyConsumer(consumer, manager.openUdid, async);
            return;
        }

        OpenUdidCache cache = manager.cache;
        // Opens the same preference file and key that OpenUdidCache writes.
        PrefsStorage preferences = (PrefsStorage) PrefsStorage.open("open_udid_cache");
        String fromCache = preferences.getString("openUdid", null);

        // prefs backward support
        if (fromCache == null) {
            // A value found under the alternate key is copied to the openUdid key, so the next run
            // finds it there.
            fromCache = preferences.getString("", null);
            if (fromCache != null)
                cache.save(fromCache);
        }

        // restore the cached value unless it is a known placeholder
        if (fromCache != null && !IdentifierSource.invalidIds.contains(fromCache)) {
            manager.openUdid = fromCache;
            MRGSLog.vp("f" + "#retrieveOpenUDID, was restored from storage: " + manager.openUdid);
            manager.notifyConsumer(consumer, manager.openUdid, async);
            return;
        }

        // Both managers need a provider, set when they are initialised, before any lookup.
        // Otherwise null is delivered and openUdid stays unset, so a later run can try again.
        if (((IdentifierManager) IdentifierManager.getInstance()).source == null
                || ((VendorIdentifierManager) VendorIdentifierManager.getInstance()).provider == null) {
            MRGSLog.error("f" + "#retrieveOpenUDID, return null, because MRGService wasn't initialized");
            manager.notifyConsumer(consumer, null, async);
            return;
        }

        // retrieveId can block through up to 18 s of retry sleeps, so this task must run off the
        // main thread. An empty result or a placeholder id falls through to the vendor id.
        String advIdentifier = manager.retrieveId(context, IdentifierManager.getInstance(), 0);
        if (!TextUtils.isEmpty(advIdentifier) && !IdentifierSource.invalidIds.contains(advIdentifier)) {
            manager.openUdid = advIdentifier;
            MRGSLog.vp("f" + "#retrieveOpenUDID, was set from advertising id: " + manager.openUdid);
            manager.cache.save(manager.openUdid);
            manager.notifyConsumer(consumer, manager.openUdid, async);
            return;
        }

        // fall back to the vendor id
        String vendorId = manager.retrieveId(context, VendorIdentifierManager.getInstance(), 0);
        if (!TextUtils.isEmpty(vendorId) && !IdentifierSource.invalidIds.contains(vendorId)) {
            manager.openUdid = vendorId;
            MRGSLog.vp("f" + "#retrieveOpenUDID, was set from vendor id: " + manager.openUdid);
            manager.cache.save(manager.openUdid);
            manager.notifyConsumer(consumer, manager.openUdid, async);
            return;
        }

        String deviceId;
        // FACEBOOK_CLOUD keeps its own random UUID under the fbid preference; it is created on
        // first need and reused afterwards.
        if (manager.platform == MRGSPlatform.FACEBOOK_CLOUD) {
            deviceId = MRGSUtils.getString("fbid", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                MRGSUtils.putString("fbid", deviceId);
            }
        } else {
            // load or generate the device based id and save it for further use
            deviceId = manager.loadOrCreateUdid(context);
        }
        // A device id is kept in memory only and not saved to the openUdid cache, so the next
        // process start repeats the advertising and vendor lookups before reaching this fallback.
        manager.openUdid = deviceId;

        MRGSLog.vp("f" + "#retrieveOpenUDID, was set from device id: " + manager.openUdid);
        manager.notifyConsumer(consumer, manager.openUdid, async);
    }
}
