/*
 * Implements the tracker interface on top of the MyTracker library's static API: event, login,
 * registration and purchase calls are checked and passed to MyTracker, several followed by a
 * flush. Deeplinks from attribution are held in pendingDeeplink until an attribution listener
 * exists, and an init listener set after initCompleted is notified at once. applyProxyHost pushes
 * a remote-config proxy host into the library config only when it differs from the one last
 * applied, and OpenUdidCallback calls trackAuthorizeUser once a device id is known.
 */
package ru.pelraro.mrgservice.internal.my.tracker;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.my.tracker.MyTracker;
import com.my.tracker.MyTrackerAttribution;
import com.my.tracker.MyTrackerConfig;

import java.util.Map;

import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMyTracker;
import ru.pelraro.mrgservice.internal.config.RemoteConfig;
import ru.pelraro.mrgservice.internal.integration.IntegrationCheck;
import ru.pelraro.mrgservice.utils.AsyncExecutor;
import ru.pelraro.mrgservice.utils.optional.Consumer;
import ru.pelraro.mrgservice.utils.optional.Optional;

public final class MyTrackerImpl extends MRGSMyTracker {
    /**
     * Read here only by setMyTrackerListener; when true, a newly set listener gets onInitComplete
     * immediately.
     */
    public boolean initCompleted = false;
    public MRGSMyTrackerListener myTrackerListener;
    /**
     * Guard making trackLaunchManually report a launch at most once per instance.
     */
    public boolean launchTracked = false;
    /**
     * Last host handed to the library config, compared by applyProxyHost to skip redundant
     * updates; null means none has been set.
     */
    public String proxyHost = null;
    public Optional<MRGSMyTrackerAttributionListener> attributionListener = (Optional<MRGSMyTrackerAttributionListener>) Optional.EMPTY;
    public Optional<String> pendingDeeplink = (Optional<String>) Optional.EMPTY;
    public MRGSExternalSDKParams.MyTrackerParams externalParams;
    /**
     * Records each deeplink as pending even when a listener is present and notified right away, so
     * a listener set later through setAttributionListener receives the latest deeplink as well.
     */
    public final MyTracker.AttributionListener deeplinkListener = new MyTracker.AttributionListener() {
        @Override // com.my.tracker.MyTracker.AttributionListener
        public void onReceiveAttribution(final MyTrackerAttribution myTrackerAttribution) {
            MRGSLog.d("MRGSMyTracker onReceiveAttribution " + myTrackerAttribution.getDeeplink());
            MyTrackerImpl.this.pendingDeeplink = Optional.of(myTrackerAttribution.getDeeplink());
            if (MyTrackerImpl.this.attributionListener.isPresent()) {
                MyTrackerImpl.this.attributionListener.get().onDeepLink(myTrackerAttribution.getDeeplink());
            }
        }
    };

