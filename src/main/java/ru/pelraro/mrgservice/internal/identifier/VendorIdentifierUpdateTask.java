/*
 * Background job that has a VendorIdentifierManager fetch its identifier info with the app context
 * and throws the result away. Any Throwable, missing-class errors included, is caught and only its
 * message is logged, so the executing thread carries on.
 */
package ru.pelraro.mrgservice.internal.identifier;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGService;

public final class VendorIdentifierUpdateTask implements Runnable {

    public final VendorIdentifierManager holder;

    public VendorIdentifierUpdateTask(@NonNull VendorIdentifierManager holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            holder.fetchInfo(MRGService.getAppContext());
        } catch (Throwable throwable) {
            MRGSLog.vp("i" + "couldn't update, cause: " + throwable.getMessage());
        }
    }
}
