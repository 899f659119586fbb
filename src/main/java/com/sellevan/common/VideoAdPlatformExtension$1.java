package com.sellevan.common;

import com.DRATATIA.Log;
import com.google.android.ump.FormError;
import com.jalsatix.Activity;

/**
 * Posted to the UI thread to show the privacy options form for the given activity. A form error is
 * only logged at info level, asking the user to retry later.
 */
class VideoAdPlatformExtension$1 implements java.lang.Runnable {

    final VideoAdPlatformExtension extension;
    final Activity activity;

    public VideoAdPlatformExtension$1(VideoAdPlatformExtension extension, Activity activity) {
        this.extension = extension;
        this.activity = activity;
    }

    // for diagnostics purposes only
    private static void logFormError(FormError error) {
        if (error != null) {
            Log.i("video_ad_admob_consent", "Please try present privacy options form again later, error: " + error.getMessage());
        }
    }

    @Override
    public void run() {
        extension.m_google_mobile_ads_consent_manager.showPrivacyOptionsForm(activity, error -> logFormError(error));
    }
}
