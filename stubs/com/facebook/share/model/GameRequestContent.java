// Stand-in for the Facebook SDK's GameRequestContent, made by its Builder (message, title, filter).
package com.facebook.share.model;

public final class GameRequestContent {
    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    public static final class Builder {
        private String m_message;
        private String m_title;
        private Filters m_filters;

        public Builder setMessage(String message) {
            m_message = message;
            return this;
        }

        public Builder setTitle(String title) {
            m_title = title;
            return this;
        }

        public Builder setFilters(Filters filters) {
            m_filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }

    /**
     * These are public fields here; the Facebook SDK's class exposes them through getters such as
     * getMessage.
     */
    public final String message;
    public final String title;
    public final Filters filters;

    private GameRequestContent(Builder builder) {
        message = builder.m_message;
        title = builder.m_title;
        filters = builder.m_filters;
    }
}
