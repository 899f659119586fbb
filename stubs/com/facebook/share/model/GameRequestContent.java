// Stand-in for the Facebook SDK's GameRequestContent (b: its Builder: a message, b title, c filter).
package com.facebook.share.model;

public final class GameRequestContent {
    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    public static final class b {
        public String a;
        public String b;
        public Filters c;
    }

    public final String message;
    public final String title;
    public final Filters filters;

    public GameRequestContent(b builder) {
        message = builder.a;
        title = builder.b;
        filters = builder.c;
    }
}
