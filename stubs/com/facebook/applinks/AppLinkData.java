// Stand-in for the Facebook SDK's AppLinkData: the target uri of a deferred app link.
package com.facebook.applinks;

import android.net.Uri;

public final class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData data);
    }

    private final Uri m_targetUri;

    public AppLinkData(Uri targetUri) {
        m_targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return m_targetUri;
    }

    @Override
    public String toString() {
        return "AppLinkData{target=" + m_targetUri + "}";
    }
}
