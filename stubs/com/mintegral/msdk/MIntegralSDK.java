// Stand-in for the Mintegral SDK (not served by Maven Central): no ad network is reached, so the
// do-not-track status goes nowhere.
package com.mintegral.msdk;

public class MIntegralSDK {
    public void setDoNotTrackStatus(boolean status) {
    }
}
