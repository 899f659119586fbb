// Stand-in for androidx.core's notification helper under its shrunk name `j` (Google's androidx
// library, not served here): the builder `d` and the big-text style `c`, with the fields and
// methods that the app sets, built into a platform Notification on the given channel.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

public class j {
    /** Big-text style: d sets the text shown when expanded. */
    public static class c {
        CharSequence text;

        public c d(CharSequence bigText) {
            text = bigText;
            return this;
        }
    }

    /** Notification builder. */
    public static class d {
        private final Context context;
        private final String channelId;
        private CharSequence title;
        private CharSequence text;
        private c style;
        private Bitmap largeIcon;
        private boolean autoCancel;
        /** Collapsed and expanded custom views. */
        public RemoteViews q;
        public RemoteViews r;
        /** Tap action. */
        public PendingIntent g;
        /** Priority. */
        public int p;
        /** The notification whose icon, defaults and flags are set directly. */
        public Notification u = new Notification();

        public d(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        public d e(CharSequence contentTitle) {
            title = contentTitle;
            return this;
        }

        public d d(CharSequence contentText) {
            text = contentText;
            return this;
        }

        public d h(c bigTextStyle) {
            style = bigTextStyle;
            return this;
        }

        public d f(Bitmap icon) {
            largeIcon = icon;
            return this;
        }

        public d c(boolean cancelOnTap) {
            autoCancel = cancelOnTap;
            return this;
        }

        public Notification a() {
            Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
            b.setSmallIcon(u.icon).setContentTitle(title).setContentText(text).setLargeIcon(largeIcon)
                    .setContentIntent(g).setPriority(p).setDefaults(u.defaults).setAutoCancel(autoCancel);
            if (q != null) {
                b.setCustomContentView(q);
            }
            if (r != null) {
                b.setCustomBigContentView(r);
            }
            if (style != null) {
                b.setStyle(new Notification.BigTextStyle().bigText(style.text));
            }
            Notification n = b.build();
            n.flags |= u.flags;
            return n;
        }
    }
}
