// Stand-in for the Facebook SDK's AccessToken (c: current token, d: is the current token active,
// e: the token string). The stand-in's login (login.m) issues it.
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken s_current;

    public final String e;
    public final String userId;
    private final long m_expires;

    public AccessToken(String token, String userId, long expiresAtMillis) {
        this.e = token;
        this.userId = userId;
        m_expires = expiresAtMillis;
    }

    public static AccessToken c() {
        return s_current;
    }

    public static boolean d() {
        AccessToken token = s_current;
        return token != null && System.currentTimeMillis() < token.m_expires;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        s_current = token;
    }
}
