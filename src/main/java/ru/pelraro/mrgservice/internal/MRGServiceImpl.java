/*
 * Starts the SDK once and then routes the events that arrive afterwards. start keeps the
 * application context and copies the params into the shared config. It then sets up the
 * identifiers, the transfer and API managers and the remote config request, and creates each
 * module listed in MRGSModules by reflection. Server replies come back through onSuccess and
 * onFailure and go to the listeners registered for their action in the static map, which is
 * guarded by its own monitor. Activity callbacks go to the modules kept by start and also switch
 * the transfer queue's foreground flag, so modules only see events after start has filled the
 * list.
 */
package ru.pelraro.mrgservice.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.internal.config.ConfigProvider;
import ru.pelraro.mrgservice.internal.config.RemoteConfigProvider;
import ru.pelraro.mrgservice.internal.identifier.IdentifierManager;
import ru.pelraro.mrgservice.internal.identifier.VendorIdentifierManager;
import ru.pelraro.mrgservice.internal.identifier.OpenUdidManager;
import ru.pelraro.mrgservice.internal.integration.IntegrationCheck;
import ru.pelraro.mrgservice.utils.AsyncExecutor;
import ru.pelraro.mrgservice.utils.MRGSJson;

/**
 * The started SDK: runs the start sequence, hands each server reply to the listeners of its
 * action, and the activity events on to the modules.
 */
