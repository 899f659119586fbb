// Stand-in for the Facebook SDK's CallbackManagerImpl: hands an activity result to the callback
// registered for its request code.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CallbackManagerImpl implements CallbackManager {
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public enum RequestCodeOffset {
        Login(0), Share(1), GameRequest(4);

        private final int m_offset;

        RequestCodeOffset(int offset) {
            m_offset = offset;
        }

        public int toRequestCode() {
            // The base is fixed here; the Facebook SDK adds its configurable callback request code
            // offset, whose default is 64206.
            return 64206 + m_offset;
        }
    }

    private final Map<Integer, Callback> m_callbacks = new ConcurrentHashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        m_callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = m_callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
