// Stand-in for Google Play services' TaskCompletionSource: makes a Task and completes it.
package com.google.android.gms.tasks;

/**
 * Has no trySetResult, trySetException or cancellation, unlike Play services. A second completion
 * throws IllegalStateException, as it does there.
 */
public class TaskCompletionSource<TResult> {
    private final Source<TResult> m_task = new Source<>();

    public Task<TResult> getTask() {
        return m_task;
    }

    public void setResult(TResult result) {
        m_task.complete(result, null);
    }

    public void setException(Exception e) {
        m_task.complete(null, e);
    }

    private static class Source<TResult> extends Task<TResult> {
        private volatile boolean m_complete;
        private TResult m_result;
        private Exception m_exception;

        void complete(TResult result, Exception e) {
            synchronized (this) {
                if (m_complete) {
                    throw new IllegalStateException("Task is already complete");
                }
                m_result = result;
                m_exception = e;
                m_complete = true;
            }
            notifyCompleted();
        }

        @Override
        public boolean isComplete() {
            return m_complete;
        }

        @Override
        public boolean isSuccessful() {
            return m_complete && m_exception == null;
        }

        @Override
        public TResult getResult() {
            if (!m_complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (m_exception != null) {
                throw new RuntimeException(m_exception);
            }
            return m_result;
        }

        @Override
        public Exception getException() {
            return m_exception;
        }
    }
}
