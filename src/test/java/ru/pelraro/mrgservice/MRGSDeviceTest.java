/*
 * Tests two device services on a freshly reset SDK. The first is the geo-IP lookup, which answers
 * through a callback delivered on the main looper. The second is the choice of open UDID among a
 * cached value, the advertising ID, the vendor ID and ANDROID_ID. geoIp drains the main looper
 * while it waits for the callback. freshUdid drops the OpenUdidManager singleton so that each read
 * chooses again from the providers and the open_udid_cache preferences.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.mrgservice.gdpr.internal.CountryLoader;
import ru.pelraro.mrgservice.internal.identifier.IdentifierManager;
import ru.pelraro.mrgservice.internal.identifier.VendorIdentifierManager;
import ru.pelraro.mrgservice.internal.identifier.OpenUdidManager;
import ru.pelraro.mrgservice.internal.identifier.advertising.GoogleAdvertisingProvider;
import ru.pelraro.mrgservice.internal.identifier.vendor.GoogleVendorProvider;
import ru.pelraro.mrgservice.utils.PrefsStorage;

@RunWith(RobolectricTestRunner.class)
public class MRGSDeviceTest {

    @Before
    public void setUp() throws InterruptedException {
        MRGServiceTest.newProcess();
    }

    /**
     * Returns the country on success or the error object otherwise. It waits up to 500 rounds of
     * 20 ms, about 10 s, and idles the main looper each round because the callback is delivered
     * there.
     */
    private static Object geoIp() throws InterruptedException {
        List<Object> got = new CopyOnWriteArrayList<>();
        MRGSDevice.getInstance().getGeoIpInfo((info, error) -> got.add(info != null ? info.getCountry() : error));
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If no answer came in time, the list is empty and get(0) throws, failing the test.
        return got.get(0);
    }

    @Test
    public void geoIpInfoHandsOnTheServersCountryOrAnError() throws Exception {
        // the server's table puts loopback in RU
        assertEquals("RU", geoIp());

        // With the cached country cleared the lookup has to go out again, and with no active
        // network it must end in an MRGSError.
        CountryLoader.INSTANCE.country = null;
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertTrue(geoIp() instanceof MRGSError);
    }

    private static String freshUdid() throws InterruptedException {
        // Dropping the manager forces a new choice. The open_udid_cache preferences survive, so an
        // ID cached earlier is reused.
        OpenUdidManager.instance = null;
        return MRGServiceTest.openUdid();
    }

    @Test
    public void openUdidComesFromTheCacheThenTheAdvertisingThenTheVendorThenTheAndroidId() throws Exception {
        // ANDROID_ID is the last fallback, used only when both providers have nothing.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        IdentifierManager.init(MRGSPlatform.ANDROID);
        VendorIdentifierManager.initForPlatform(MRGSPlatform.ANDROID);
        GoogleAdvertisingProvider advertising = (GoogleAdvertisingProvider) GoogleAdvertisingProvider.getInstance();
        // The provider infos are cached directly, so no Play services call is made. adv-1 is
        // chosen over vendor-1.
        advertising.cachedInfo = new GoogleAdvertisingProvider.GoogleAdvertisingInfo(new AdvertisingIdClient.Info("adv-1", false));
        GoogleVendorProvider.instance.cachedInfo = new GoogleVendorProvider.GoogleVendorInfo("vendor-1");
        assertEquals("adv-1", freshUdid());

        advertising.cachedInfo = new GoogleAdvertisingProvider.GoogleAdvertisingInfo(new AdvertisingIdClient.Info("adv-2", false));
        // The first ID was cached, so the changed advertising ID is ignored.
        assertEquals("kept", "adv-1", freshUdid());

        // Clearing the cache and the advertising info makes the vendor ID next in line. Clearing
        // the vendor info as well leaves ANDROID_ID.
        PrefsStorage.open("open_udid_cache").edit().clear().commit();
        advertising.cachedInfo = null;
        assertEquals("vendor-1", freshUdid());

        PrefsStorage.open("open_udid_cache").edit().clear().commit();
        GoogleVendorProvider.instance.cachedInfo = null;
        assertEquals("0123456789abcdef", freshUdid());
    }
}
