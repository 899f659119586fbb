package com.sellevan.common;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import ru.pelraro.mrgservice.MRGSMyTracker;
import ru.pelraro.mrgservice.MRGSPlatform;

/**
 * The Google Play build of the MRGS activity: its platform, tracker keys and purchase statistics.
 */
public abstract class GPBaseActivity extends MRGSActivity
{
    @Override
    public MRGSPlatform get_MRGS_platform()
    {
        return MRGSPlatform.ANDROID;
    }

    @Override
    public String get_MyTracker_appId()
    {
        return "YOUR_MYTRACKER_APP_ID";
    }

    @Override
    public String get_AppsFlyer_devKey()
    {
        return "YOUR_APPSFLYER_DEV_KEY";
    }

    // A purchase the game has checked goes to myTracker's purchase event.
    public void statPurchase(SkuDetails skuDetails, Purchase purchase)
    {
        MRGSMyTracker.getInstance().trackPurchaseEvent(skuDetails.getOriginalJson(), purchase.getOriginalJson(), purchase.getSignature());
    }
}
