// Stand-in for Google's User Messaging Platform ConsentInformation. No consent server: an update
// decides from the device's region (its locale's country) whether consent is required (EEA, UK,
// Switzerland) and keeps the status in memory until reset.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The stub reads the region from the locale's country, not a consent server. It ignores params and
 * never calls the failure listener. Status lives only in memory and is UNKNOWN again after a
 * restart, unlike the real SDK, which stores consent.
 */
public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    private static final Set<String> REGULATED = new HashSet<>(Arrays.asList("AT", "BE", "BG", "HR",
            "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT",
            "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

    private volatile int m_status = UNKNOWN;
    private volatile boolean m_regulated;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        m_regulated = REGULATED.contains(Locale.getDefault().getCountry());
        if (m_status != OBTAINED) {
            m_status = m_regulated ? REQUIRED : NOT_REQUIRED;
        }
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return m_status;
    }

    public boolean canRequestAds() {
        return m_status == NOT_REQUIRED || m_status == OBTAINED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (m_status == UNKNOWN) {
            return PrivacyOptionsRequirementStatus.UNKNOWN;
        }
        return m_regulated ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public void reset() {
        m_status = UNKNOWN;
        m_regulated = false;
    }

    // The user answered a consent form.
    void answered() {
        m_status = OBTAINED;
    }
}
