package ru.pelraro.mrgservice.internal;

import java.io.IOException;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSUtils;

/**
 * Runs after a send pass in the foreground: marks the pass, so the next ones go on while the app
 * stays in front, and keeps what is left of the queue on disk.
 */
final class ForegroundTask implements Runnable {
    @Override
    public void run() {
        MRGSTransferManager.lastSendTime = MRGSUtils.currentTimeSeconds();
        try {
            MRGSTransferManager.saveQueue();
        } catch (IOException e) {
            MRGSLog.error("MRGSTransferManager could not keep the queue", e);
        }
    }
}
