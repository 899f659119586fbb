// Stand-in for the Didomi consent SDK (consent service, not rebuilt). It reaches no server: it is
// ready once initialised with an API key, and the notice it "shows" takes the user's answer from
// the run: the system properties "didomi.purposes" and "didomi.vendors", each a comma-separated
// list of ids, each optionally followed by "=false" (refused). Without either, the notice stays
// open and nothing is chosen. The
// regulation is GDPR (a TCF notice) unless the run sets "didomi.regulation" (GDPR, CCPA, NONE).
package io.didomi.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.HidePreferencesEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Didomi {
    private static Didomi instance;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<DidomiCallable> readyCallbacks = new ArrayList<>();
    private final List<DidomiCallable> errorCallbacks = new ArrayList<>();
    private final Map<String, CurrentUserStatus.PurposeStatus> purposes = new HashMap<>();
    private final Map<String, CurrentUserStatus.VendorStatus> vendors = new HashMap<>();
    private boolean ready;
    private boolean failed;
    private boolean statusCollected;

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    // Nothing is logged but a failed callback.
    public void setLogLevel(int level) {
    }

    public synchronized void onReady(DidomiCallable callable) {
        if (ready) {
            run(callable);
        } else {
            readyCallbacks.add(callable);
        }
    }

    public synchronized void onError(DidomiCallable callable) {
        if (failed) {
            run(callable);
        } else {
            errorCallbacks.add(callable);
        }
    }

    /**
     * Readiness here rests only on a non-empty API key and is settled on the next main-thread
     * turn; the SDK loads its configuration from the network and can fail for other reasons.
     */
    public void initialize(Application application, DidomiInitializeParameters parameters) {
        boolean valid = parameters.apiKey != null && !parameters.apiKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            List<DidomiCallable> callbacks;
            synchronized (this) {
                ready = valid;
                failed = !valid;
                callbacks = new ArrayList<>(valid ? readyCallbacks : errorCallbacks);
                readyCallbacks.clear();
                errorCallbacks.clear();
            }
            callbacks.forEach(Didomi::run);
        });
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized CurrentUserStatus getCurrentUserStatus() throws DidomiNotReadyException {
        checkReady();
        return new CurrentUserStatus(new HashMap<>(purposes), new HashMap<>(vendors), regulation());
    }

    public synchronized boolean shouldUserStatusBeCollected() throws DidomiNotReadyException {
        checkReady();
        return regulation() != Regulation.NONE && !statusCollected;
    }

    public synchronized void reset() throws DidomiNotReadyException {
        checkReady();
        purposes.clear();
        vendors.clear();
        statusCollected = false;
    }

    /**
     * Does nothing here; the SDK's setupUI shows the notice by itself when consent must be
     * collected.
     */
    public void setupUI(FragmentActivity activity) {
    }

    public void showNotice(FragmentActivity activity) throws DidomiNotReadyException {
        if (answer()) {
            listeners.forEach(l -> l.hideNotice(new HideNoticeEvent()));
        }
    }

    public void showPreferences(FragmentActivity activity) throws DidomiNotReadyException {
        if (answer()) {
            listeners.forEach(l -> l.hidePreferences(new HidePreferencesEvent()));
        }
    }

    /** The user's answer on the shown screen, taken from the run; true once the screen closes. */
    private boolean answer() throws DidomiNotReadyException {
        String purposeChoices = System.getProperty("didomi.purposes");
        String vendorChoices = System.getProperty("didomi.vendors");
        synchronized (this) {
            checkReady();
            if (purposeChoices == null && vendorChoices == null) {
                return false;
            }
            purposes.clear();
            vendors.clear();
            choices(purposeChoices).forEach((id, on) -> purposes.put(id, new CurrentUserStatus.PurposeStatus(on)));
            choices(vendorChoices).forEach((id, on) -> vendors.put(id, new CurrentUserStatus.VendorStatus(on)));
            statusCollected = true;
        }
        listeners.forEach(l -> l.consentChanged(new ConsentChangedEvent()));
        return true;
    }

    private static Map<String, Boolean> choices(String list) {
        Map<String, Boolean> result = new HashMap<>();
        for (String entry : list == null ? new String[0] : list.split(",")) {
            String[] pair = entry.trim().split("=");
            if (!pair[0].isEmpty()) {
                result.put(pair[0], pair.length == 1 || Boolean.parseBoolean(pair[1]));
            }
        }
        return result;
    }

    /**
     * Read afresh on each call from the run; an unknown name makes valueOf throw
     * IllegalArgumentException, where the SDK takes the regulation from its configuration and the
     * user's location.
     */
    private static Regulation regulation() {
        return Regulation.valueOf(System.getProperty("didomi.regulation", "GDPR"));
    }

    private void checkReady() throws DidomiNotReadyException {
        if (!ready) {
            throw new DidomiNotReadyException();
        }
    }

    private static void run(DidomiCallable callable) {
        try {
            callable.call();
        } catch (Exception e) {
            Log.e("Didomi", "callback failed: " + e);
        }
    }
}
