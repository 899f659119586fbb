/*
 * Stands in for MyTracker while it is not initialized; the module's onConfigChanged ignores
 * updates while this is the delegate. Every override only logs the method name and a
 * not-initialized message. Listeners, settings, events and purchase data passed in are dropped,
 * not queued, so nothing here reaches the tracker later. The consumer given to getInstanceId is
 * never called, so no id is ever delivered through this class.
 */
package ru.pelraro.mrgservice.internal.my.tracker;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMyTracker;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class NotInitializedMyTracker extends MRGSMyTracker {

    @Override
    public void setMyTrackerListener(MRGSMyTrackerListener listener) {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void setAttributionListener(MRGSMyTrackerAttributionListener listener) {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void setBufferingPeriod(int seconds) {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void setForcingPeriod(int seconds) {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void getInstanceId(@NonNull Context ctx,
                              @NonNull Consumer<String> instanceIdConsumer) {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void flush() {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void trackEvent(@NonNull String name, @Nullable Map<String, String> attributes) {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void trackRegistrationEvent(@Nullable Map<String, String> attributes) {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void trackLoginEvent(@Nullable Map<String, String> attributes) {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void trackPurchaseEvent(@NonNull String skuDetails, @NonNull String purchaseData, @NonNull String dataSignature) {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void trackRegistrationEvent() {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void trackLoginEvent() {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void setLaunchTimeout(int seconds) {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void trackLaunchManually(@NonNull Activity activity) {
        MRGSLog.function();
        logNotInitialized();
    }

    /**
     * This shared debug-level message follows the function log in every override.
     */
    public void logNotInitialized() {
        MRGSLog.d("MyTracker wasn't initialized.");
    }
}
