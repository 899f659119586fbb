// Stand-in for myTracker's SDK entry point (com.my.tracker.MyTracker), which no registry serves:
// it keeps the params, config and events it is given, as the tracker does before it sends them.
// Nothing is sent; flush() moves the buffered events to the flushed list.
package com.my.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class MyTracker {

    public interface AttributionListener {
        void onReceiveAttribution(MyTrackerAttribution attribution);
    }

    /** One tracked event as the tracker buffers it: its name, the custom user id and attributes. */
    public static final class Event {
        public final String name;
        public final String customUserId;
        public final Map<String, String> attributes;

        Event(String name, String customUserId, Map<String, String> attributes) {
            this.name = name;
            this.customUserId = customUserId;
            this.attributes = attributes;
        }

        @Override
        public String toString() {
            return name + "(" + customUserId + ", " + attributes + ")";
        }
    }

    private static final MyTrackerParams params = new MyTrackerParams();
    private static final MyTrackerConfig config = new MyTrackerConfig();
    private static String instanceId;

    public static String appId;
    public static boolean debugMode;
    public static AttributionListener attributionListener;
    public static final List<Event> events = new ArrayList<>();
    public static final List<Event> flushed = new ArrayList<>();

    private MyTracker() {
    }

    public static MyTrackerParams getTrackerParams() {
        return params;
    }

    public static MyTrackerConfig getTrackerConfig() {
        return config;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setAttributionListener(AttributionListener listener) {
        attributionListener = listener;
    }

    public static void initTracker(String trackerId, Application application) {
        appId = trackerId;
    }

    /** Events tracked before initTracker are dropped, as the tracker does. */
    private static synchronized void track(String name, String customUserId, Map<String, String> attributes) {
        if (appId != null) {
            events.add(new Event(name, customUserId, attributes));
        }
    }

    public static void trackEvent(String name, Map<String, String> attributes) {
        track(name, params.getCustomUserId(), attributes);
    }

    public static void trackLoginEvent(String userId, String vkConnectId, Map<String, String> attributes) {
        track("login", userId, attributes);
    }

    public static void trackRegistrationEvent(String userId, String vkConnectId, Map<String, String> attributes) {
        track("registration", userId, attributes);
    }

    public static void trackLaunchManually(Activity activity) {
        track("launch", params.getCustomUserId(), null);
    }

    public static void trackPurchaseEvent(JSONObject skuDetails, JSONObject purchaseData, String dataSignature) {
        track("purchase", params.getCustomUserId(), null);
    }

    public static synchronized void flush() {
        flushed.addAll(events);
        events.clear();
    }

    public static synchronized String getInstanceId(Context context) {
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString();
        }
        return instanceId;
    }
}
