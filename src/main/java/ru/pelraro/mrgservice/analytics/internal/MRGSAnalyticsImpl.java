/*
 * Concrete analytics singleton that owns the one AppsFlyer wrapper and hands every generic event
 * to it.
 */
package ru.pelraro.mrgservice.analytics.internal;

import java.util.Map;

import ru.pelraro.mrgservice.analytics.MRGSAnalytics;
import ru.pelraro.mrgservice.analytics.MRGSAppsFlyer;

public final class MRGSAnalyticsImpl extends MRGSAnalytics {

    public final MRGSAppsFlyerImpl appsFlyer = new MRGSAppsFlyerImpl();

    @Override
    public final MRGSAppsFlyer getAppsFlyer() {
        return appsFlyer;
    }

    @Override
    public final void sendEvent(String event, Map<String, Object> params) {
        // Generic events go straight to the AppsFlyer wrapper, which drops them until its init has
        // run.
        appsFlyer.sendEvent(event, params);
    }
}
