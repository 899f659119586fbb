/*
 * Forwards every tracker call to whichever MRGSMyTracker sits in the delegate field, so callers
 * can keep this one object while the implementation behind it changes. It starts with a
 * NotInitializedMyTracker. Assigning another tracker, such as a MyTrackerImpl, to the field
 * redirects all later calls, while calls made before that reach the initial object.
 */
package ru.pelraro.mrgservice.internal.my.tracker;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import ru.pelraro.mrgservice.MRGSMyTracker;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class MyTrackerDelegate extends MRGSMyTracker {
    /**
     * Public and mutable so other code can swap it; each forwarding method reads it once per call.
     */
    public MRGSMyTracker delegate = new NotInitializedMyTracker();

    /**
     * True only when the current delegate is a MyTrackerImpl whose externalParams are set and have
     * isForwardMetricsEnabled on; while the initial NotInitializedMyTracker is installed it is
     * always false.
     */
    public final boolean isExternalSdkEnabled() {
        // Copied to a local so the type check and both casts below see the same object even if the
        // field is reassigned meanwhile.
        MRGSMyTracker tracker = this.delegate;
        return (tracker instanceof MyTrackerImpl) && ((MyTrackerImpl) tracker).externalParams != null && ((MyTrackerImpl) tracker).externalParams.isForwardMetricsEnabled;
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackLoginEvent() {
        this.delegate.trackLoginEvent();
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackRegistrationEvent() {
        this.delegate.trackRegistrationEvent();
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackLoginEvent(Map<String, String> attributes) {
        this.delegate.trackLoginEvent(attributes);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackRegistrationEvent(Map<String, String> attributes) {
        this.delegate.trackRegistrationEvent(attributes);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void flush() {
        this.delegate.flush();
    }

    /**
     * Passes the consumer through unchanged, so when and on which thread it is called depends on
     * the current delegate; MyTrackerImpl ignores a null consumer and delivers the id on the main
     * thread.
     */
    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void getInstanceId(Context context, Consumer<String> consumer) {
        this.delegate.getInstanceId(context, consumer);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setAttributionListener(MRGSMyTrackerAttributionListener listener) {
        this.delegate.setAttributionListener(listener);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setBufferingPeriod(int seconds) {
        this.delegate.setBufferingPeriod(seconds);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setForcingPeriod(int seconds) {
        this.delegate.setForcingPeriod(seconds);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setLaunchTimeout(int seconds) {
        this.delegate.setLaunchTimeout(seconds);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setMyTrackerListener(MRGSMyTrackerListener listener) {
        this.delegate.setMyTrackerListener(listener);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackEvent(String name, Map<String, String> attributes) {
        this.delegate.trackEvent(name, attributes);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackLaunchManually(Activity activity) {
        this.delegate.trackLaunchManually(activity);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackPurchaseEvent(String skuDetails, String purchaseData, String dataSignature) {
        this.delegate.trackPurchaseEvent(skuDetails, purchaseData, dataSignature);
    }
}
