// Stand-in for the Facebook SDK's Sharer (Result: the shared post).
package com.facebook.share;

public interface Sharer {
    final class Result {
        public final String a;

        public Result(String postId) {
            a = postId;
        }

        @Override
        public String toString() {
            return "Result{postId=" + a + "}";
        }
    }
}
