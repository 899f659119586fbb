package ru.pelraro.mrgservice.internal;

import ru.pelraro.mrgservice.MRGSUtils;

/**
 * Runs after a send pass in the foreground: marks the pass, so the next ones go on while the app
 * stays in front, and keeps what is left of the queue on disk.
 */
final class ForegroundTask implements Runnable {
    @Override
    public void run() {
        MRGSTransferManager.lastSendTime = MRGSUtils.currentTimeSeconds();
        MRGSTransferManager.keepQueue();
    }
}
