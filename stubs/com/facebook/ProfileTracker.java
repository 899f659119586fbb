// Stand-in for the Facebook SDK's ProfileTracker: told when the current profile changes.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> s_trackers = new CopyOnWriteArrayList<>();

    public ProfileTracker() {
        s_trackers.add(this);
    }

    public void stopTracking() {
        s_trackers.remove(this);
    }

    public abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    static void notifyAll(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : s_trackers) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
