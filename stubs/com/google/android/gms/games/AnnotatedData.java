// Stand-in for Play Games v2's AnnotatedData: loaded data.
package com.google.android.gms.games;

public final class AnnotatedData<T> {
    private final T m_data;

    public AnnotatedData(T data) {
        m_data = data;
    }

    public T get() {
        return m_data;
    }
}
