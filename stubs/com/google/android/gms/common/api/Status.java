// Stand-in for Google Play services' Status: a call's status code, and its resolution when one exists.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;

public class Status {
    // the status code
    public final int a;
    private final String m_message;
    private final Intent m_resolution;

    public Status(int code, String message, Intent resolution) {
        a = code;
        m_message = message;
        m_resolution = resolution;
    }

    // startResolutionForResult: starts the screen that resolves the failure.
    public void N0(Activity activity, int requestCode) {
        if (m_resolution == null) {
            throw new IllegalStateException("no resolution for status " + a);
        }
        activity.startActivityForResult(m_resolution, requestCode);
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + a + ", message=" + m_message + "}";
    }
}
