// Stand-in for Play Games v2's AnnotatedData: loaded data (field a).
package com.google.android.gms.games;

public final class AnnotatedData<T> {
    // the data
    public final T a;

    public AnnotatedData(T data) {
        a = data;
    }
}
