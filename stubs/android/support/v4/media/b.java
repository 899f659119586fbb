// Stand-in for an obfuscated helper class the SDK calls under this name: a StringBuilder started
// with a string.
package android.support.v4.media;

public final class b {

    public static StringBuilder a(String s) {
        return new StringBuilder(s);
    }
}
