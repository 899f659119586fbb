/*
 * Moves the outcome of an email create request from the worker thread to the main thread. A JSON
 * object becomes an EmailToken delivered through EmailCreateSuccess, and an exception becomes
 * MRGSError code 4 with its message. With a null callback, both methods return without posting
 * anything.
 */
package ru.pelraro.mrgservice.coppa.internal;

import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.internal.data.EmailToken;
import ru.pelraro.mrgservice.utils.AsyncExecutor;

public final class EmailCreateCallbackWrapper {

    public final ResultCallback callback;

    public EmailCreateCallbackWrapper(ResultCallback callback) {
        this.callback = callback;
    }

    public final void notifySuccess(JSONObject json) {
        if (callback != null) {
            // Parsing into EmailToken happens on the calling thread before posting, so an
            // exception from it propagates to the caller instead of reaching the callback.
            EmailToken token = new EmailToken(json);
            // The callback runs on the main thread, not on the task's own thread.
            AsyncExecutor.executeOnMainThread(new EmailCreateSuccess(this, token));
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
