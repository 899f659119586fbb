// Stand-in for the Facebook SDK's LoginManager. Login is a stand-in: logIn starts the login screen
// for a result (request code Login), and a RESULT_OK that comes back signs in the device's Facebook
// account, the system property "facebook.account" (default "Player"; empty = no account: the login
// fails). The token is issued at once; the profile is loaded after it, as the real SDK does.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public final class LoginManager {
    private static final LoginManager s_instance = new LoginManager();
    private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;

    public static LoginManager getInstance() {
        return s_instance;
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String account = System.getProperty("facebook.account", "Player");
        if (resultCode != Activity.RESULT_OK || account.isEmpty()) {
            callback.onError(new FacebookException("login failed: no Facebook account"));
            return true;
        }
        String id = Integer.toUnsignedString(account.hashCode());
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), id,
                System.currentTimeMillis() + TOKEN_LIFETIME);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
        new Handler(Looper.getMainLooper()).post(() -> Profile.setCurrentProfile(new Profile(id, account)));
        return true;
    }
}
