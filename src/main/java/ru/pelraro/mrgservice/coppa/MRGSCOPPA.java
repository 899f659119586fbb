/*
 * Public entry point for the COPPA flow: a lazily created singleton whose concrete type is
 * CoppaImpl, plus the callback types through which show results reach the caller. Callers pass the
 * game credentials to setUp before calling showCoppaFlowIfNeed, whose outcome arrives as either a
 * finished result or an error.
 */
package ru.pelraro.mrgservice.coppa;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.internal.CoppaImpl;

public abstract class MRGSCOPPA {

    public interface OnShowResultCallback {
        void onShowResult(MRGSCOPPAShowResult result, MRGSError error);
    }

    public interface OnShowResultListener {
        void onShowFinished(@NonNull MRGSCOPPAShowResult showResult);

        void onShowFailed(@NonNull MRGSError error);
    }

    @NonNull
    public static MRGSCOPPA getInstance() {
        // Double-checked creation: the unlocked read skips the lock once an instance exists, and
        // the second read inside the lock keeps two racing threads from each creating one.
        CoppaImpl result = instance;
        if (result == null) {
            synchronized (MRGSCOPPA.class) {
                result = instance;
                if (result == null) {
                    instance = result = new CoppaImpl();
                }
            }
        }
        return result;
    }


    public static CoppaImpl instance;

    public abstract void setUp(@NonNull String gameId, @NonNull String gameSecretKey);

    public abstract void showCoppaFlowIfNeed(@NonNull Activity activity);

    public abstract void showCoppaFlowIfNeed(@NonNull Activity activity,
                                             @Nullable OnShowResultCallback callback);

    public abstract MRGSCOPPAParameters getParameters();

    public abstract void setOnShowResultListener(@Nullable OnShowResultListener onShowResultListener);
}
