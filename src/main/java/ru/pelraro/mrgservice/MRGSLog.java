/*
 * Static wrappers over android.util.Log under one tag; each message passes through String.valueOf,
 * so a null message prints as "null".
 */
package ru.pelraro.mrgservice;

import android.util.Log;

/**
 * The SDK's log, written under the tag "MRGService".
 */
public final class MRGSLog {
    public static final String TAG = "MRGService";

    private MRGSLog() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Verbose SDK trace.
     */
    public static void vp(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void warning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable tr) {
        Log.e(TAG, String.valueOf(message), tr);
    }

    public static void error(Throwable tr) {
        // A throwable's message may be null; the stack trace is still logged.
        Log.e(TAG, String.valueOf(tr.getMessage()), tr);
    }

    /**
     * Logs the name of the calling method.
     */
    public static void function() {
        // Frame 0 is function itself and frame 1 its caller; the length check covers a trace with
        // no caller frame.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length > 1) {
            Log.v(TAG, trace[1].getClassName() + "#" + trace[1].getMethodName());
        }
    }
}
