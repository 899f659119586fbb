// Stand-in for SafeDK's com.safedk.android.utils.Logger (an ad-SDK monitor, not served): writes
// the line to the platform log.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
        android.util.Log.d("SafeDK", message);
    }
}
