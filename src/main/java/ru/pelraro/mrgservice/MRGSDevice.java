package ru.pelraro.mrgservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.util.Locale;

import ru.pelraro.mrgservice.gdpr.internal.CountryLoader;
import ru.pelraro.mrgservice.internal.MRGSTransferManager;
import ru.pelraro.mrgservice.internal.identifier.IdentifierManager;
import ru.pelraro.mrgservice.internal.identifier.OpenUdidManager;
import ru.pelraro.mrgservice.internal.identifier.OpenUdidRetrieveTask;
import ru.pelraro.mrgservice.utils.optional.BiConsumer;

/**
 * Facts about the device: its ids, model, system, locale, memory, network and location by IP.
 */
public final class MRGSDevice {
    private static final MRGSDevice INSTANCE = new MRGSDevice();

    public interface CallbackOpenUDID {
        void result(String openUDID);
    }

    private MRGSDevice() {
    }

    public static MRGSDevice getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the device's OpenUDID to the callback on the id thread: the kept one, else the
     * advertising id, the vendor id or the Android id, kept from then on. The transfer queue's
     * thread gets it at once, so its send loop goes on only once the item is handled.
     */
    public void getOpenUDID(@NonNull CallbackOpenUDID callback) {
        OpenUdidManager manager = OpenUdidManager.getInstance();
        OpenUdidRetrieveTask task = new OpenUdidRetrieveTask(manager, callback::result, false, MRGService.getAppContext());
        if (Thread.currentThread() == MRGSTransferManager.thread) {
            task.run();
        } else {
            manager.executor.execute(task);
        }
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(MRGService.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getPlatform() {
        return "Android";
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public long getHwMemoryMax() {
        return Runtime.getRuntime().maxMemory();
    }

    public long getHwMemoryUse() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    /**
     * 0 without a connected network, 1 on Wi-Fi, 2 on any other network.
     */
    public int getReachability() {
        ConnectivityManager manager = (ConnectivityManager) MRGService.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public boolean isAdvertisingIdSet() {
        return IdentifierManager.getInstance().isAvailable();
    }

    public String getAdvertisingId() {
        return IdentifierManager.getInstance().getId();
    }

    /**
     * Asks the server for the country of the device's address; the callback gets the info, or an
     * error when the server could not tell.
     */
    public void getGeoIpInfo(@NonNull BiConsumer<MRGSGeoIpInfo, MRGSError> callback) {
        CountryLoader.fetchCountry(country -> {
            if (country != null && country.country != null) {
                callback.accept(new MRGSGeoIpInfo(country.country, country.region), null);
            } else {
                callback.accept(null, new MRGSError(1, "The country could not be fetched"));
            }
        });
    }
}
