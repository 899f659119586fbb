/*
 * Reads the calling app's bool, integer and string resources by name at runtime: the name is
 * turned into an identifier in the app's package, then its value is read.
 */
package com.sellevan.common;

import android.content.Context;

public class ResourcesHelper {
    /**
     * Takes type before name, the reverse of Resources.getIdentifier. An unknown name yields 0,
     * and the getters below then throw Resources.NotFoundException.
     */
    public static int getIdentifier(Context context, String type, String field) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(field, type, packageName);
    }

    public static boolean getBoolean(Context context, String field) {
        int id = getIdentifier(context, "bool", field);
        return context.getResources().getBoolean(id);
    }

    public static int getInteger(Context context, String field) {
        int id = getIdentifier(context, "integer", field);
        return context.getResources().getInteger(id);
    }

    public static String getString(Context context, String field) {
        int id = getIdentifier(context, "string", field);
        return context.getResources().getString(id);
    }
}
