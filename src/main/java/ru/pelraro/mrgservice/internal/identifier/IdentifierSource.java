/*
 * Contract for an identifier provider. fetchInfo does the lookup on a worker thread and may throw,
 * including NoClassDefFoundError when a dependency is absent. Callers treat a null id, or one
 * listed in invalidIds, as no id.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.Arrays;
import java.util.List;

public interface IdentifierSource {

    /**
     * Placeholder identifiers that are not accepted as a real id
     */
    List<String> invalidIds = Arrays.asList("00000000-0000-0000-0000-000000000000", "0000-0000");

    @WorkerThread
    @NonNull IdentifierInfo fetchInfo(Context context) throws Exception, NoClassDefFoundError;

    boolean isAvailable();

    @Nullable String getId();

    interface IdentifierInfo {
        @Nullable
        String getId();
    }

}
