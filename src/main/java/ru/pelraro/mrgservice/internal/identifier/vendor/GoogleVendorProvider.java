/*
 * Obtains the Google app set ID as the vendor identifier and caches it. fetchInfo asks AppSet for
 * a Task and wraps it in GoogleAppSetIdCallable. It runs that callable on the provider's own
 * single-thread executor and waits at most 15 seconds. The callable polls the Task every 500 ms
 * and returns its result or rethrows its failure. Lookups are serialized by the lock on the
 * provider, and only a completed lookup fills cachedInfo, which isAvailable and getId read.
 */
package ru.pelraro.mrgservice.internal.identifier.vendor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.identifier.IdentifierSource;

public final class GoogleVendorProvider implements IdentifierSource {

    /**
     * Created per provider in the constructor; polling runs on its single thread, so the caller's
     * wait can be bounded by the FutureTask timeout.
     */
    public final ExecutorService executor;
    
    public volatile GoogleVendorInfo cachedInfo = null;

    public GoogleVendorProvider() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static volatile GoogleVendorProvider instance;
    
    @Override
    public boolean isAvailable() {
        return this.cachedInfo != null && this.cachedInfo.vendorId != null;
    }

    @Nullable
    @Override
    public String getId() {
        GoogleVendorInfo info = this.cachedInfo;
        return info != null ? info.vendorId : null;
    }

    @Override
    public IdentifierInfo fetchInfo(Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();

        GoogleVendorInfo cachedInfo = this.cachedInfo;
        if (cachedInfo == null) {
            // The lock serializes lookups, so concurrent callers wait for the first one and then
            // reuse its cached result.
            synchronized (this) {
                cachedInfo = this.cachedInfo;
                if (cachedInfo == null) {
                    Task<AppSetIdInfo> rawTask = AppSet.getClient(context).getAppSetIdInfo();

                    GoogleAppSetIdCallable callable = new GoogleAppSetIdCallable(rawTask);
                    FutureTask<AppSetIdInfo> task = new FutureTask<>(callable);

                    this.executor.submit(task);

                    // Throws TimeoutException after 15 seconds or ExecutionException wrapping the
                    // callable's failure, and either way the cache stays empty. Example: a Task
                    // that completes at 1.2 s is noticed at the check after the third sleep, at
                    // about 1.5 s.
                    String appSetId = task.get(15, TimeUnit.SECONDS).getId();

                    GoogleVendorInfo vendor = new GoogleVendorInfo(appSetId);
                	
                	this.cachedInfo = cachedInfo = vendor;
                }
            }
        }

        return cachedInfo;

    }

    /**
     * Holds only the app set ID; toString reports isLimitAdTrackingEnabled as a fixed false.
     */
    public static final class GoogleVendorInfo implements IdentifierSource.IdentifierInfo {

        public final String vendorId;

        public GoogleVendorInfo(String vendorId) {
            this.vendorId = vendorId;
        }

        
        @NonNull
        @Override
        public String toString() {

            return "GoogleVendor.Info{" +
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


    /**
     * Declared as a raw Callable, so call returns Object; the FutureTask in fetchInfo is typed as
     * AppSetIdInfo.
     */
    public static final class GoogleAppSetIdCallable implements Callable {

        public final Task<AppSetIdInfo> task;

        private GoogleAppSetIdCallable(Task<AppSetIdInfo> task) {
            this.task = task;
        }

        @Override
        public Object call() throws Exception {
            // Poll the task until it has finished
            while (!this.task.isComplete()) {
                Thread.sleep(500);
            }

            // isComplete is also true for failed or cancelled tasks, so success has to be checked
            // separately.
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
