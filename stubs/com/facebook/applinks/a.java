// Stand-in for the Facebook SDK's deferred app link fetch (a: the Runnable run on the SDK executor).
// The stand-in has no ad click that installed the app, so it finds no deferred link.
package com.facebook.applinks;

import android.content.Context;

public final class a implements Runnable {
    private final AppLinkData.CompletionHandler m_handler;

    public a(Context context, String applicationId, AppLinkData.CompletionHandler handler) {
        m_handler = handler;
    }

    @Override
    public void run() {
        m_handler.onDeferredAppLinkDataFetched(null);
    }
}
