/*
 * Lifecycle module that sets up AppsFlyer when the service initialises and starts it when an
 * activity is created. It also forwards certain server results to AppsFlyer. initialize gets the
 * analytics singleton, sets the OAID flag, then runs the wrapper's init. It then reads the config
 * that init stored to decide whether to register PurchaseTrackingHandler for "BankCheckReceipt"
 * and this module for "event_metrics_add". onActivityCreated starts AppsFlyer only once that
 * config exists. onSuccess turns each metric of a successful metrics request into an AppsFlyer
 * event.
 */
package ru.pelraro.mrgservice.analytics.internal;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;

import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSPlatform;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.analytics.MRGSAnalytics;
import ru.pelraro.mrgservice.internal.MRGSLifecycleModule;
import ru.pelraro.mrgservice.internal.MRGSModules;
import ru.pelraro.mrgservice.internal.MRGSTransferManager;
import ru.pelraro.mrgservice.internal.MRGServiceImpl;
import ru.pelraro.mrgservice.internal.integration.IntegrationCheck;
import ru.pelraro.mrgservice.utils.MRGSJson;

final class MRGSAnalyticsModule extends MRGSLifecycleModule implements MRGSTransferManager.ResultListener {

    @Override
    public final String getName() {
        return MRGSModules.ANALYTICS.moduleName;
    }

    @Override
    public final String getVersion() {
        return "5.1.0" + ":" + 11350;
    }

    @Override
    public final boolean initialize(MRGService service, MRGServiceParams params, MRGSExternalSDKParams externalSDKParams) {
        // Starts true and is cleared on missing params or an init exception; the caller gets this
        // value back, while forwarding registration below still runs.
        boolean sdkInitialized = true;
        // Set before any check, so it stays set even when initialisation fails.
        IntegrationCheck.getInstance().analyticsEnabled = true;

        // The cast holds because the singleton field is declared as MRGSAnalyticsImpl and
        // getInstance only ever creates that type.
        MRGSAnalyticsImpl mrgsAnalytics = (MRGSAnalyticsImpl) MRGSAnalytics.getInstance();

        MRGSExternalSDKParams.AppsFlyerParams appsFlyerParams = externalSDKParams.appsFlyerParams;
        // initializing AppsFlyer
        if (appsFlyerParams == null) {
            IntegrationCheck.getInstance().addSdkProblem("MRGSAnalytics", "AppsFlyerParams is null");
            MRGSLog.error("MRGSAnalytics initialisation failed, cause: AppsFlyerParams is null");
            sdkInitialized = false;
        } else {
            MRGSPlatform platform = params.getPlatform();
            // OAID collection is requested only on the Huawei platform; every other platform
            // passes false.
            boolean needAdvertisingId = (platform == MRGSPlatform.HUAWEI);
            MRGSAppsFlyerImpl appsFlyer = mrgsAnalytics.appsFlyer;
            // Must be set before init, which passes this flag to AppsFlyer during initialisation.
            appsFlyer.collectOaid = needAdvertisingId;
            // Only RuntimeException is caught, so a failing SDK call is recorded as a problem
            // instead of aborting module setup.
            try {
                appsFlyer.init(MRGService.getAppContext(), externalSDKParams.appsFlyerParams);
            } catch (RuntimeException e) {
                IntegrationCheck.getInstance().addSdkProblem("MRGSAnalytics", "init error: " + e);
                MRGSLog.error("MRGSAnalytics init error", e);
                sdkInitialized = false;
            }
        }
        // adding forward payment tracking
        MRGSExternalSDKParams.AppsFlyerParams config = mrgsAnalytics.appsFlyer.config;
        // config is set in init before it calls the SDK, so forwarding may still be registered
        // after init throws; it stays null when params were missing.
        if (config != null && config.isForwardPaymentsEnabled) {
            IntegrationCheck.getInstance().forwardPaymentsEnabled = true;
            ((MRGServiceImpl) service).registerActionListener("BankCheckReceipt", new PurchaseTrackingHandler());
        }
        // adding forward metrics tracking
        config = mrgsAnalytics.appsFlyer.config;
        // Metrics forwarding is independent of payment forwarding; both, either or neither
        // listener may be registered.
        if (config != null && config.isForwardMetricsEnabled) {
            IntegrationCheck.getInstance().forwardMetricsEnabled = true;
            ((MRGServiceImpl) service).registerActionListener("event_metrics_add", this);
        }
        // A false result still leaves any listeners registered above in place.
        return sdkInitialized;
    }

