// Stand-in for an obfuscated helper class the SDK calls under this name: the hidden-string
// decoder. The hidden tables are placeholders and F decodes nothing: it hands
// back the placeholder's characters as they stand.
package com.facebook.appevents.suggestedevents;

public final class a {
    /** placeholder for a hidden string */
    public static final int[] i = {0};
    /** placeholder for a hidden string */
    public static final int[] j_3 = {0};

    /** The table's values as characters, unchanged. */
    public static String F(int[] table) {
        StringBuilder sb = new StringBuilder(table.length);
        for (int c : table) {
            sb.append((char) c);
        }
        return sb.toString();
    }
}
