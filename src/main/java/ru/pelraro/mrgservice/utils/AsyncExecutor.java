package ru.pelraro.mrgservice.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's work on a pool of background threads, and its callbacks on the main thread.
 */
public final class AsyncExecutor {
    public static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "MRGSAsyncExecutor");
        thread.setDaemon(true);
        return thread;
    });

    private AsyncExecutor() {
    }

    public static void execute(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static void executeInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static void executeAsync(Runnable task) {
        BACKGROUND.execute(task);
    }

    /**
     * Always posts, so the task runs after the current main-thread work.
     */
    public static void executeOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            executeOnMainThread(task);
        }
    }
}
