package com.sellevan.common;

import com.DRATATIA.Log;

/**
 * The game hooks that the native side calls on the activity. Each one here is the default for a
 * build without the consent and statistics SDK; MRGSActivity and GPActivity override them.
 */
public abstract class BaseActivity extends com.jalsatix.Activity
{
    private static final String TAG = "BaseActivity";

    public void gameGDPRAccepted() {}

    public void setGameGDPRSupported() {}

    public boolean needShowCCPA() { return false; }

    public boolean getCCPAStatus() { return true; }

    public void setCCPAStatus(boolean accepted) {}

    // Answers false: no country lookup, so the delegate is never resolved.
    public boolean geoIpInfo(long asyncResolveDelegate) { return false; }

    public boolean waitGDPR() { return false; }

    public boolean isGDPRAccepted() { return true; }

    public boolean needShowGameGDPR() { return false; }

    public void reportGameStarted() {}

    public void addMetricMyStat(int a_id, int metric_id, int subMetric, int value) {}

    public void loginMyStatUser(String user_id, boolean registration) {}

    public void flushMyStat() {}

    // Answers false: no review flow, so the game shows its own fallback.
    public boolean showAppReview(long delegate)
    {
        Log.i(TAG, "no app review on this build");
        return false;
    }
}
