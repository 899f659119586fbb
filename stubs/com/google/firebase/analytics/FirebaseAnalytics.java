// Stand-in for Firebase Analytics (Google's SDK, not served here). It keeps what it is given, as
// the real SDK holds it before upload: events with their bundles, the user id, the consent, user
// properties and the collection flag. The store's obfuscated member names are the ones the code
// calls; the public methods hand on to them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** The measurement store behind the public API. */
    public final Store a = new Store();

    /** The consent types of setConsent. */
    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    /** The consent status of each type. */
    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        a.zzo(id);
    }

    public void logEvent(String name, Bundle params) {
        a.zzh(name, params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        a.zzq(enabled);
    }

    /** The id is made once collection is on; until then the task fails. */
    public Task<String> getAppInstanceId() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        if (a.collectionEnabled) {
            source.setResult(a.appInstanceId);
        } else {
            source.setException(new IllegalStateException("analytics collection is off"));
        }
        return source.getTask();
    }

    public static final class Store {
        public final List<String> eventNames = new CopyOnWriteArrayList<>();
        public final List<Bundle> eventParams = new CopyOnWriteArrayList<>();
        public final Bundle consent = new Bundle();
        public final Map<String, Object> userProperties = new ConcurrentHashMap<>();
        public volatile String userId;
        public volatile boolean collectionEnabled;
        final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

        /** setConsent */
        public void zzr(Bundle bundle) {
            consent.putAll(bundle);
        }

        /** setUserId */
        public void zzo(String id) {
            userId = id;
        }

        /** logEvent */
        public void zzh(String name, Bundle params) {
            eventNames.add(name);
            eventParams.add(new Bundle(params));
        }

        /** setAnalyticsCollectionEnabled */
        public void zzq(boolean enabled) {
            collectionEnabled = enabled;
        }

        /** setUserProperty */
        public void zzN(String origin, String name, Object value, boolean fromApp) {
            userProperties.put(name, value);
        }

        /** setMeasurementEnabled */
        public void zzK(boolean enabled) {
            collectionEnabled = enabled;
        }
    }
}
