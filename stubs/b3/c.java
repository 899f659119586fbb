// Stand-in for Play Core's connection to the Play Store (its obfuscated name as the code calls it).
package b3;

import android.content.Context;
import android.content.pm.PackageManager;

public class c {
    private final Context context;

    public c(Context context) {
        this.context = context;
    }

    public boolean isPlayStoreInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
