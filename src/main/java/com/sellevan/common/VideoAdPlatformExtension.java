/*
 * Adds a user-consent layer on top of the ironSource ad bridge in the base class, using the UMP
 * consent library through a consent manager. The manager is obtained in onActivityCreated. Consent
 * commands are answered in process before anything else is passed to the base class. Each consent
 * method checks the manager for null first and falls back to a default: ads allowed, no privacy
 * options required, or no action. The privacy options form is shown through a Runnable run on the
 * UI thread, and form errors from both flows are only logged.
 */
package com.sellevan.common;

import android.os.Bundle;

import com.DRATATIA.Log;
import com.google.android.ump.FormError;
import com.jalsatix.Activity;

public class VideoAdPlatformExtension extends VideoAdPlatformExtensionBase {

    /**
     * Log tag shared by the consent logging in this class; the nested Runnable repeats the same
     * string literally.
     */
    private static final String TAG = "video_ad_admob_consent";

    // for diagnostics purposes only
    private static void logFormError(FormError error) {
        if (error != null) {
            Log.w(TAG, error.getErrorCode() + ": " + error.getMessage());
        }
    }

    /**
     * Stays null until onActivityCreated obtains a manager; if getInstance throws, it keeps its
     * previous value and every consent method below takes its fallback branch.
     */
    GoogleMobileAdsConsentManager m_google_mobile_ads_consent_manager;

    public VideoAdPlatformExtension(String app_key) {
        super(app_key);
    }

    /**
     * With no manager, ads are allowed rather than blocked, so ad requests are never held back
     * just because the manager could not be created.
     */
    public boolean canRequestAds() {
        if (m_google_mobile_ads_consent_manager != null) {
            return m_google_mobile_ads_consent_manager.canRequestAds();
        }
        return true;
    }

    public void gatherConsent(Activity activity) {
        if (m_google_mobile_ads_consent_manager == null) {
            return;
        }

        // The completion callback only logs a non-null error; nothing is reported back to the
        // caller, and process answers "success" as soon as the request is handed off.
        m_google_mobile_ads_consent_manager.gatherConsent(activity, error -> logFormError(error));
    }

    public boolean isPrivacyOptionsRequired() {
        if (m_google_mobile_ads_consent_manager != null) {
            return m_google_mobile_ads_consent_manager.isPrivacyOptionsRequired();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        // Initialize google consent manager here
        try {
            // The application context is passed rather than the activity itself, so the manager
            // does not hold this activity.
            m_google_mobile_ads_consent_manager = GoogleMobileAdsConsentManager.getInstance(activity.getApplicationContext());
        }
        catch (Exception error) {
            // Any exception is logged only; the extension keeps working without consent handling.
            Log.w(TAG, "create consent manager failed:" + error.getMessage());
        }
    }

    public void presentPrivacyOptionsForm(Activity activity) {
        if (m_google_mobile_ads_consent_manager == null) {
            return;
        }

        // show the form on the UI thread
        activity.runOnUiThread(new ShowPrivacyOptionsForm(this, activity));
    }

    @Override
    public String process(Activity activity, String command, String args) {
        // A command matched here returns "success" or falls through to super.process. Example:
        // "video_ad_can_request_ads" with canRequestAds() false reaches the base class, which
        // matches no such command and returns null, so the caller gets null instead of "success".
        if (command.equals("video_ad_gather_consent")) {
            gatherConsent(activity);
            return "success";
        }
        else if (command.equals("video_ad_consent_used")) {
            return "success";
        }
        else if (command.equals("video_ad_can_request_ads")) {
            if (canRequestAds()) {
                return "success";
            }
        }
        else if (command.equals("video_ad_is_privacy_options_required")) {
            if (isPrivacyOptionsRequired()) {
                return "success";
            }
        }
        else if (command.equals("video_ad_present_privacy_options_form")) {
            presentPrivacyOptionsForm(activity);
            return "success";
        }
        else if (command.equals("video_ad_reset_consent")) {
            resetConsent();
            return "success";
        }
        return super.process(activity, command, args);
    }

    public void resetConsent() {
        if (m_google_mobile_ads_consent_manager != null) {
            m_google_mobile_ads_consent_manager.resetConsent();
        }
    }

    /**
     * Holds the extension and activity so the form can be shown later on the UI thread; the
     * manager is read from the extension only when run() executes.
     */
    private static class ShowPrivacyOptionsForm implements Runnable {

        final VideoAdPlatformExtension extension;
        final Activity activity;

        public ShowPrivacyOptionsForm(VideoAdPlatformExtension extension, Activity activity) {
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
}
