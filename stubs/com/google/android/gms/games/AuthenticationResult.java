// Stand-in for Play Games v2's AuthenticationResult.
package com.google.android.gms.games;

public final class AuthenticationResult {
    private final boolean m_authenticated;

    public AuthenticationResult(boolean authenticated) {
        m_authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return m_authenticated;
    }
}
