// Stand-in for the Facebook SDK's GameRequestDialog. The dialog is the screen started for a
// result; its result goes to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

public final class GameRequestDialog {
    public static final class Result {
        private final String m_requestId;

        public Result(String requestId) {
            m_requestId = requestId;
        }

        public String getRequestId() {
            return m_requestId;
        }
    }

    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode();
    private final Activity m_activity;

    public GameRequestDialog(Activity activity) {
        m_activity = activity;
    }

    /**
     * This takes CallbackManagerImpl, while the Facebook SDK's method takes the CallbackManager
     * interface and throws when it is not a CallbackManagerImpl.
     */
    public void registerCallback(CallbackManagerImpl manager, FacebookCallback<Result> callback) {
        manager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("request")) {
                callback.onSuccess(new Result(data.getStringExtra("request")));
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            }
            else {
                callback.onError(new FacebookException("game request failed"));
            }
            return true;
        });
    }

    public void show(GameRequestContent content) {
        m_activity.startActivityForResult(new Intent("com.facebook.GAME_REQUEST")
                .putExtra("message", content.message).putExtra("title", content.title)
                .putExtra("filters", String.valueOf(content.filters)), REQUEST_CODE);
    }
}
