/*
 * Runs the agreement flow off the caller's thread with the arguments captured at construction;
 * MRGSGDPRImpl.showAgreementAtActivity hands it to AsyncExecutor.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import android.app.Activity;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.coppa.MRGSCOPPA;

public final class ShowAgreementTask implements Runnable {

    @NonNull
    public final MRGSGDPRImpl gdpr;
    @NonNull
    public final Activity activity;
    @NonNull
    public final String appId;
    @NonNull
    public final String gdprFile;

    public ShowAgreementTask(@NonNull MRGSGDPRImpl gdpr, @NonNull Activity activity,
                      @NonNull String appId, @NonNull String fileName) {
        this.gdpr = gdpr;
        this.activity = activity;
        this.appId = appId;
        this.gdprFile = fileName;
    }

    @Override
    public void run() {
        // With COPPA enabled, CoppaResultCallback receives this task and calls showAgreement
        // itself after a successful result, so it must not also be called here.
        if (gdpr.coppaEnabled) {
            MRGSCOPPA.getInstance().showCoppaFlowIfNeed(
                    activity,
                    new CoppaResultCallback(this)
            );
            return;
        }
        MRGSGDPRImpl.showAgreement(gdpr, activity, appId, gdprFile);
    }
}
