package ru.pelraro.mrgservice.utils;

/** Argument checks. */
public final class Preconditions {

    /** Throws IllegalArgumentException with message when value is null or empty. */
    public static void checkNotEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Throws NullPointerException with message when value is null. */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
