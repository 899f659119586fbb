// Stand-in for the Facebook SDK's crash shield: no object is shielded, and a caught throwable is logged.
package com.facebook.internal.instrument.crashshield;

import android.util.Log;

public final class CrashShieldHandler {
    public static boolean isObjectCrashShielded(Object o) {
        return false;
    }

    public static void handleThrowable(Throwable e, Object o) {
        Log.w("CrashShieldHandler", "caught in " + o, e);
    }
}
