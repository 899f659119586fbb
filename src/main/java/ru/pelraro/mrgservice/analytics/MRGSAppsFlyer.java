package ru.pelraro.mrgservice.analytics;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/**
 * The main class for all client-side AppsFlyer trackers
 */
public abstract class MRGSAppsFlyer {

    /**
     * Logs any eventName with additional data
     * @param event
     *            The name of the event.
     * @param eventValue
     *            Additional Data to send as a {@link java.lang.String} representing a JSON object.
     */
    public abstract void sendEvent(String event, String eventValue);

    /**
     * Logs any eventName with additional data
     * @param event
     *            The name of the event.
     * @param eventValues
     *            Additional Data to send.
     */
    public abstract void sendEvent(String event, Map eventValues);

    /**
     * Notifies by state change of AppsFlyer MRGSAppsFlyerConversionListener
     */
    public interface MRGSAppsFlyerConversionListener {

        /**
         * Notifies when AppsFlyer detects a conversion data
         * @param json JSON string with body
         */
        void onConversionDataSuccess(String json);

        /**
         * Notifies if resulted from an issue
         * @param error - error
         */
        void onConversionDataFail(String error);

        /**
         * Notifies if the app opens as a deep link
         * @param json JSON string with body
         */
        void onAppOpenAttribution(String json);

        /**
         * Notifies if the reason is AppsFlyer API issues
         * @param error - error
         */
        void onAttributionFailure(String error);
    }

    /**
     * Set your AppsFlyerConversionListener to the callbacks related to deferred deep linking initiation and completion
     *
     * @param conversionListener - {@link MRGSAppsFlyerConversionListener}
     */
    public abstract void setConversionListener(MRGSAppsFlyerConversionListener conversionListener);

    /**
     *
     * @return Created in the AppsFlyer system an ID and returns it to you
     *
     * @see <a href=
    "https://support.appsflyer.com/hc/en-us/articles/207032066-AppsFlyer-SDK-Integration-Android/">https://support.appsflyer.com/hc/en-us/articles/207032066-AppsFlyer-SDK-Integration-Android/</a>
     */
    public abstract String getAppsFlyerId();

    /**
     *
     * @return This is the ID you provided using the {@link MRGSAppsFlyer#forceCustomerUserId(String)} method.
     *
     * @see <a href=
    "https://support.appsflyer.com/hc/en-us/articles/207032066-AppsFlyer-SDK-Integration-Android/">https://support.appsflyer.com/hc/en-us/articles/207032066-AppsFlyer-SDK-Integration-Android/</a>
     */
    public abstract String getCustomerUserId();

    /**
     * Cleared by forceCustomerUserId so that init no longer replaces a caller-set customer ID
     * with the device OpenUDID.
     */
    public static boolean customerIdEnabled = true;

    /**
     * Call to override the default AppsFlyer ID (auto generated) with your own custom value
     *
     * @param customerUserId - your own user ID as it exists in your systems
     *
     * @see <a href=
    "https://support.appsflyer.com/hc/en-us/articles/207032066-AppsFlyer-SDK-Integration-Android/">https://support.appsflyer.com/hc/en-us/articles/207032066-AppsFlyer-SDK-Integration-Android/</a>
     */
    public static void forceCustomerUserId(String customerUserId) {
        // Must be cleared before init runs; once init has requested the OpenUDID, its callback
        // can still overwrite this ID.
        customerIdEnabled = false;
        AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
        Log.v("MRGSAppsFlyer", "forceCustomerUserId: " + customerUserId);
    }
}
