// Stand-in for androidx.core's parent-activity helper under its shrunk name `h` (Google's
// androidx library, not served here): b(context, component) gives the intent of the parent
// activity that the manifest names for the component, or null when it names none.
package androidx.core.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class h {
    public static Intent b(Context context, ComponentName component) throws PackageManager.NameNotFoundException {
        ActivityInfo info = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
        String parent = info.parentActivityName;
        if (parent == null && info.metaData != null) {
            parent = info.metaData.getString("android.support.PARENT_ACTIVITY");
        }
        if (parent == null) {
            return null;
        }
        if (parent.startsWith(".")) {
            parent = context.getPackageName() + parent;
        }
        return new Intent().setComponent(new ComponentName(component.getPackageName(), parent));
    }
}
