/*
 * Wraps a callback and a fixed boolean so the result can be posted as a Runnable; run passes the
 * boolean to the callback and does nothing when the callback is null.
 */
package ru.pelraro.mrgservice.gdpr.internal.statistics;

import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class CallbackRunnable implements Runnable {

    public final Consumer callback;
    public final boolean result;

    public CallbackRunnable(Consumer callback, boolean result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.accept(result);
        }
    }
}
