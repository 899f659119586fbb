// Stand-in for Google Play services' Task: the outcome of an asynchronous call.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<TResult> {
    private final List<OnCompleteListener<TResult>> m_listeners = new ArrayList<>();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public boolean isCanceled() {
        return false;
    }

    // Throws the task's failure when it is of the given type.
    public <X extends Throwable> TResult getResult(Class<X> type) throws X {
        if (isComplete() && !isSuccessful() && type.isInstance(getException())) {
            throw type.cast(getException());
        }
        return getResult();
    }

    // The listener runs on the main thread once the task has completed.
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (m_listeners) {
            if (!isComplete()) {
                m_listeners.add(listener);
                return this;
            }
        }
        post(listener);
        return this;
    }

    // Called by a task that completes later, to run the listeners that wait for it.
    protected void notifyCompleted() {
        List<OnCompleteListener<TResult>> waiting;
        synchronized (m_listeners) {
            waiting = new ArrayList<>(m_listeners);
            m_listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : waiting) {
            post(listener);
        }
    }

    private void post(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    }
}
