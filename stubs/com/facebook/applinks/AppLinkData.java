// Stand-in for the Facebook SDK's AppLinkData (a_4: target uri; a: CompletionHandler).
package com.facebook.applinks;

import android.net.Uri;

public final class AppLinkData {
    public interface a {
        void onDeferredAppLinkDataFetched(AppLinkData data);
    }

    public final Uri a_4;

    public AppLinkData(Uri targetUri) {
        a_4 = targetUri;
    }

    @Override
    public String toString() {
        return "AppLinkData{target=" + a_4 + "}";
    }
}
