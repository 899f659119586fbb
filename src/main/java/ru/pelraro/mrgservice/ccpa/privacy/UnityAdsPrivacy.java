/*
 * Records the user's data-sharing choice in Unity Ads metadata under the privacy.consent key,
 * built from the activity held by the base class.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.unity3d.ads.metadata.MetaData;

public class UnityAdsPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.unity3d.ads.metadata.MetaData";
    private static final String UNITY_PRIVACY_CONSENT = "privacy.consent";

    public UnityAdsPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // A fresh MetaData is made on each call, and commit follows set so the staged value is
            // passed on to the SDK. Any failure, including a missing SDK, is caught and logged.
            MetaData privacyMetadata = new MetaData(activity);
            privacyMetadata.set(UNITY_PRIVACY_CONSENT, Boolean.TRUE);
            privacyMetadata.commit();

            logSuccessCall(true);
        } catch (Throwable throwable) {
            logFailedCall(true, throwable);
        }
    }

    @Override
    public void preventShareData() {
        try {
            MetaData privacyMetadata = new MetaData(activity);
            privacyMetadata.set(UNITY_PRIVACY_CONSENT, Boolean.FALSE);
            privacyMetadata.commit();

            logSuccessCall(false);
        } catch (Throwable throwable) {
            logFailedCall(false, throwable);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }
}
