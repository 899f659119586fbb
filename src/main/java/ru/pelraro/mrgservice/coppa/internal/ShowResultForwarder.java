/*
 * Adapts the two-method OnShowResultListener to a single OnShowResultCallback, passing either the
 * result with a null error or a null result with the error.
 */
package ru.pelraro.mrgservice.coppa.internal;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult;

public final class ShowResultForwarder implements MRGSCOPPA.OnShowResultListener {
    public final MRGSCOPPA.OnShowResultCallback callback;

    public ShowResultForwarder(MRGSCOPPA.OnShowResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onShowFinished(MRGSCOPPAShowResult result) {
        // A null callback turns both events into no-ops.
        if (this.callback != null) {
            this.callback.onShowResult(result, null);
        }

    }

    @Override
    public void onShowFailed(MRGSError error) {
        if (this.callback != null) {
            this.callback.onShowResult(null, error);
        }

    }
}
