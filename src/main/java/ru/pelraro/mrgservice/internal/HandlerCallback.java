package ru.pelraro.mrgservice.internal;

import android.os.Handler;
import android.os.Message;

import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.utils.PrefsStorage;

/**
 * The transfer queue's messages on the thread that started it. Message 1000 checks the install
 * referrer: the utm_source the app was started with is kept for the requests' tracking field, and
 * the check is marked as done.
 */
final class HandlerCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.arg1 != 1000) {
            return false;
        }
        MRGServiceParams params = MRGServiceImpl.INSTANCE.params;
        if (params != null && params.utmSource != null && params.utmSource.length() > 0) {
            MRGSUtils.putString("MRGSUtmSource", params.utmSource);
        }
        MRGSTransferManager.isReferrerChecked = true;
        PrefsStorage.open(MRGSUtils.PREFS_NAME).edit().putBoolean("MRGSIsRefferChecked", true).apply();
        return true;
    }
}
