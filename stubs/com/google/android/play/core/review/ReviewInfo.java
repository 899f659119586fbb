// Stand-in for Play In-App Review's ReviewInfo: the token of one review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    final long requestTime = System.currentTimeMillis();

    @Override
    public String toString() {
        return "ReviewInfo{requestTime=" + requestTime + "}";
    }
}
