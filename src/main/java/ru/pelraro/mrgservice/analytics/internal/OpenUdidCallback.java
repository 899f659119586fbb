package ru.pelraro.mrgservice.analytics.internal;

import com.appsflyer.AppsFlyerLib;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;

public final class OpenUdidCallback implements MRGSDevice.CallbackOpenUDID {
    @Override
    public void result(String id) {
        // Uses the device OpenUDID as the AppsFlyer customer user ID; this runs asynchronously
        // after init.
        AppsFlyerLib.getInstance().setCustomerUserId(id);
        MRGSLog.d("MRGSAppsFlyer.init setCustomerUserId: " + id);
    }
}
