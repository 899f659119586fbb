// Stand-in for the Facebook SDK's Profile (c: current profile, a: id, e: name). Setting the profile
// tells the ProfileTrackers on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class Profile {
    private static volatile Profile s_current;

    public final String a;
    public final String e;

    public Profile(String id, String name) {
        a = id;
        e = name;
    }

    public static Profile c() {
        return s_current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = s_current;
        s_current = profile;
        new Handler(Looper.getMainLooper()).post(() -> ProfileTracker.notifyAll(old, profile));
    }
}
