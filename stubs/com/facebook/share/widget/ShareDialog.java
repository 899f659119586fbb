// Stand-in for the Facebook SDK's ShareDialog. The dialog is the screen started for a result; its
// result goes to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();
    private final Activity m_activity;

    public ShareDialog(Activity activity) {
        m_activity = activity;
    }

    /**
     * This takes CallbackManagerImpl, while the Facebook SDK's method takes the CallbackManager
     * interface.
     */
    public void registerCallback(CallbackManagerImpl manager, FacebookCallback<Sharer.Result> callback) {
        manager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            }
            else {
                callback.onError(new FacebookException("share failed"));
            }
            return true;
        });
    }

    /**
     * This always starts one intent, while the Facebook SDK picks a native, web or feed dialog
     * mode.
     */
    public void show(ShareLinkContent content) {
        m_activity.startActivityForResult(new Intent("com.facebook.SHARE").setData(content.contentUrl), REQUEST_CODE);
    }
}
