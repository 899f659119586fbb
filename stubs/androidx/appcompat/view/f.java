// Stand-in for an obfuscated helper class the SDK calls under this name: string concatenation.
package androidx.appcompat.view;

public final class f {

    public static String a(String first, String second) {
        return first + second;
    }
}
