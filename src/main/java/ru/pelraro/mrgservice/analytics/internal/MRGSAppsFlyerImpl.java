/*
 * Wraps the AppsFlyer SDK behind the MRGSAppsFlyer API. init stores the context and config, starts
 * the SDK with conversionCallback, and applies debug logging, OAID, invite link and optionally the
 * OpenUDID customer ID. The other public methods check isEnabled, which turns true once init has
 * stored the config. Before that they log nothing to AppsFlyer and return empty values. Conversion
 * results arriving through the callback are cached as strings. A listener already set receives
 * them at once, and one set later has them replayed by setConversionListener.
 */
package ru.pelraro.mrgservice.analytics.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.analytics.MRGSAppsFlyer;
import ru.pelraro.mrgservice.internal.integration.IntegrationCheck;
import ru.pelraro.mrgservice.utils.MRGSJson;
import ru.pelraro.mrgservice.utils.optional.Optional;

public final class MRGSAppsFlyerImpl extends MRGSAppsFlyer {

    private static final String logTag = "MRGSAppsFlyer";


    /**
     * Used by PurchaseTrackingHandler; the amount is already converted from micros by the caller.
     */
    public void sendPurchase(String productId, String orderId, String currency, int quantity, double amount) {
        if (!isEnabled()) {
            return;
        }
        logDebug("sendPurchase: " + amount + " " + currency);
        // TreeMap keeps the parameter keys sorted in the logged event.
        Map<String, Object> eventValues = new TreeMap<>();
        eventValues.put("af_content_id", productId);
        eventValues.put("af_order_id", orderId);
        eventValues.put("af_currency", currency);
        eventValues.put("af_quantity", quantity);
        eventValues.put("af_revenue", amount);
        // The currency code is set on the SDK before logging so it applies to this purchase event.
        AppsFlyerLib.getInstance().setCurrencyCode(currency);
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValues);
    }

    @Override
    public void sendEvent(String event, String eventValue) {
        if (!isEnabled()) {
            return;
        }
        // The JSON string is parsed into a map and sent through the map overload, which repeats
        // the enabled check.
        Map map = MRGSJson.mapWithString(eventValue);
        sendEvent(event, map);
    }

    /**
     * Null until init; isEnabled and logDebug both depend on it, so it is assigned first in init.
     */
    public MRGSExternalSDKParams.AppsFlyerParams config = null;

    /**
     * Passed to every logEvent and getAppsFlyerUID call; null until init.
     */
    public Context context = null;

    /**
     * Read by init when configuring the SDK, so it has no effect if changed afterwards.
     */
    public boolean collectOaid = false;

    /**
     * Each holds the latest value from the matching callback, or EMPTY if that callback has not
     * fired yet.
     */
    public Optional<String> conversionDataSuccess = Optional.EMPTY;
    public Optional<String> appOpenAttribution = Optional.EMPTY;
    public Optional<String> conversionDataFail = Optional.EMPTY;
    public Optional<String> attributionFailure = Optional.EMPTY;

    public Optional<MRGSAppsFlyerConversionListener> conversionListener = Optional.EMPTY;

    @Override
    public void setConversionListener(MRGSAppsFlyerConversionListener conversionListener) {
        // Passing null clears the listener. A non-null listener immediately receives every cached
        // result in fixed order: success, fail, open attribution, attribution failure.
        this.conversionListener = Optional.ofNullable(conversionListener);
        if (conversionListener != null) {
            if (this.conversionDataSuccess.isPresent()) {
                conversionListener.onConversionDataSuccess(this.conversionDataSuccess.get());
            }
            if (this.conversionDataFail.isPresent()) {
                conversionListener.onConversionDataFail(this.conversionDataFail.get());
            }
            if (this.appOpenAttribution.isPresent()) {
                conversionListener.onAppOpenAttribution(this.appOpenAttribution.get());
            }
            if (this.attributionFailure.isPresent()) {
                conversionListener.onAttributionFailure(this.attributionFailure.get());
            }
        }
    }

    @Override
    public String getAppsFlyerId() {
        // Falls back to an empty string when disabled or when the SDK has no ID yet, so callers
        // never get null.
        String result = "";
        if (isEnabled()) {
            result = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            if (result == null) {
                result = "";
            }
        } else {
            MRGSLog.d("MRGSAppsFlyer cannot get AppsFlyerID cause: MRGSAppsFlyer is disabled by config");
        }
        return result;
    }

    @Override
    public String getCustomerUserId() {
        String result = null;
        if (isEnabled()) {
            // Reads the customer ID from the AppsFlyer "AppUserId" property, which the SDK's
            // setCustomerUserId calls set.
            result = AppsFlyerProperties.getInstance().getString("AppUserId");
        } else {
            MRGSLog.d("MRGSAppsFlyer cannot getCustomerUserId: MRGSAppsFlyer is disabled by config");
        }
        return result == null ? "" : result;
    }

    @Override
    public void sendEvent(String event, Map eventValues) {
        if (!isEnabled()) {
            return;
        }
        logDebug("sendEvent " + event + " = " + eventValues);
        // Uses the stored context, so this only reaches the SDK after init.
        AppsFlyerLib.getInstance().logEvent(context, event, eventValues);
    }

    /**
     * Handed to AppsFlyer in init. Each method caches its result on the outer instance before
     * notifying any listener, so later listeners can be replayed.
     */
    public final AppsFlyerConversionListener conversionCallback = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            MRGSMap mrgsMap = new MRGSMap();
            // Copying into MRGSMap lets the data be serialised to the JSON string the public
            // listener expects.
            mrgsMap.putAll(conversionData);
            MRGSAppsFlyerImpl.this.conversionDataSuccess = Optional.of(mrgsMap.asJsonString());

            if (MRGSAppsFlyerImpl.this.conversionListener.isPresent() && MRGSAppsFlyerImpl.this.conversionDataSuccess.isPresent()) {
                MRGSAppsFlyerImpl.this.conversionListener.get().onConversionDataSuccess(MRGSAppsFlyerImpl.this.conversionDataSuccess.get());
            }
        }

        @Override
        public void onConversionDataFail(String error) {
            MRGSAppsFlyerImpl.this.conversionDataFail = Optional.of(error);

            if (MRGSAppsFlyerImpl.this.conversionListener.isPresent() && MRGSAppsFlyerImpl.this.conversionDataFail.isPresent()) {
                MRGSAppsFlyerImpl.this.conversionListener.get().onConversionDataFail(MRGSAppsFlyerImpl.this.conversionDataFail.get());
            }
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            // Attribution data arrives as string pairs and is stored as JSON, like conversion
            // data.
            MRGSMap mrgsMap = new MRGSMap();
            mrgsMap.putAll(attributionData);
            MRGSAppsFlyerImpl.this.appOpenAttribution = Optional.of(mrgsMap.asJsonString());

            if (MRGSAppsFlyerImpl.this.conversionListener.isPresent() && MRGSAppsFlyerImpl.this.appOpenAttribution.isPresent()) {
                MRGSAppsFlyerImpl.this.conversionListener.get().onAppOpenAttribution(MRGSAppsFlyerImpl.this.appOpenAttribution.get());
            }
        }

        @Override
        public void onAttributionFailure(String error) {
            MRGSAppsFlyerImpl.this.attributionFailure = Optional.of(error);

            if (MRGSAppsFlyerImpl.this.conversionListener.isPresent() && MRGSAppsFlyerImpl.this.attributionFailure.isPresent()) {
                MRGSAppsFlyerImpl.this.conversionListener.get().onAttributionFailure(MRGSAppsFlyerImpl.this.attributionFailure.get());
            }
        }
    };

    /**
     * The config must be non-null, since its fields are read directly. Storing it first makes
     * isEnabled true and enables logDebug for the rest of init.
     */
    public void init(Context context, MRGSExternalSDKParams.AppsFlyerParams config) {
        this.context = context;
        this.config = config;

        logDebug("init");

        IntegrationCheck.getInstance().analyticsInitialized = true;

        // set dev key
        String appsFlyerKey = config.devKey;

        // init AppsFlyer events listener
        AppsFlyerLib.getInstance().init(appsFlyerKey, conversionCallback, context.getApplicationContext());
        // enable logs by debug property
        if (config.isDebuggable) {
            // These SDK properties are set only when the config is debuggable.
            AppsFlyerProperties.getInstance().set("shouldLog", true);
            AppsFlyerProperties.getInstance().set("logLevel", 5);
        }
        // enable for huawei
        AppsFlyerLib.getInstance().setCollectOaid(collectOaid);

        // add AppInviteOneLink
        String appInviteOneLink = config.appInviteOneLink;
        // A null or empty invite link leaves the SDK default untouched.
        if (!TextUtils.isEmpty(appInviteOneLink)) {
            MRGSLog.d("MRGSAppsFlyer setAppInviteOneLink: " + appInviteOneLink);
            // set a customized link
            AppsFlyerLib.getInstance().setAppInviteOneLink(appInviteOneLink);
        }

        // forceCustomerUserId clears this flag. When it is still set, the OpenUDID is requested
        // and applied as the customer ID by OpenUdidCallback once it arrives.
        if (customerIdEnabled) {
            MRGSDevice.getInstance().getOpenUDID(new OpenUdidCallback());
        }
    }


    public void logDebug(@SuppressWarnings("SameParameterValue") String message) {
        // Messages are dropped before init and whenever the config is not debuggable.
        if (config != null && config.isDebuggable) {
            Log.d(logTag, message);
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isEnabled() {
        // Enabled only after init has stored a config; until then every public call is a no-op or
        // returns an empty value.
        return config != null;
    }
}
