package ru.pelraro.mrgservice.analytics;

import java.util.Map;

import ru.pelraro.mrgservice.analytics.internal.MRGSAnalyticsImpl;

/**
 * Base class for all available analytics modules.
 *  <pre>
 *  <code>
 *  MRGSAnalytics.getInstance().getAppsFlyer();
 *  </code>
 *  </pre>
 */
public abstract class MRGSAnalytics {

    /**
     * @return instance of {@link MRGSAppsFlyer}
     * @see MRGSAppsFlyer
     */
    public abstract MRGSAppsFlyer getAppsFlyer();

    /**
     * Send event to specific module.
     *
     * @param event - event name
     * @param params - map of event parameters
     */
    public abstract void sendEvent(String event, Map<String, Object> params);

    /**
     * Written through double-checked locking; volatile makes the fully constructed instance
     * visible to other threads.
     */
    public static volatile MRGSAnalyticsImpl instance;

    @SuppressWarnings("ConstantConditions")
    public static MRGSAnalytics getInstance() {
        if (instance == null) {
            synchronized (MRGSAnalytics.class) {
                // Checked again under the lock so two threads racing past the outer check create
                // only one instance.
                if (instance == null) {
                    instance = new MRGSAnalyticsImpl();
                }
            }
        }
        return instance;
    }
}
