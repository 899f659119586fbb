package ru.pelraro.mrgservice;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.mrgservice.internal.MRGServiceImpl;

/** Starts the SDK once, as MRGSActivity does, against the API server stand-in. */
final class AnalyticsSdk {
    static final String APP_ID = "YOUR_MRGS_APP_ID";

    private AnalyticsSdk() {
    }

    private static MRGSExternalSDKParams external;

    /** Starts the SDK in a fresh process unless these tests' start is the running one. */
    static void start() throws InterruptedException {
        AppsFlyerLib.getInstance().setDebugLog(true);
        if (MRGService.getInstance().isInitialized() && MRGServiceImpl.INSTANCE.externalParams == external) {
            return;
        }
        MRGServiceTest.newProcess();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        external = MRGSExternalSDKParams.newInstance();
        external.myTrackerParams = MRGSExternalSDKParams.MyTrackerParams.init("tracker-app");
        external.appsFlyerParams = MRGSExternalSDKParams.AppsFlyerParams.init("af-dev-key");
        external.appsFlyerParams.isForwardMetricsEnabled = true;
        MRGService.service(activity, MRGServiceParams.init(APP_ID, "YOUR_MRGS_APP_SECRET", MRGSPlatform.ANDROID), external);
    }

    /** Waits up to 30 s for the condition, running what the SDK's threads post to the main thread. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** True once AppsFlyer's own log (debug log on) shows the text. */
    static boolean appsFlyerLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("AppsFlyer") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