    /**
     * The host is null when the config is missing, when its raw JSON text lacks the key, or when
     * the value is empty. It is applied only if it differs from proxyHost ignoring case: current
     * null and new null skips, current "HostA" and new "hosta" skips, and current "HostA" with new
     * null sets null, since equalsIgnoreCase(null) is false.
     */
    public final void applyProxyHost(RemoteConfig remoteConfig) {
        String host;
        if (remoteConfig == null || !remoteConfig.originalJson.contains("mytrackerProxyHost")) {
            MRGSLog.d("MRGSMyTracker use default proxy host: null");
            host = null;
        } else {
            MRGSLog.d("MRGSMyTracker use proxy host from config: " + (!TextUtils.isEmpty(remoteConfig.myTrackerProxyHost) ? remoteConfig.myTrackerProxyHost : null));
            host = !TextUtils.isEmpty(remoteConfig.myTrackerProxyHost) ? remoteConfig.myTrackerProxyHost : null;
        }
        String currentHost = this.proxyHost;
        if ((currentHost != null || host != null) && (currentHost == null || !currentHost.equalsIgnoreCase(host))) {
            MRGSLog.d("MRGSMyTracker setProxyHost: " + host);
            MyTrackerConfig trackerConfig = MyTracker.getTrackerConfig();
            this.proxyHost = host;
            trackerConfig.setProxyHost(host);
            return;
        }
        MRGSLog.d("MRGSMyTracker skip setting proxy host.");
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void flush() {
        MRGSLog.function();
        MyTracker.flush();
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void getInstanceId(Context context, Consumer<String> consumer) {
        MRGSLog.function();
        // A null consumer means no lookup is started; otherwise InstanceIdTask reads the id in the
        // background and delivers it on the main thread.
        if (consumer != null) {
            AsyncExecutor.executeInBackground(new InstanceIdTask(context, consumer));
        }
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setAttributionListener(MRGSMyTrackerAttributionListener listener) {
        MRGSLog.function();
        this.attributionListener = Optional.ofNullable(listener);
        if (listener != null) {
            // Hands over a deeplink that arrived before this listener was set, then clears it so
            // the same listener is not given it again from here.
            if (this.pendingDeeplink.isPresent()) {
                listener.onDeepLink(this.pendingDeeplink.get());
                this.pendingDeeplink = (Optional<String>) Optional.EMPTY;
            }
        }
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setBufferingPeriod(int seconds) {
        MRGSLog.function();
        MyTracker.getTrackerConfig().setBufferingPeriod(seconds);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setForcingPeriod(int seconds) {
        MRGSLog.function();
        MyTracker.getTrackerConfig().setForcingPeriod(seconds);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setLaunchTimeout(int seconds) {
        MRGSLog.function();
        MyTracker.getTrackerConfig().setLaunchTimeout(seconds);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setMyTrackerListener(MRGSMyTrackerListener listener) {
        MRGSLog.function();
        this.myTrackerListener = listener;
        // Covers a listener set after initialization finished; one set earlier is only stored in
        // myTrackerListener.
        if (this.initCompleted && listener != null) {
            listener.onInitComplete(this);
        }
    }

    /**
     * Sends a fixed "authorizeUser" event with no attributes and flushes right away.
     */
    public final void trackAuthorizeUser() {
        trackEvent("authorizeUser", null);
        MyTracker.flush();
        MRGSLog.d("MRGSMyTracker trackAuthorizeUser was called");
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackEvent(String name, Map<String, String> attributes) {
        MRGSLog.function();
        MyTracker.trackEvent(name, attributes);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackLaunchManually(Activity activity) {
        MRGSLog.function();
        // Any second call, from any activity, returns here without reaching MyTracker.
        if (this.launchTracked) {
            return;
        }
        this.launchTracked = true;
        MRGSLog.vp("MRGSMyTracker trackLaunchManually");
        MyTracker.trackLaunchManually(activity);
        MyTracker.flush();
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackLoginEvent() {
        trackLoginEvent(null);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackPurchaseEvent(String skuDetails, String purchaseData, String dataSignature) {
        MRGSLog.function();
        // Arguments are checked in order and only the first null or empty one is logged; nothing
        // is sent unless all three are present.
        if (TextUtils.isEmpty(skuDetails)) {
            MRGSLog.error("MRGSMyTracker#trackPurchaseEvent error, skuDetails is null or empty");
        } else if (TextUtils.isEmpty(purchaseData)) {
            MRGSLog.error("MRGSMyTracker#trackPurchaseEvent error, purchaseData is null or empty");
        } else if (TextUtils.isEmpty(dataSignature)) {
            MRGSLog.error("MRGSMyTracker#trackPurchaseEvent error, dataSignature is null or empty");
        } else {
            try {
                // Both strings must be JSON object text; a parse failure, or anything the library
                // call throws, is logged and not rethrown.
                MyTracker.trackPurchaseEvent(new JSONObject(skuDetails), new JSONObject(purchaseData), dataSignature);
                MRGSLog.d("MRGSMyTracker:trackPurchaseEvent was called");
            } catch (Throwable th) {
                MRGSLog.error("MRGSMyTracker:trackPurchaseEvent Can not parse billing data", th);
            }
        }
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackRegistrationEvent() {
        trackRegistrationEvent(null);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackLoginEvent(Map<String, String> attributes) {
        MRGSLog.function();
        // The login is attributed to the custom user id already stored in the library params; with
        // none set, nothing is tracked and only an error is logged.
        String customUserId = MyTracker.getTrackerParams().getCustomUserId();
        if (customUserId != null) {
            MyTracker.trackLoginEvent(customUserId, null, attributes);
            MRGSLog.d("MRGSMyTracker trackLoginEvent called with customUserId: " + customUserId);
            MyTracker.flush();
            // Set only after a call with a user id, so the integration check sees login tracking
            // as done only in that case.
            IntegrationCheck.getInstance().trackLoginEventCalled = true;
            return;
        }
        MRGSLog.error("MRGSMyTracker trackLoginEvent called but current user is empty");
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackRegistrationEvent(Map<String, String> attributes) {
        MRGSLog.function();
        String customUserId = MyTracker.getTrackerParams().getCustomUserId();
        if (customUserId != null) {
            // Unlike login, this path does not flush; it also records a separate "registerUser"
            // event through trackEvent.
            MyTracker.trackRegistrationEvent(customUserId, null, attributes);
            MRGSLog.d("MRGSMyTracker trackRegistrationEvent called with customUserId: " + customUserId);
            trackEvent("registerUser", null);
            IntegrationCheck.getInstance().trackRegistrationEventCalled = true;
            return;
        }
        MRGSLog.error("MRGSMyTracker trackRegistrationEvent but current user is empty");
    }
}
