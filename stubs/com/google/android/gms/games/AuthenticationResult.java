// Stand-in for Play Games v2's AuthenticationResult (field a: is authenticated).
package com.google.android.gms.games;

public final class AuthenticationResult {
    public final boolean a;

    public AuthenticationResult(boolean authenticated) {
        a = authenticated;
    }
}
