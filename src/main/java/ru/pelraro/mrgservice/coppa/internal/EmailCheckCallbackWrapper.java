/*
 * Moves the outcome of an email check from the worker thread to the main thread. A JSON array
 * becomes an EmailCheckResult delivered through EmailCheckSuccess, and an exception becomes
 * MRGSError code 4 carrying its message. With a null callback, both methods return without posting
 * anything.
 */
package ru.pelraro.mrgservice.coppa.internal;

import org.json.JSONArray;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.internal.data.EmailCheckResult;
import ru.pelraro.mrgservice.utils.AsyncExecutor;

public final class EmailCheckCallbackWrapper {

    public final ResultCallback callback;

    public EmailCheckCallbackWrapper(ResultCallback callback) {
        this.callback = callback;
    }

    public final void notifySuccess(JSONArray json) {
        if (callback != null) {
            // Parsing happens on the calling thread before anything is posted. An exception from
            // the EmailCheckResult constructor therefore lands in EmailCheckTask's catch and
            // becomes a failure callback.
            EmailCheckResult result = new EmailCheckResult(json);
            AsyncExecutor.executeOnMainThread(new EmailCheckSuccess(this, result));
        }
    }

    public final void notifyFailure(Exception e) {
        if (callback != null) {
            final MRGSError error = new MRGSError(4, e.getMessage());
            AsyncExecutor.executeOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    callback.onError(error);
                }
            });
        }
    }
}
