/*
 * Tests MrgServiceSettings, which reads the MRGService XML settings into MRGServiceParams and
 * MRGSExternalSDKParams. loadFromAssets reads the app's settings asset, while parseSettings takes
 * any stream. Both get the app ID, the secret and a strict flag, and both return false when the
 * settings are refused. The checks cover the asset file's values, the mapping of each XML
 * attribute to its field, and the refusal of an unknown platform in strict mode.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.mrgservice.internal.settings.MrgServiceSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void loadFromAssetsSetsTheParamsTheFileNames() {
        MrgServiceSettings settings = new MrgServiceSettings();
        // The appId argument ends up in serviceParams.appId, while the external SDK values come
        // from the asset file.
        assertTrue(settings.loadFromAssets(RuntimeEnvironment.getApplication(), "app", "secret", true));
        assertEquals("app", settings.serviceParams.appId);
        assertEquals(MRGSPlatform.ANDROID, settings.serviceParams.platform);
        assertEquals("YOUR_APPSFLYER_DEV_KEY", settings.externalSdkParams.appsFlyerParams.devKey);
        assertTrue(settings.externalSdkParams.appsFlyerParams.isForwardMetricsEnabled);
        assertEquals("YOUR_MYTRACKER_APP_ID", settings.externalSdkParams.myTrackerParams.appId);
    }

    @Test
    public void eachAttributeLandsInItsField() throws Exception {
        // testDevice given as yes must count as true, and the attributes are single-quoted.
        String xml = "<MRGService><Options><platform>Huawei</platform><testDevice>yes</testDevice></Options><ExternalSDK>"
                + "<AppsFlyer enable='true' app_key='k' appInviteOneLinkID='ab12' debug='true' forwardMetrics='true'"
                + " dontForwardReportedPayments='true'/>"
                + "<MyTracker enable='true' appId='t' debug='true' trackingLocationEnabled='true' forwardMetrics='false'/>"
                + "<MRGSGameCenter testMode='true'/><MyGames enable='true' clientId='c' vkPlayModeEnabled='true'/>"
                + "</ExternalSDK></MRGService>";
        MrgServiceSettings settings = new MrgServiceSettings();
        assertTrue(settings.parseSettings(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "a", "s", true));
        assertEquals(MRGSPlatform.HUAWEI, settings.serviceParams.platform);
        assertTrue(settings.serviceParams.testDevice);
        MRGSExternalSDKParams.AppsFlyerParams appsFlyer = settings.externalSdkParams.appsFlyerParams;
        assertEquals("ab12", appsFlyer.appInviteOneLink);
        assertTrue(appsFlyer.isDebuggable);
        assertTrue(appsFlyer.isForwardMetricsEnabled);
        // dontForwardReportedPayments='true' turns payment forwarding off, so this field is the
        // inverse of the attribute.
        assertFalse(appsFlyer.isForwardPaymentsEnabled);
        MRGSExternalSDKParams.MyTrackerParams myTracker = settings.externalSdkParams.myTrackerParams;
        assertTrue(myTracker.isDebuggable);
        assertTrue(myTracker.isTrackingLocationEnabled);
        // forwardMetrics='false' leaves MyTracker's metric forwarding off while the other
        // MyTracker flags are on.
        assertFalse(myTracker.isForwardMetricsEnabled);
        assertTrue(settings.externalSdkParams.gameCenterParams.isTestMode);
        assertTrue(settings.externalSdkParams.myGamesAuthParams.isVkPlayModeEnabled);
    }

    @Test
    public void strictModeRefusesAnUnknownPlatform() throws Exception {
        String xml = "<MRGService><Options><platform>Nowhere</platform></Options><ExternalSDK/></MRGService>";
        MrgServiceSettings settings = new MrgServiceSettings();
        // The last argument is the strict flag. With it set, the unknown platform name makes
        // parsing return false.
        assertFalse(settings.parseSettings(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "a", "s", true));
    }
}
