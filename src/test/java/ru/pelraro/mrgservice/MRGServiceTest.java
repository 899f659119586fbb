/*
 * Holds the reset and start helpers that the other test classes share, and tests the SDK start
 * itself. newProcess makes the SDK act as after a process restart: it ends the transfer thread and
 * nulls singletons and caches, while files stay on disk. start calls MRGService.service with
 * MyTracker and AppsFlyer params. openUdid waits up to 10 s for the asynchronous open UDID. The
 * tests check which modules start and that lifecycle calls reach them. They also check that the
 * remote config is fetched, that a repeated start is flagged, that the UDID survives a new
 * process, and that a module that cannot start is reported.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import ru.pelraro.mrgservice.gdpr.internal.CountryLoader;
import ru.pelraro.mrgservice.internal.ApiManagerTest;
import ru.pelraro.mrgservice.internal.MRGSLifecycleModule;
import ru.pelraro.mrgservice.internal.MRGSTransferManager;
import ru.pelraro.mrgservice.internal.MRGServiceImpl;
import ru.pelraro.mrgservice.internal.config.ConfigProvider;
import ru.pelraro.mrgservice.internal.config.RemoteConfigProvider;
import ru.pelraro.mrgservice.internal.identifier.IdentifierManager;
import ru.pelraro.mrgservice.internal.identifier.VendorIdentifierManager;
import ru.pelraro.mrgservice.internal.identifier.OpenUdidManager;
import ru.pelraro.mrgservice.internal.identifier.advertising.GoogleAdvertisingProvider;
import ru.pelraro.mrgservice.internal.identifier.vendor.GoogleVendorProvider;
import ru.pelraro.mrgservice.internal.integration.IntegrationCheck;

@RunWith(RobolectricTestRunner.class)
public class MRGServiceTest {
    public static final String APP_ID = "YOUR_MRGS_APP_ID";

    /**
     * A fresh process for the SDK on this test's app: its state dropped, the send loop of an
     * earlier start ended, its files kept.
     */
    public static void newProcess() throws InterruptedException {
        ApiManagerTest.newProcess();
        Thread loop = MRGSTransferManager.thread;
        if (loop != null) {
            // the old loop ends at its next step, without a lock
            MRGSTransferManager.lock = null;
            // The empty handler keeps anything the old loop throws on its way out from being
            // reported.
            loop.setUncaughtExceptionHandler((t, e) -> { });
            // Keeps interrupting every 20 ms until the thread has died, so no earlier loop is
            // still sending when the next start runs.
            while (loop.isAlive()) {
                loop.interrupt();
                loop.join(20);
            }
            MRGSTransferManager.thread = null;
        }
        // Pending sends are dropped from memory only.
        MRGSTransferManager.sendingBuffer.clear();
        MRGSTransferManager.sendingQueue.clear();
        MRGSTransferManager.inForeground = false;
        // With the flag cleared and no modules, the next MRGService.service runs the full start
        // again instead of counting as a repeat.
        MRGServiceImpl.INSTANCE.initialized = false;
        MRGServiceImpl.INSTANCE.modules.clear();
        MRGServiceImpl.actionListeners.clear();
        IntegrationCheck.instance = null;
        ConfigProvider.instance = null;
        OpenUdidManager.instance = null;
        IdentifierManager.instance = null;
        VendorIdentifierManager.instance = null;
        GoogleAdvertisingProvider.instance = null;
        GoogleVendorProvider.instance = null;
        CountryLoader.INSTANCE.country = null;
    }

    /**
     * Accepts any object. An Activity is passed through so the modules get it as their first
     * activity, and anything else starts the SDK on the application context.
     */
    public static MRGService start(Object context) {
        MRGSExternalSDKParams external = MRGSExternalSDKParams.newInstance();
        external.myTrackerParams = MRGSExternalSDKParams.MyTrackerParams.init("tracker-app");
        external.appsFlyerParams = MRGSExternalSDKParams.AppsFlyerParams.init("dev-key");
        return MRGService.service(context instanceof Activity ? (Activity) context : RuntimeEnvironment.getApplication(),
                MRGServiceParams.init(APP_ID, "YOUR_MRGS_APP_SECRET", MRGSPlatform.ANDROID), external);
    }

    public static String openUdid() throws InterruptedException {
        ArrayBlockingQueue<String> got = new ArrayBlockingQueue<>(1);
        // String.valueOf turns a null ID into the text null, which the start test rejects. poll
        // returns null if nothing arrives within 10 s.
        MRGSDevice.getInstance().getOpenUDID(id -> got.add(String.valueOf(id)));
        return got.poll(10, TimeUnit.SECONDS);
    }

    @Before
    public void setUp() throws InterruptedException {
        newProcess();
    }

    @Test
    public void serviceStartsTheSdkAndHandsTheFirstActivityToTheModules() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRGService service = start(activity);

        assertTrue(service.isInitialized());
        List<String> names = new ArrayList<>();
        for (MRGSLifecycleModule module : MRGServiceImpl.INSTANCE.modules) {
            names.add(module.getName());
        }
        // With MyTracker and AppsFlyer params, exactly these three modules start, in this order.
        assertEquals(List.of("MRGSAnalytics", "MRGSMyTracker", "MRGSGDPR"), names);
        IntegrationCheck check = IntegrationCheck.getInstance();
        assertTrue(check.analyticsEnabled && check.myTrackerEnabled && check.allExternalSDKStarted);
        assertTrue("created reached the modules", check.analyticsStartWasCalled);
        assertTrue("started reached the modules", check.onStartCalled);

        RemoteConfigProvider config = (RemoteConfigProvider) ConfigProvider.getInstance();
        // The config arrives on another thread, so this polls up to 500 times at 20 ms, about 10
        // s.
        for (int i = 0; i < 500 && config.config == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull("the config is fetched", config.config);
        assertTrue(ApiServer.requests().stream().anyMatch(r -> r.path.equals("/api/" + APP_ID + "/config")));

        String udid = openUdid();
        assertFalse(udid.isEmpty() || udid.equals("null"));
        // A second start on the same state must be flagged. After that, a new process started on
        // the application context must return the UDID kept in files.
        start(activity);
        assertTrue(check.initializationCalledMoreThanOnce);
        newProcess();
        start(RuntimeEnvironment.getApplication());
        assertEquals("kept across starts", udid, openUdid());
    }

    @Test
    public void aModuleThatCannotStartIsReportedAndTheOthersRun() throws Exception {
        // MyTracker params are left out, so not every external SDK can start. Three modules still
        // run, and the integration report carries both the recommendations and the failure.
        MRGSExternalSDKParams external = MRGSExternalSDKParams.newInstance();
        external.appsFlyerParams = MRGSExternalSDKParams.AppsFlyerParams.init("dev-key");
        MRGService.service(RuntimeEnvironment.getApplication(),
                MRGServiceParams.init(APP_ID, "YOUR_MRGS_APP_SECRET", MRGSPlatform.ANDROID), external);

        IntegrationCheck check = IntegrationCheck.getInstance();
        assertFalse(check.allExternalSDKStarted);
        assertTrue(check.analyticsEnabled);
        assertEquals(3, MRGServiceImpl.INSTANCE.modules.size());
        String report = check.createIntegrationCheckResult(MRGServiceImpl.INSTANCE.params, external).getCheckResult();
        assertTrue(report, report.contains("integration recommendations:\n" + check.buildStatusReport().second));
        assertTrue(report.contains("Failed to start all external SDKs"));
    }
}
