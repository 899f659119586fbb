// Stand-in for the Facebook SDK's Utility (s: the application id from the manifest's meta-data).
package com.facebook.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class g0 {
    private g0() {
    }

    public static String s(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.facebook.sdk.ApplicationId");
        }
        catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
