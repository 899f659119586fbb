package ru.pelraro.mrgservice.internal;

/**
 * The SDK's modules, started in this order. Each lives in its own package and is created from its
 * class name; a module whose class is not linked is left out.
 */
public enum MRGSModules {
    ANALYTICS("MRGSAnalytics", "ru.pelraro.mrgservice.analytics.internal.MRGSAnalyticsModule"),
    MY_TRACKER("MRGSMyTracker", "ru.pelraro.mrgservice.internal.my.tracker.MRGSMyTrackerModule"),
    GDPR("MRGSGDPR", "ru.pelraro.mrgservice.gdpr.internal.MRGSGDPRModule");

    public final String moduleName;
    public final String className;

    MRGSModules(String moduleName, String className) {
        this.moduleName = moduleName;
        this.className = className;
    }
}
