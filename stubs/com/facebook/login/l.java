// Stand-in for the Facebook SDK's login callback (l: the lambda that LoginManager registers in the
// CallbackManager for the login request code).
package com.facebook.login;

import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

public final class l implements CallbackManagerImpl.Callback {
    private final LoginManager m_manager;
    private final FacebookCallback<LoginResult> m_callback;

    public l(LoginManager manager, FacebookCallback<LoginResult> callback) {
        m_manager = manager;
        m_callback = callback;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        return m_manager.onActivityResult(resultCode, data, m_callback);
    }
}
