// Stand-in for the Facebook SDK's ShareLinkContent, made by its Builder (the content url).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    public static final class Builder {
        private Uri m_contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            m_contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }

    public final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.m_contentUrl;
    }
}