    @Override
    public final void onActivityCreated(Activity activity) {
        // isEnabled is true only after init stored a config, so a failed or skipped initialisation
        // never starts AppsFlyer.
        if (((MRGSAnalyticsImpl) MRGSAnalytics.getInstance()).appsFlyer.isEnabled()) {
            IntegrationCheck.getInstance().analyticsStartWasCalled = true;
            AppsFlyerLib.getInstance().start(activity);
        }
    }

    @Override
    public final void onSuccess(String stringResponse, MRGSMap mapRequest) {
        // The original request is needed because the metrics to send are read from its POST
        // parameters, not from the response.
        if (mapRequest == null) {
            return;
        }
        MRGSMap mapResponse = MRGSJson.mapWithString(stringResponse);
        // Responses that do not parse, lack an action or carry errorText are ignored.
        if (mapResponse == null || mapResponse.valueForKey("action") == null || mapResponse.valueForKey("errorText") != null) {
            return;
        }
        if ("event_metrics_add".equals(mapResponse.valueForKey("action"))) {
            MRGSAnalytics mrgsAnalytics = MRGSAnalytics.getInstance();
            if (mrgsAnalytics == null) {
                return;
            }

            MRGSLog.d("MRGSAnalytics trackMetrics: " + mapResponse);

            // The request map holds its body under "POST", with the metric list under "metrics".
            MRGSMap postParams = ((MRGSMap) mapRequest.get("POST"));
            if (postParams == null || !postParams.containsKey("metrics")) {
                return;
            }
            MRGSList metrics = ((MRGSList) postParams.get("metrics"));
            if (metrics == null) {
                return;
            }
            for (Object item : metrics) {
                // Entries that are not maps are skipped silently.
                if (!(item instanceof MRGSMap)) {
                    continue;
                }
                MRGSMap metricMap = (MRGSMap) item;
                Integer metricId = ((Integer) metricMap.get("metricId"));
                // A metric with a negative ID is skipped; later metrics in the same batch are still
                // sent.
                if (metricId != null && (metricId < 0)) {
                    continue;
                }
                // The event name prefers the numeric ID: metricId 42 gives "42". Only when
                // metricId is absent is metricCode used.
                String eventName = null;
                if (metricId != null) {
                    eventName = String.valueOf(metricId);
                }
                if (eventName == null) {
                    eventName = (String) metricMap.get("metricCode");
                }
                if (eventName == null) {
                    MRGSLog.vp("MRGSAnalytics cannot send addMetric, cause eventName is null");
                    // This return ends the whole loop, so metrics after this one in the batch are
                    // not sent.
                    return;
                }
                // String.valueOf turns missing values into the text "null": a metric with only
                // value 5 sends value "5", level "null", objectId "null".
                HashMap<String, String> mapAttrs = new HashMap<>(3);

                mapAttrs.put("value", String.valueOf(metricMap.get("value")));
                mapAttrs.put("level", String.valueOf(metricMap.get("level")));
                mapAttrs.put("objectId", String.valueOf(metricMap.get("objectId")));
                mrgsAnalytics.getAppsFlyer().sendEvent(eventName, mapAttrs);
            }
        }
    }

    /**
     * Failed metric requests produce no AppsFlyer event.
     */
    @Override
    public final void onFailure(MRGSMap mapRequest, String error, MRGSMap mapResponse) {
        //noop
    }
}
