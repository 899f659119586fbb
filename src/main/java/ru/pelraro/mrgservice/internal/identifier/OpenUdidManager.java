/*
 * Shared state and helpers for resolving the openUdid: the resolved value, the preference cache,
 * the platform, and a fallback that loads or creates a device-based id. retrieveId asks an
 * IdentifierSource for its id and retries up to three times on timeout. notifyConsumer delivers a
 * result either inline or through AsyncExecutor. OpenUdidRetrieveTask decides the order in which
 * these are used.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSPlatform;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.utils.AsyncExecutor;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class OpenUdidManager {

    /**
     * Base retry delay of 3000 ms, which retrieveId multiplies by the attempt number.
     */
    public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(3L);

    public static OpenUdidManager instance = null;

    public final OpenUdidCache cache = new OpenUdidCache();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Volatile so that a value set by a retrieve task on one thread is seen by later tasks on
     * other threads.
     */
    public volatile String openUdid;
    /**
     * OpenUdidRetrieveTask reads this to pick the device id fallback; null is handled like any
     * platform other than FACEBOOK_CLOUD.
     */
    public MRGSPlatform platform;

    public static OpenUdidManager getInstance() {
        OpenUdidManager res = instance;
        if (res == null) {
            synchronized (OpenUdidManager.class) {
                res = instance;
                if (res == null)
                    instance = res = new OpenUdidManager();
            }
        }
        return res;
    }

    public void notifyConsumer(final Consumer<String> consumer, final String udid, boolean async) {
        if (async) {
            // Async delivery runs the callback on AsyncExecutor, so work inside the consumer does
            // not hold up the resolving thread.
            AsyncExecutor.executeAsync(() -> consumer.accept(udid));
        } else {
            consumer.accept(udid);
        }
    }

    @NonNull
    public String loadOrCreateUdid(Context context) {
        String key = "OpenUdid";
        // Once the OpenUdid preference is written, every later call returns it, so the generated
        // id stays the same until that storage is cleared.
        String res = MRGSUtils.getString(key, null);
        if (res == null) {
            @SuppressLint("HardwareIds")
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // A null ANDROID_ID becomes empty, then fails the length test below and is replaced.
            androidId = androidId != null ? androidId : "";

            // An id equal to the listed fixed value, or shorter than 15 characters, is replaced by
            // a random UUID; a 16-character id other than that value is kept as is.
            if (androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
                androidId = UUID.randomUUID().toString();
            }
            res = androidId;
            MRGSUtils.putString(key, res);
        }
        return res;
    }

    @WorkerThread
    @Nullable
    public String retrieveId(@NonNull Context context, @NonNull IdentifierSource source, int attempt) {
        String className = source.getClass().getSimpleName();
        try {
            return source.fetchInfo(context).getId();
        } catch (TimeoutException e) {
            // Timeouts are retried up to three times, with sleeps of 3000, 6000 and 9000 ms, so
            // four fetches and 18 s of waiting before null is returned. An interrupted sleep is
            // logged and the retry still goes ahead.
            if (attempt < 3) {
                attempt++;
                long timeout = TIMEOUT_MILLIS * attempt;
                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException interrupted) {
                    MRGSLog.error("[ThreadPool]  sleep exception", interrupted);
                }
                return retrieveId(context, source, attempt);
            }

            MRGSLog.error(className + " Couldn't retrieve id, because of timeout", e);
            return null;
        } catch (Exception e) {
            MRGSLog.error(className + " Couldn't retrieve id", e);

            return null;
        } catch (NoClassDefFoundError e) {
            MRGSLog.error(className + " didn't have dependencies", e);

            return null;
        }
    }
}
