/*
 * Passes the user's data-sharing choice to the Unity Ads SDK by writing a boolean under the
 * "privacy.consent" key of a MetaData object and committing it. Each call builds a fresh MetaData
 * for the activity held by the base class. Any Throwable from the SDK calls is caught and reported
 * through the base class logging instead of being thrown.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.unity3d.ads.metadata.MetaData;

/*package-local*/class UnityAdsPrivacy extends BasePrivacy {

    /**
     * Returned by getLibraryName as the name of the SDK class this adapter depends on.
     */
    private final static String LIBRARY_CLASS = "com.unity3d.ads.metadata.MetaData";
    private static final String UNITY_PRIVACY_CONSENT = "privacy.consent";

    public UnityAdsPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
        try {
            MetaData unityPrivacy = new MetaData(activity);
            // preventShareData writes false under the same key; the value set here takes effect
            // through the commit call that follows.
            unityPrivacy.set(UNITY_PRIVACY_CONSENT, true);
            unityPrivacy.commit();
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            MetaData unityPrivacy = new MetaData(activity);
            unityPrivacy.set(UNITY_PRIVACY_CONSENT, false);
            unityPrivacy.commit();
            logSuccessCall(false);
        } catch (Throwable e) {
            logFailedCall(false, e);
        }
    }
}
