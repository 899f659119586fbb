/*
 * Keeps the offset between server time and the device's monotonic elapsed-realtime clock, so
 * server time can be computed without trusting the wall clock. setServerTime records that offset,
 * plus a backup offset against the wall clock, in memory and in shared preferences. The boot
 * moment is saved alongside. getServerTime loads the cached offset lazily and adds it to the
 * current uptime. loadCachedDeltas accepts a saved offset only while the computed boot moment
 * still matches, because uptime restarts at zero after a reboot. getInaccurateServerTime falls
 * back to the wall-clock backup offset when no valid offset exists.
 */
package games.my.mrgs.internal;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.SystemClock;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;

import java.util.Date;

final public class ServerTimeManager extends ContextWrapper {

    /**
     * Created lazily by the synchronized getInstance and holding the application context, so it
     * does not keep an Activity alive.
     */
    private static ServerTimeManager INSTANCE;

    private static final String CACHED_DELTA_PREFS = "mrgs_server_time_delta";
    private static final String BOOT_TIME_KEY = "boot";
    private static final String REALTIME_DELTA_KEY = "realtime";
    private static final String BACKUP_DELTA_KEY = "wall";

    // Allowed difference, in seconds, between the saved and the current boot time
    // for the cached delta to still be treated as valid.
    private static final long BOOT_TIME_DETECTION_ALLOWANCE = 5;

    /**
     * NaN means no usable offset yet. Both deltas are volatile so the unsynchronized fast path in
     * getCachedDelta sees writes made under the lock.
     */
    private volatile double serverTimeDelta = Double.NaN;
    private volatile double backupDelta = Double.NaN;

    private ServerTimeManager(Context context) {
        super(context);
    }

    private ServerTimeManager() {
        super(null);
    }

    private static long computeTime(double deltaSec) {
        // Adds the offset to uptime in seconds. Example: uptime 50,000 ms with delta 999,950 gives
        // 1,000,000, and ten seconds later gives 1,000,010.
        return (long) (SystemClock.elapsedRealtime() / 1000.0d + deltaSec);
    }

    private double getCachedDelta() {
        double delta = this.serverTimeDelta;
        if (Double.isNaN(delta)) {
            synchronized (this) {
                delta = this.serverTimeDelta;
                if (Double.isNaN(delta)) {
                    // When nothing valid is stored this returns NaN, the field stays NaN, and each
                    // later call reads preferences again until setServerTime stores an offset.
                    delta = loadCachedDeltas();
                    this.serverTimeDelta = delta;
                }
            }
        }
        return delta;
    }

    private long getCurrentBootTime() {
        // Wall time minus uptime gives the boot moment in seconds. It stays constant within one
        // boot unless the wall clock itself is changed.
        return (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000;
    }

    public static synchronized ServerTimeManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ServerTimeManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private double loadCachedDeltas() {
        SharedPreferences sharedPrefs = getSharedPreferences(CACHED_DELTA_PREFS, Context.MODE_PRIVATE);
        if (sharedPrefs.contains(BOOT_TIME_KEY)) {
            // The backup delta is restored whenever any entry exists, even if the realtime delta
            // below is rejected after a reboot, so the wall-clock fallback still works.
            this.backupDelta = sharedPrefs.getLong(BACKUP_DELTA_KEY, 0L);
            long savedBootTime = sharedPrefs.getLong(BOOT_TIME_KEY, 0L);
            long savedDelta = sharedPrefs.getLong(REALTIME_DELTA_KEY, 0L);

            // A shift of 5 seconds or more, from a reboot or a wall-clock change, discards the
            // saved realtime delta.
            if (Math.abs(savedBootTime - getCurrentBootTime()) < BOOT_TIME_DETECTION_ALLOWANCE) {
                double deltaSec = savedDelta;
                MRGSLog.d("Cached time delta: " + savedDelta + ". Now is " + new Date(1000L * computeTime(deltaSec)));
                return deltaSec;
            }
        }
        return Double.NaN;
    }

    public int getInaccurateServerTime() {
        long time = getServerTime();
        if (time != 0) {
            return (int) time;
        } else {
            // If backupDelta is still NaN, casting it to int gives 0, so this returns
            // MRGS.timeUnix() unchanged. The long server time is narrowed to int above.
            return MRGS.timeUnix() + (int) this.backupDelta;
        }
    }

    public long getServerTime() {
        final double delta = getCachedDelta();
        if (Double.isNaN(delta)) {
            // Zero is the "unknown" result that getInaccurateServerTime tests for.
            return 0L;
        } else {
            return computeTime(delta);
        }
    }

    public synchronized void setServerTime(long serverTimeSec) {
        final double newDeltaRealtime = serverTimeSec - SystemClock.elapsedRealtime() / 1000.0d;
        final double newBackupDelta = serverTimeSec - System.currentTimeMillis() / 1000.0d;

        final double oldDelta = this.serverTimeDelta;
        final boolean hadDelta = !Double.isNaN(oldDelta);

        // Only update when there is no delta yet or it moved by more than a second.
        if (!hadDelta || Math.abs(oldDelta - newDeltaRealtime) > 1.0d) {
            this.serverTimeDelta = newDeltaRealtime;
            this.backupDelta = newBackupDelta;

            // Preferences are written for the first offset and for each later correction of more
            // than a second, so a restart loads the latest one.
            final long deltaSeconds = (long) newDeltaRealtime;
            MRGSLog.d("Saving server time delta: " + deltaSeconds);
            getSharedPreferences(CACHED_DELTA_PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putLong(BOOT_TIME_KEY, getCurrentBootTime())
                    .putLong(REALTIME_DELTA_KEY, deltaSeconds)
                    .putLong(BACKUP_DELTA_KEY, (long) newBackupDelta)
                    .apply();
        }
    }
}
