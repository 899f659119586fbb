// Stand-in for an obfuscated helper class the SDK calls under this name: argument checks.
package com.facebook.appevents.codeless.internal;

public final class b {

    /** Throws IllegalArgumentException with message when value is null or empty. */
    public static void g(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Throws NullPointerException with message when value is null. */
    public static void d(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
