package ru.pelraro.mrgservice.internal;

/**
 * Sends the queue at once for a SEND_NOW request, taking the send loop's lock so that the two
 * never send the same item.
 */
final class SendNowTask implements Runnable {
    @Override
    public void run() {
        if (MRGSTransferManager.lock == null) {
            return;
        }
        MRGSTransferManager.lock.lock();
        try {
            MRGSTransferManager.sendPending();
        } finally {
            MRGSTransferManager.lock.unlock();
        }
    }
}
