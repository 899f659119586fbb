// Stand-in for Google Play services' ApiException: a failed call and its Status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    // the status of the failed call
    public final Status a;

    public ApiException(Status status) {
        super(status.a + ": " + status);
        a = status;
    }
}
