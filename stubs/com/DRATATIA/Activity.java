// Stand-in for the native engine's Java layer (the engine itself is not rebuilt here). It loads
// no library; each call that would reach the native side is printed as one line on stdout and
// kept in NATIVE_CALLS, so that a run shows what the engine got.
package com.DRATATIA;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Activity extends FragmentActivity {
    /** What the native side received, one line per call, in order. */
    public static final List<String> NATIVE_CALLS = new CopyOnWriteArrayList<>();

    private static final ExecutorService GAME_THREAD = Executors.newSingleThreadExecutor(r -> new Thread(r, "GameThread"));
    private static boolean libraryLoaded;

    /** The native side's entry for answers of the platform extensions. */
    public static void nativeCall(String line) {
        NATIVE_CALLS.add(line);
        System.out.println("[engine] " + line);
    }

    public static synchronized void ensureLoadLibrary() {
        if (!libraryLoaded) {
            libraryLoaded = true;
            Log.i("engine", "no native library under the stand-in engine");
        }
    }

    public void syncRunOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void runOnGameThread(Runnable action) {
        GAME_THREAD.execute(() -> {
            try {
                action.run();
            } catch (UnsatisfiedLinkError e) {
                nativeCall("undelivered " + e.getMessage());
            }
        });
    }

    public void asyncResolve(long delegate, String value) {
        nativeCall("asyncResolve " + delegate + " " + value);
    }

    public void emitOnTextInputAccepted(String text) {
        nativeCall("emitOnTextInputAccepted " + text);
    }

    public void emitOnTextInputDismiss() {
        nativeCall("emitOnTextInputDismiss");
    }
}
