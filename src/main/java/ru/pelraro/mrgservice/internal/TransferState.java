package ru.pelraro.mrgservice.internal;

/**
 * The transfer queue's shared send state, looked at under the queue's monitor on each pass.
 */
final class TransferState {
    private static final TransferState INSTANCE = new TransferState();

    public final Object sendControl = new Object();

    static TransferState getInstance() {
        return INSTANCE;
    }
}
