package ru.pelraro.mrgservice.internal;

import android.app.Activity;

/**
 * Abstract implementation of ActivityLifecycleListener.
 * The activity callbacks do nothing by default; onStop cannot be overridden.
 */
public abstract class MRGSLifecycleModule implements ActivityLifecycleListener, SslConfig {

    /**
     * Declared final, so subclasses can't hook onStop; the empty body is what every module runs.
     */
    @Override
    final public void onStop() {
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }
}
