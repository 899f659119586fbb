// Stand-in for Google Play services' Status: a call's status code, and its resolution when one exists.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;

public class Status {
    private final int m_statusCode;
    private final String m_message;
    private final Intent m_resolution;

    public Status(int code, String message, Intent resolution) {
        m_statusCode = code;
        m_message = message;
        m_resolution = resolution;
    }

    public int getStatusCode() {
        return m_statusCode;
    }

    // Starts the screen that resolves the failure.
    public void startResolutionForResult(Activity activity, int requestCode) {
        if (m_resolution == null) {
            throw new IllegalStateException("no resolution for status " + m_statusCode);
        }
        activity.startActivityForResult(m_resolution, requestCode);
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + m_statusCode + ", message=" + m_message + "}";
    }
}
