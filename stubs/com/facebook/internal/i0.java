// Stand-in for the Facebook SDK's Validate (f: notNull).
package com.facebook.internal;

public final class i0 {
    private i0() {
    }

    public static void f(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
