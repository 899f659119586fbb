package com.jalsatix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.List;

/** Reads the engine's nativeResponse lines that arrive after it was made, in order. */
public final class Responses {
    private static final List<String> LINES = com.DRATATIA.Activity.NATIVE_CALLS;
    private int m_next = LINES.size();

    /** Runs the main thread until the next answer on the channel arrives, and returns its value. */
    public String next(String channel) throws InterruptedException {
        String prefix = "nativeResponse " + channel + " ";
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (int i = m_next; i < LINES.size(); i++) {
                if (LINES.get(i).startsWith(prefix)) {
                    m_next = i + 1;
                    return LINES.get(i).substring(prefix.length());
                }
            }
            Thread.sleep(10);
        }
        fail("no answer on " + channel);
        return null;
    }

    /** Runs the main thread, then checks that no further answer came on the channel. */
    public void none(String channel) throws InterruptedException {
        Thread.sleep(100);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (int i = m_next; i < LINES.size(); i++) {
            assertFalse(LINES.get(i), LINES.get(i).startsWith("nativeResponse " + channel + " "));
        }
    }
}
