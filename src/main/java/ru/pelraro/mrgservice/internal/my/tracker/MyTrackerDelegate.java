package ru.pelraro.mrgservice.internal.my.tracker;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import ru.pelraro.mrgservice.MRGSMyTracker;
import ru.pelraro.mrgservice.utils.optional.Consumer;

/**
 * Forwards every call to the current delegate. It starts as a not-initialized placeholder, and
 * swapping the delegate redirects all later calls.
 */
public final class MyTrackerDelegate extends MRGSMyTracker {
    public MRGSMyTracker delegate = new NotInitializedMyTracker();

    /**
     * True only when the delegate is the real implementation and its external params enable metric
     * forwarding. A placeholder delegate or null params gives false.
     */
    public final boolean isExternalSdkEnabled() {
        MRGSMyTracker mRGSMyTracker = this.delegate;
        return (mRGSMyTracker instanceof MyTrackerImpl) && ((MyTrackerImpl) mRGSMyTracker).externalParams != null && ((MyTrackerImpl) mRGSMyTracker).externalParams.isForwardMetricsEnabled;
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
    public final void trackLoginEvent(Map<String, String> map) {
        this.delegate.trackLoginEvent(map);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackRegistrationEvent(Map<String, String> map) {
        this.delegate.trackRegistrationEvent(map);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void flush() {
        this.delegate.flush();
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void getInstanceId(Context context, Consumer<String> consumer) {
        this.delegate.getInstanceId(context, consumer);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setAttributionListener(MRGSMyTrackerAttributionListener mRGSMyTrackerAttributionListener) {
        this.delegate.setAttributionListener(mRGSMyTrackerAttributionListener);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setBufferingPeriod(int i) {
        this.delegate.setBufferingPeriod(i);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setForcingPeriod(int i) {
        this.delegate.setForcingPeriod(i);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setLaunchTimeout(int i) {
        this.delegate.setLaunchTimeout(i);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void setMyTrackerListener(MRGSMyTrackerListener mRGSMyTrackerListener) {
        this.delegate.setMyTrackerListener(mRGSMyTrackerListener);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackEvent(String str, Map<String, String> map) {
        this.delegate.trackEvent(str, map);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackLaunchManually(Activity activity) {
        this.delegate.trackLaunchManually(activity);
    }

    @Override // ru.pelraro.mrgservice.MRGSMyTracker
    public final void trackPurchaseEvent(String str, String str2, String str3) {
        this.delegate.trackPurchaseEvent(str, str2, str3);
    }
}
