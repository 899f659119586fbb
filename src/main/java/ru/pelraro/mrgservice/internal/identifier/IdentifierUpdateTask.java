/*
 * Background job that asks an IdentifierManager to fetch identifier info with the app context and
 * discards the result. Any Throwable, errors included, is caught and logged, so the executing
 * thread carries on.
 */
package ru.pelraro.mrgservice.internal.identifier;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGService;

public final class IdentifierUpdateTask implements Runnable {
    public final IdentifierManager holder;

    public IdentifierUpdateTask(@NonNull IdentifierManager holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            holder.fetchInfo(MRGService.getAppContext());
        } catch (Throwable throwable) {
            MRGSLog.vp("b" + "couldn't update, cause: " + throwable.getMessage());
        }
    }
}
