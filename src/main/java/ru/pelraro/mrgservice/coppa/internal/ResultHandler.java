/*
 * Carries the outcome of the COPPA flow to the listeners, and as a ResultReceiver it can travel to
 * the dialog fragment inside a Bundle. Senders call the static sendResult or sendError, which pack
 * either a "result" ordinal or an "error" Parcelable. onReceiveResult unpacks that Bundle and
 * calls every listener in list order.
 */
package ru.pelraro.mrgservice.coppa.internal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.List;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult;

public class ResultHandler extends ResultReceiver {

    public ResultHandler(List<MRGSCOPPA.OnShowResultListener> listeners) {
        // A Handler on the main looper makes onReceiveResult run on the main thread, whichever
        // thread called send.
        super(new Handler(Looper.getMainLooper()));
        this.listeners = listeners;
    }

    public static void sendResult(ResultReceiver receiver, MRGSCOPPAShowResult.Reason reason) {
        if (receiver != null) {
            final Bundle resultData = new Bundle();
            // The reason travels as its ordinal, so the receiver maps it back through
            // Reason.values() and both sides depend on the same constant order.
            resultData.putInt("result", reason.ordinal());
            receiver.send(Activity.RESULT_OK, resultData);
        }
    }

    public static void sendError(ResultReceiver receiver, MRGSError error) {
        if (receiver != null) {
            final Bundle resultData = new Bundle();
            resultData.putParcelable("error", error);
            receiver.send(Activity.RESULT_CANCELED, resultData);
        }
    }

    public final List<MRGSCOPPA.OnShowResultListener> listeners;

    @Override
    public final void onReceiveResult(int resultCode, Bundle data) {
        if (data == null) {
            Log.e("COPPA", "onReceiveResult data is null");
            return;
        }

        // The branch is chosen by the presence of "error", not by resultCode, so the OK and
        // CANCELED codes do not affect delivery.
        if (data.containsKey("error")) {
            MRGSError error = data.getParcelable("error");
            Log.d("MRGSCOPPA", "NotifyError " + error);

            for (MRGSCOPPA.OnShowResultListener listener : listeners) {
                listener.onShowFailed(error);
            }
        } else {
            // A Bundle without "result" falls back to UNKNOWN's ordinal.
            int resultVal = data.getInt("result", MRGSCOPPAShowResult.Reason.UNKNOWN.ordinal());
            MRGSCOPPAShowResult.Reason result = MRGSCOPPAShowResult.Reason.values()[resultVal];
            Log.d("MRGSCOPPA", "NotifyResult " + result.description);

            for (MRGSCOPPA.OnShowResultListener listener : listeners) {
                listener.onShowFinished(new ShowResultImpl(result));
            }
        }
    }
}
