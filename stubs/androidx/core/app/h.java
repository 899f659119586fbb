// Stand-in for androidx.core's parent-activity helper under its shrunk name `h` (Google's
// androidx library, served and used): b(context, component) is NavUtils.getParentActivityIntent,
// the intent of the parent activity that the manifest names for the component, or null.
package androidx.core.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class h {
    public static Intent b(Context context, ComponentName component) throws PackageManager.NameNotFoundException {
        return NavUtils.getParentActivityIntent(context, component);
    }
}
