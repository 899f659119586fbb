// Stand-in for the Mintegral SDK (not served by Maven Central): keeps the do-not-track status.
package com.mintegral.msdk;

public class MIntegralSDK {
    public boolean doNotTrack;

    public void setDoNotTrackStatus(boolean status) {
        doNotTrack = status;
    }
}
