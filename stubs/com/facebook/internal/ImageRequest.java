// Stand-in for the Facebook SDK's ImageRequest: the profile picture uri of a user.
package com.facebook.internal;

import android.net.Uri;

public final class ImageRequest {
    private ImageRequest() {
    }

    public static Uri getProfilePictureUri(String userId, int width, int height, String accessToken) {
        // Zero width and height pass here, but the SDK throws on them.
        Uri.Builder builder = Uri.parse("https://graph.facebook.com").buildUpon()
                .appendPath(userId).appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height));
        if (accessToken != null && !accessToken.isEmpty()) {
            builder.appendQueryParameter("access_token", accessToken);
        }
        return builder.build();
    }
}
