package ru.pelraro.mrgservice.coppa.internal;

import ru.pelraro.mrgservice.coppa.internal.data.EmailCheckResult;

/**
 * Delivers the parsed check result to the callback on the main thread.
 */
public final class EmailCheckSuccess implements Runnable {

    public final EmailCheckCallbackWrapper owner;
    public final EmailCheckResult data;

    public EmailCheckSuccess(EmailCheckCallbackWrapper owner, EmailCheckResult data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void run() {
        owner.callback.onSuccess(data);
    }
}
