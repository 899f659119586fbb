/*
 * Receives the result of the COPPA flow started by ShowAgreementTask and decides whether to go on
 * to the agreement. If there is no error, it calls MRGSGDPRImpl.showAgreement with the fields held
 * by the task; if there is an error, it only tells the GDPR delegate.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult;

public final class CoppaResultCallback implements MRGSCOPPA.OnShowResultCallback {

    @NonNull
    public final ShowAgreementTask task;

    public CoppaResultCallback(@NonNull ShowAgreementTask task) {
        this.task = task;
    }

    @Override
    public void onShowResult(@NonNull MRGSCOPPAShowResult result, @Nullable MRGSError error) {
        // A non-null error wins over the result, which is only logged, so any result that arrives
        // without an error leads to the agreement.
        if (error == null) {
            Log.d("MRGSGDPR", "Received COPPA result - " + result);
            MRGSGDPRImpl.showAgreement(
                    task.gdpr,
                    task.activity,
                    task.appId,
                    task.gdprFile
            );
            return;
        }

        Log.d("MRGSGDPR", "Received COPPA error - " + error);
        if (task.gdpr.delegate != null) {
            task.gdpr.delegate.errorShowingAgreement();
        }
    }
}
