// Stand-in for the Facebook SDK's Sharer (Result: the shared post).
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String m_postId;

        public Result(String postId) {
            m_postId = postId;
        }

        public String getPostId() {
            return m_postId;
        }

        @Override
        public String toString() {
            return "Result{postId=" + m_postId + "}";
        }
    }
}
