package ru.pelraro.mrgservice.coppa.internal;

import ru.pelraro.mrgservice.coppa.internal.data.EmailToken;

/**
 * Delivers the created token to the callback on the main thread.
 */
public final class EmailCreateSuccess implements Runnable {

    public final EmailCreateCallbackWrapper owner;
    public final EmailToken data;

    public EmailCreateSuccess(EmailCreateCallbackWrapper owner, EmailToken data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void run() {
        owner.callback.onSuccess(data);
    }
}
