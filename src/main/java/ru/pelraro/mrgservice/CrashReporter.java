package ru.pelraro.mrgservice;

/**
 * Crash reporting of the SDK's own threads: an uncaught error of a registered thread is logged
 * before it goes on to the thread's former handler.
 */
public final class CrashReporter {
    private CrashReporter() {
    }

    public static void registerThread(Thread thread) {
        final Thread.UncaughtExceptionHandler former = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> {
            MRGSLog.error("MRGS crash in thread " + t.getName(), e);
            former.uncaughtException(t, e);
        });
    }
}
