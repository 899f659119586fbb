/*
 * Fetches the Huawei ODID as the vendor identifier and caches it. fetchInfo, under the provider's
 * lock, calls fetchOdid. fetchOdid requests the ODID Task from OpenDevice, polls it through
 * HuaweiOdidCallable on the provider's single-thread executor and waits at most 15 seconds. The
 * result's ID becomes an immutable HuaweiVendorInfo in cachedInfo, which isAvailable and getId
 * read. A failed or timed-out lookup leaves the cache empty, so the next fetchInfo tries again.
 */
package ru.pelraro.mrgservice.internal.identifier.vendor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.opendevice.OpenDevice;
import com.huawei.hms.support.api.opendevice.OdidResult;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.identifier.IdentifierSource;

public final class HuaweiVendorProvider implements IdentifierSource {

    /**
     * Shared by every fetchOdid call on this provider; submitted polls run one after another on
     * its single thread.
     */
    public final ExecutorService executor;
    
    public volatile HuaweiVendorInfo cachedInfo = null;

    public HuaweiVendorProvider() {
        this.executor = Executors.newSingleThreadExecutor();
    }
    
    public static volatile HuaweiVendorProvider instance;
    
    /**
     * Blocks for up to 15 seconds. It throws TimeoutException, or ExecutionException wrapping the
     * task failure; a timed-out poll is cancelled, which frees the single executor thread.
     */
    public String fetchOdid(Context context) throws Exception {
    	// Each call asks HMS for a fresh Task; caching happens only in fetchInfo.
    	Task<OdidResult> rawTask = OpenDevice.getOpenDeviceClient(context).getOdid();

        HuaweiOdidCallable callable = new HuaweiOdidCallable(rawTask);
        // The callable is typed, so the FutureTask yields OdidResult without casts.
        FutureTask<OdidResult> task = new FutureTask<>(callable);

        this.executor.submit(task);

        // The wait is bounded; the polling loop has no timeout of its own, so it is cancelled
        // once the wait ends.
        OdidResult result;
        try {
            result = task.get(15, TimeUnit.SECONDS);
        } finally {
            task.cancel(true);
        }

        // Reached only when get returned in time; cancelling a task that has already finished does
        // not change its result.
        return result.getId();
    }

    @Override
    public boolean isAvailable() {
        // True only after a lookup cached a non-null ODID; a null ODID is cached but keeps this
        // false.
        return this.cachedInfo != null && this.cachedInfo.vendorId != null;
    }

    @Nullable
    @Override
    public String getId() {
        HuaweiVendorInfo info = this.cachedInfo;
        return info != null ? info.vendorId : null;
    }

    @Override
    public IdentifierInfo fetchInfo(Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();

        HuaweiVendorInfo cachedInfo = this.cachedInfo;
        if (cachedInfo == null) {
            synchronized (this) {
                cachedInfo = this.cachedInfo;
                if (cachedInfo == null) {
                    // Runs while holding the lock, so concurrent callers may wait up to the full
                    // 15-second lookup and then reuse its result.
                    String odid = this.fetchOdid(context);
                    HuaweiVendorInfo vendor = new HuaweiVendorInfo(odid);

                	this.cachedInfo = cachedInfo = vendor;
                }
            }
        }

        return cachedInfo;

    }
	  
    /**
     * Holds only the ODID; toString reports isLimitAdTrackingEnabled as a fixed false.
     */
    public static final class HuaweiVendorInfo implements IdentifierSource.IdentifierInfo {

        public final String vendorId;

        public HuaweiVendorInfo(String vendorId) {
            this.vendorId = vendorId;
        }

        @NonNull
        @Override
        public String toString() {

            return "HuaweiVendor.Info{" +
            		"vendorId='" + this.vendorId + '\'' +
                    ", isLimitAdTrackingEnabled=" + false +
                    '}';
        }

        @Nullable
        @Override
        public String getId() {
            return this.vendorId;
        }
    }
    
    public static final class HuaweiOdidCallable implements Callable<OdidResult> {

        public final Task<OdidResult> task;

        private HuaweiOdidCallable(Task<OdidResult> task) {
            this.task = task;
        }

        @Override
        public OdidResult call() throws Exception {
            // Poll the task until it has finished
            while (!this.task.isComplete()) {
                Thread.sleep(500);
            }

            // isComplete also covers failed and cancelled tasks, so success is checked separately.
            if (this.task.isSuccessful()) {
                return this.task.getResult();
            }

            Exception ex = this.task.getException();
            if (ex != null) {
                throw ex;
            }

            // Reached when the task ended unsuccessfully without an exception, such as a cancelled
            // task.
            throw new IllegalStateException();
        }
    }
}
