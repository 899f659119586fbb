// Stand-in for Google's User Messaging Platform FormError.
package com.google.android.ump;

public class FormError {
    private final int m_code;
    private final String m_message;

    public FormError(int code, String message) {
        m_code = code;
        m_message = message;
    }

    public int getErrorCode() {
        return m_code;
    }

    public String getMessage() {
        return m_message;
    }
}
