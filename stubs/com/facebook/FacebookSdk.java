// Stand-in for the Facebook SDK's FacebookSdk (f: isInitialized, k: sdkInitialize, a: getExecutor).
package com.facebook;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FacebookSdk {
    private static volatile Context s_context;
    private static final Executor s_executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "FacebookSdk"));

    private FacebookSdk() {
    }

    public static boolean f() {
        return s_context != null;
    }

    public static void k(Context context) {
        s_context = context.getApplicationContext();
    }

    public static Executor a() {
        return s_executor;
    }

    private static volatile String[] s_dataProcessingOptions = new String[0];

    /** Keeps the data processing options (e.g. "LDU" with its country and state). */
    public static void setDataProcessingOptions(String[] options, int country, int state) {
        s_dataProcessingOptions = options != null ? options.clone() : new String[0];
    }
}
