package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.internal.MRGServiceImpl;

/**
 * The SDK's entry point: service() starts it once, with the app's parameters.
 */
public abstract class MRGService {

    /**
     * Starts the SDK: identifiers, the transfer queue, the remote config and the modules. Called
     * from an activity, that activity's created and started events reach the modules too.
     */
    @NonNull
    public static MRGService service(@NonNull Context context, @NonNull MRGServiceParams params,
                                     @NonNull MRGSExternalSDKParams externalParams) {
        return MRGServiceImpl.start(context, params, externalParams);
    }

    @NonNull
    public static MRGService getInstance() {
        return MRGServiceImpl.INSTANCE;
    }

    /**
     * The application context, known before service() from the first activity or the application.
     */
    public static Context getAppContext() {
        return MRGServiceImpl.appContext();
    }

    public static SharedPreferences getSharedPreferences(@NonNull Context context, @NonNull String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public abstract boolean isInitialized();

    public abstract boolean isTestDevice();

    public abstract boolean isCrashReportEnabled();
}
