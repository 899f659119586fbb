package ru.pelraro.mrgservice.internal;

/**
 * Tells whether an optional SDK is in the app.
 */
public final class ClassAvailability {

    private ClassAvailability() {
    }

    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className, false, ClassAvailability.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
