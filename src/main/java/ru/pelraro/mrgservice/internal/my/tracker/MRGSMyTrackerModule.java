/*
 * Connects MyTracker to the MRGS module lifecycle. initialize configures and starts the tracker
 * from the external SDK params and marks it enabled in IntegrationCheck. It then makes the
 * resulting MyTrackerImpl the delegate behind the shared MRGSMyTracker instance. Activity starts
 * are forwarded as manual launches, and remote config changes reapply the proxy host once that
 * delegate is in place.
 */
package ru.pelraro.mrgservice.internal.my.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.my.tracker.MyTracker;
import com.my.tracker.MyTrackerConfig;
import com.my.tracker.MyTrackerParams;

import ru.pelraro.mrgservice.MRGSConfig;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMyTracker;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.internal.MRGSLifecycleModule;
import ru.pelraro.mrgservice.internal.MRGSModules;
import ru.pelraro.mrgservice.internal.config.ConfigProvider;
import ru.pelraro.mrgservice.internal.config.RemoteConfig;
import ru.pelraro.mrgservice.internal.integration.IntegrationCheck;
import ru.pelraro.mrgservice.utils.optional.Optional;

final class MRGSMyTrackerModule extends MRGSLifecycleModule implements ConfigProvider.ConfigListener {

    @Override
    public String getName() {
        return MRGSModules.MY_TRACKER.moduleName;
    }

    @Override
    public String getVersion() {
        // Example: yields "5.1.0:11350".
        return "5.1.0" + ":" + String.valueOf(11350);
    }

    @Override
    public boolean initialize(MRGService service, @NonNull MRGServiceParams serviceParams, @NonNull MRGSExternalSDKParams externalParams) {
        final MRGSExternalSDKParams.MyTrackerParams myTrackerInitParams = externalParams.myTrackerParams;
        // Without MyTracker params nothing is set up and the IntegrationCheck flags stay false, so
        // the integration check reports MyTracker as disabled.
        if (myTrackerInitParams == null) {
            return false;
        }
        final MyTrackerImpl impl = new MyTrackerImpl();
        final Context appContext = MRGService.getAppContext();

        impl.externalParams = myTrackerInitParams;

        IntegrationCheck.getInstance().myTrackerEnabled = true;
        if (myTrackerInitParams.isForwardMetricsEnabled) {
            IntegrationCheck.getInstance().myTrackerMetricsForwardingEnabled = true;
        }

        // Uses the config available now. Later changes arrive through onConfigChanged.
        impl.applyProxyHost(ConfigProvider.getInstance().getConfig());

        MyTracker.setDebugMode(myTrackerInitParams.isDebuggable);

        final MyTrackerParams trackerParams = MyTracker.getTrackerParams();
        // The MRGS user id is passed on only if a user is already set. It is also used as the
        // custom user id only when customUserIdEnabled is on.
        final Optional<String> mrgsUserIdOptional = MRGSUsers.getInstance().getCurrentUserIdOptional();

        String mrgsAppId = MRGSConfig.getInstance().getAppId();

        trackerParams.setMrgsAppId(mrgsAppId);
        if (mrgsUserIdOptional.isPresent()) {
            MRGSLog.d("MRGSMyTracker.init setMrgsUserId: " + mrgsUserIdOptional.get());
            trackerParams.setMrgsUserId(mrgsUserIdOptional.get());
            if (MRGSMyTracker.customUserIdEnabled) {
                MRGSLog.d("MRGSMyTracker.init setCustomUserId: " + mrgsUserIdOptional.get());
                trackerParams.setCustomUserId(mrgsUserIdOptional.get());
            }
        }

        final MyTrackerConfig config = MyTracker.getTrackerConfig();
        config.setDefaultVendorAppPackage();
        config.setTrackingLocationEnabled(myTrackerInitParams.isTrackingLocationEnabled);
        config.setAutotrackingPurchaseEnabled(false);

        MyTracker.setAttributionListener(impl.deeplinkListener);
        // initTracker gets the application context cast to Application, not the raw context from
        // getAppContext.
        MyTracker.initTracker(myTrackerInitParams.appId, (Application) appContext.getApplicationContext());

        MRGSMyTracker.MRGSMyTrackerListener listener;

        // The listener runs synchronously here, on the calling thread, right after initTracker
        // returns.
        impl.initCompleted = true;
        listener = impl.myTrackerListener;
        if (listener != null) {
            listener.onInitComplete(impl);
        }

        final MRGSDevice device = MRGSDevice.getInstance();
        // The device id is fetched through a callback that holds the impl. The impl becomes the
        // shared instance's delegate only after this request, as the last step before returning
        // true.
        device.getOpenUDID(new OpenUdidCallback(impl));

        ((MyTrackerDelegate) MRGSMyTracker.getInstance()).delegate = impl;

        return true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Goes through the shared MRGSMyTracker instance rather than a stored impl.
        MRGSMyTracker.getInstance().trackLaunchManually(activity);
    }

    /**
     * Config updates are applied only once the delegate behind the shared instance is a
     * MyTrackerImpl. Before initialization it is the not-initialized placeholder, and the update
     * is ignored.
     */
    @Override
    public void onConfigChanged(RemoteConfig remoteConfig) {
        MRGSMyTracker instance = ((MyTrackerDelegate) MRGSMyTracker.getInstance()).delegate;
        if (instance instanceof MyTrackerImpl) {
            ((MyTrackerImpl) instance).applyProxyHost(remoteConfig);
        }
    }
}
