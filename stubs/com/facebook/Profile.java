// Stand-in for the Facebook SDK's Profile. Setting the profile tells the ProfileTrackers on the
// main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class Profile {
    private static volatile Profile s_current;

    private final String m_id;
    private final String m_name;

    public Profile(String id, String name) {
        m_id = id;
        m_name = name;
    }

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public static Profile getCurrentProfile() {
        return s_current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = s_current;
        s_current = profile;
        new Handler(Looper.getMainLooper()).post(() -> ProfileTracker.notifyAll(old, profile));
    }
}
