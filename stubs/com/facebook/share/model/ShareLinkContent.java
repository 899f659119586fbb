// Stand-in for the Facebook SDK's ShareLinkContent (b: its Builder; a: the content url).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    public static final class b {
        public Uri a;
    }

    public final Uri contentUrl;

    public ShareLinkContent(b builder) {
        contentUrl = builder.a;
    }
}
