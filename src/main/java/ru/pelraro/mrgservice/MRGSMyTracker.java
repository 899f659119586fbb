package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import ru.pelraro.mrgservice.internal.my.tracker.MyTrackerDelegate;
import ru.pelraro.mrgservice.utils.optional.Consumer;

/**
 * The myTracker API. getInstance() answers one delegate that forwards to the tracker once the SDK
 * has started it, and only logs before.
 */
public abstract class MRGSMyTracker {
    private static final MyTrackerDelegate instance = new MyTrackerDelegate();

    /** The user id set with MRGSUsers is given to myTracker as its custom user id too. */
    public static boolean customUserIdEnabled = true;
    public static boolean skipAuthorizeUserTracking = false;

    public static MRGSMyTracker getInstance() {
        return instance;
    }

    public interface MRGSMyTrackerListener {
        void onInitComplete(MRGSMyTracker tracker);
    }

    public interface MRGSMyTrackerAttributionListener {
        void onDeepLink(String deeplink);
    }

    public abstract void setMyTrackerListener(MRGSMyTrackerListener listener);

    public abstract void setAttributionListener(MRGSMyTrackerAttributionListener listener);

    public abstract void setBufferingPeriod(int seconds);

    public abstract void setForcingPeriod(int seconds);

    public abstract void setLaunchTimeout(int seconds);

    public abstract void getInstanceId(Context context, Consumer<String> consumer);

    public abstract void flush();

    public abstract void trackEvent(String name, Map<String, String> attributes);

    public abstract void trackLoginEvent();

    public abstract void trackLoginEvent(Map<String, String> attributes);

    public abstract void trackRegistrationEvent();

    public abstract void trackRegistrationEvent(Map<String, String> attributes);

    public abstract void trackPurchaseEvent(String skuDetails, String purchaseData, String dataSignature);

    public abstract void trackLaunchManually(Activity activity);
}
