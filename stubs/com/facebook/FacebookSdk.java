// Stand-in for the Facebook SDK's FacebookSdk.
package com.facebook;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FacebookSdk {
    private static volatile Context s_context;
    private static final Executor s_executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "FacebookSdk"));

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return s_context != null;
    }

    public static void sdkInitialize(Context context) {
        s_context = context.getApplicationContext();
    }

    public static Executor getExecutor() {
        return s_executor;
    }

    // The stand-in sends no data to Facebook, so the data processing options go nowhere.
    public static void setDataProcessingOptions(String[] options, int country, int state) {
    }
}
