// Stand-in for androidx.appcompat.app.AlertDialog (Google's androidx library, not served here):
// its builder, the platform AlertDialog's builder under appcompat's name.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
