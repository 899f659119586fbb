package ru.pelraro.mrgservice.internal;

import android.app.Activity;

/**
 * The activity events a module of the SDK receives.
 */
public interface ActivityLifecycleListener {

    void onStop();

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);
}
