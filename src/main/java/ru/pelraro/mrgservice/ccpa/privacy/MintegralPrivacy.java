/*
 * Gets the SDK object from MIntegralSDKFactory on each call and sets its do-not-track status:
 * false to allow sharing, true to prevent it.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;

public class MintegralPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.mintegral.msdk.MIntegralSDK";

    public MintegralPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // The factory result is cast to MIntegralSDK. A ClassCastException or any other
            // throwable from the lookup is caught and logged as a failed enable.
            MIntegralSDK sdk = (MIntegralSDK) MIntegralSDKFactory.getMIntegralSDK();
            sdk.setDoNotTrackStatus(false);

            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            MIntegralSDK sdk = (MIntegralSDK) MIntegralSDKFactory.getMIntegralSDK();
            sdk.setDoNotTrackStatus(true);

            logSuccessCall(false);
        } catch (Throwable e) {
            logFailedCall(false, e);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }
}