public final class MRGServiceImpl extends MRGService
        implements MRGSTransferManager.ResultListener, Application.ActivityLifecycleCallbacks {
    /**
     * The single service object; start returns it on every call, including repeated ones.
     */
    public static final MRGServiceImpl INSTANCE = new MRGServiceImpl();
    public static final ApiConfig apiConfig = new ApiConfigImpl();
    public static final Settings settings = new Settings();
    /**
     * Listener lists keyed by action name; every read and write synchronizes on the map itself,
     * because the lists inside are plain ArrayLists.
     */
    public static final Map<String, List<MRGSTransferManager.ResultListener>> actionListeners = new HashMap<>();
    public static volatile Context context;

    /**
     * Copy-on-write so lifecycle callbacks can iterate without a lock while start appends modules.
     */
    public final List<MRGSLifecycleModule> modules = new CopyOnWriteArrayList<>();
    public volatile MRGServiceParams params;
    public volatile MRGSExternalSDKParams externalParams;
    public volatile boolean initialized;

    /**
     * The SDK's URLs beside the API's base.
     */
    public static final class Settings {
        public String getCountryUrl() {
            return apiConfig.getBaseUrl() + "api/country/";
        }
    }

    /**
     * Synchronized so two concurrent first calls can't both pass the IntegrationCheck guard and
     * run the sequence twice.
     */
    public static synchronized MRGService start(@NonNull Context context, @NonNull MRGServiceParams params,
                                                @NonNull MRGSExternalSDKParams externalParams) {
        MRGServiceImpl service = INSTANCE;
        IntegrationCheck check = IntegrationCheck.getInstance();
        // A repeated call only flags the integration check and logs; the params and modules from
        // the first call stay.
        if (check.mrgsStartedInitialization) {
            check.initializationCalledMoreThanOnce = true;
            MRGSLog.error("MRGService.service was called more than once");
            return service;
        }
        check.mrgsStartedInitialization = true;
        // This must come before fillConfig, which reads the static context for the package info
        // and app label.
        init(context);
        service.params = params;
        service.externalParams = externalParams;
        fillConfig(params);

        OpenUdidManager.getInstance().platform = params.platform;
        IdentifierManager.init(params.platform);
        VendorIdentifierManager.initForPlatform(params.platform);
        MRGSTransferManager.start(service);
        ApiManager.start(params.appId, service);

        // The cast assumes the provider is a RemoteConfigProvider; any other kind throws
        // ClassCastException here.
        RemoteConfigProvider config = (RemoteConfigProvider) ConfigProvider.getInstance();
        // Registering before sendConfigRequest means the "config" listener is in place when the
        // reply is dispatched.
        registerActionListener("config", config);
        config.sendConfigRequest();

        // Modules start in MRGSModules declaration order; only non-null results are kept, and
        // config listeners are attached after the config request has already gone out.
        for (MRGSModules name : MRGSModules.values()) {
            MRGSLifecycleModule module = startModule(name, service, params, externalParams);
            if (module != null) {
                service.modules.add(module);
                if (module instanceof ConfigProvider.ConfigListener) {
                    config.addConfigListener((ConfigProvider.ConfigListener) module);
                }
            }
        }
        ((Application) MRGServiceImpl.context).registerActivityLifecycleCallbacks(service);
        // Set only after modules and callbacks are in place, so isInitialized true means the whole
        // sequence ran.
        service.initialized = true;
        check.mrgsInitialized = true;

        // the activity that starts the SDK is past these events already
        if (context instanceof Activity) {
            // The Bundle is null because no saved state is at hand for the starting activity.
            service.onActivityCreated((Activity) context, null);
            service.onActivityStarted((Activity) context);
        }
        return service;
    }

    /**
     * If the package is not found, the version and build stay unset, but the app name is still
     * filled.
     */
    private static void fillConfig(MRGServiceParams params) {
        MRGSConfigImpl config = MRGSConfigImpl.INSTANCE;
        config.appId = params.appId;
        config.appSecret = params.appSecret;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            config.appVersion = info.versionName;
            config.appBuild = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            MRGSLog.error("MRGService: no package info", e);
        }
        config.appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * The module, initialised; null when its class is not linked or its initialisation threw.
     * A module that answers false stays, and the integration check tells of it.
     */
    private static MRGSLifecycleModule startModule(MRGSModules name, MRGServiceImpl service,
                                                   MRGServiceParams params, MRGSExternalSDKParams externalParams) {
        IntegrationCheck check = IntegrationCheck.getInstance();
        MRGSLifecycleModule module;
        try {
            Constructor<?> constructor = Class.forName(name.className).getDeclaredConstructor();
            // Allows module classes whose no-argument constructor is not public.
            constructor.setAccessible(true);
            module = (MRGSLifecycleModule) constructor.newInstance();
        } catch (ClassNotFoundException e) {
            MRGSLog.d("MRGService: module " + name.moduleName + " is not linked");
            return null;
        } catch (ReflectiveOperationException | LinkageError e) {
            check.allExternalSDKStarted = false;
            check.addSdkProblem(name.moduleName, "cannot create: " + e);
            MRGSLog.error("MRGService: cannot create module " + name.moduleName, e);
            return null;
        }
        try {
            // A module that returns false is still kept and receives lifecycle events.
            if (!module.initialize(service, params, externalParams)) {
                check.allExternalSDKStarted = false;
                MRGSLog.error("MRGService: module " + name.moduleName + " was not initialised");
            }
            return module;
        } catch (RuntimeException | LinkageError e) {
            check.allExternalSDKStarted = false;
            check.addSdkProblem(name.moduleName, "init error: " + e);
            MRGSLog.error("MRGService: module " + name.moduleName + " failed", e);
            return null;
        }
    }

    /**
     * Keeps the application context of the first context handed in.
     */
    public static void init(Context context) {
        // Only the first non-null context is kept; later calls, such as checkActivity with another
        // activity, change nothing.
        if (MRGServiceImpl.context == null && context != null) {
            MRGServiceImpl.context = context.getApplicationContext();
        }
    }

    /**
     * The kept application context; before any is handed in, the running application's.
     */
    public static Context appContext() {
        if (context == null) {
            try {
                // Asks the framework's ActivityThread for the running Application by reflection;
                // if that yields null, init ignores it and null is returned.
                init((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
            } catch (ReflectiveOperationException e) {
                MRGSLog.error("MRGService: no application context yet", e);
            }
        }
        return context;
    }

    public static void checkActivity(Activity activity) {
        if (activity == null) {
            MRGSLog.error("MRGService: activity is null");
        } else {
            init(activity);
        }
    }

    public static void registerActionListener(String action, MRGSTransferManager.ResultListener listener) {
        synchronized (actionListeners) {
            // The list is created on first use. A listener registered twice under one action is
            // called twice per reply.
            List<MRGSTransferManager.ResultListener> listeners = actionListeners.get(action);
            if (listeners == null) {
                listeners = new ArrayList<>();
                actionListeners.put(action, listeners);
            }
            listeners.add(listener);
        }
    }

    public void removeTransferListener(MRGSTransferManager.ResultListener listener) {
        synchronized (actionListeners) {
            // List.remove drops only the first occurrence, so a listener registered twice under
            // one action stays once.
            for (List<MRGSTransferManager.ResultListener> listeners : actionListeners.values()) {
                listeners.remove(listener);
            }
        }
    }

    private List<MRGSTransferManager.ResultListener> listenersOf(Object action) {
        synchronized (actionListeners) {
            // String.valueOf turns a null action into the key "null". The copy lets listeners
            // register or remove others during dispatch without holding the lock.
            List<MRGSTransferManager.ResultListener> ofAction = actionListeners.get(String.valueOf(action));
            return ofAction != null ? new ArrayList<>(ofAction) : new ArrayList<>();
        }
    }

    /**
     * A reply goes to the listeners of the action it names, else of the request's action.
     */
    @Override
    public void onSuccess(String response, MRGSMap params) {
        // For example, a reply {"action":"config",...} goes to the "config" listeners. If the
        // reply isn't a JSON object or has no action, the request's GET action is used.
        MRGSMap reply = MRGSJson.mapWithString(response);
        Object action = reply != null ? reply.get("action") : null;
        if (action == null && params != null) {
            action = params.getFromPath("GET", "action");
        }
        for (MRGSTransferManager.ResultListener listener : listenersOf(action)) {
            listener.onSuccess(response, params);
        }
    }

    @Override
    public void onFailure(MRGSMap item, String response, MRGSMap params) {
        // A failure has no reply to read, so only the request's GET action picks the listeners.
        Object action = params != null ? params.getFromPath("GET", "action") : null;
        for (MRGSTransferManager.ResultListener listener : listenersOf(action)) {
            listener.onFailure(item, response, params);
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isTestDevice() {
        // Reads the volatile field once so the null check and the flag come from the same params.
        MRGServiceParams params = this.params;
        return params != null && params.testDevice;
    }

    @Override
    public boolean isCrashReportEnabled() {
        MRGServiceParams params = this.params;
        return params != null && params.crashReportEnabled;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        for (MRGSLifecycleModule module : modules) {
            module.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Records for the integration check that the start event reached the SDK.
        IntegrationCheck.getInstance().onStartCalled = true;
        for (MRGSLifecycleModule module : modules) {
            module.onActivityStarted(activity);
        }
    }

    /**
     * In front, the transfer queue sends while its passes go on; it starts from now.
     */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Resetting lastSendTime makes the queue's send interval count from the moment the app
        // comes to the front.
        MRGSTransferManager.lastSendTime = MRGSUtils.currentTimeSeconds();
        MRGSTransferManager.inForeground = true;
        for (MRGSLifecycleModule module : modules) {
            module.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Only the transfer flag changes on pause; modules are not told.
        MRGSTransferManager.inForeground = false;
    }

    /**
     * The queue is kept on disk whenever an activity leaves the screen.
     */
    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Records for the integration check that the stop event reached the SDK.
        IntegrationCheck.getInstance().onStopCalled = true;
        for (MRGSLifecycleModule module : modules) {
            module.onStop();
        }
        // Modules' onStop runs first on the calling thread; the queue write is handed to a
        // background thread so the disk I/O stays off the main thread.
        AsyncExecutor.execute(MRGSTransferManager::keepQueue);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
