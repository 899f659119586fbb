/*
 * Callback with two outcomes: onSuccess carries the result, onError carries an MRGSError.
 */
package ru.pelraro.mrgservice.coppa.internal;

import ru.pelraro.mrgservice.MRGSError;

public interface ResultCallback<T> {
    void onSuccess(T obj);

    void onError(MRGSError error);
}
