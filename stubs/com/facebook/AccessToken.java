// Stand-in for the Facebook SDK's AccessToken. The stand-in's login (login.LoginManager) issues it.
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken s_current;

    private final String m_token;
    public final String userId;
    private final long m_expires;

    public AccessToken(String token, String userId, long expiresAtMillis) {
        m_token = token;
        this.userId = userId;
        m_expires = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return s_current;
    }

    public static boolean isCurrentAccessTokenActive() {
        AccessToken token = s_current;
        return token != null && System.currentTimeMillis() < token.m_expires;
    }

    public String getToken() {
        return m_token;
    }

    /**
     * This stub keeps the token only in memory, unlike the Facebook SDK, which also saves it
     * across launches.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        s_current = token;
    }
}
