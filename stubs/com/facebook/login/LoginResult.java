// Stand-in for the Facebook SDK's LoginResult: the token of a finished login.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    public final AccessToken a;

    public LoginResult(AccessToken token) {
        a = token;
    }
}
