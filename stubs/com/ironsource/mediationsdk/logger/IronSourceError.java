// Stand-in for IronSource's IronSourceError.
package com.ironsource.mediationsdk.logger;

/**
 * Lacks IronSource's getErrorMessage; toString carries the message.
 */
public class IronSourceError {
    private final int m_code;
    private final String m_message;

    public IronSourceError(int code, String message) {
        m_code = code;
        m_message = message;
    }

    public int getErrorCode() {
        return m_code;
    }

    @Override
    public String toString() {
        return "errorCode:" + m_code + ", errorMessage:" + m_message;
    }
}
