// Stand-in for androidx.core's notification helper under its shrunk name `j` (Google's androidx
// library, served and used): the builder `d` is NotificationCompat.Builder and the big-text style
// `c` is NotificationCompat.BigTextStyle, under the short names and fields that the app sets.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public class j {
    /** Big-text style: d sets the text shown when expanded. */
    public static class c extends NotificationCompat.BigTextStyle {
        public c d(CharSequence bigText) {
            bigText(bigText);
            return this;
        }
    }

    /** Notification builder. */
    public static class d extends NotificationCompat.Builder {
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
            super(context, channelId);
        }

        public d e(CharSequence contentTitle) {
            setContentTitle(contentTitle);
            return this;
        }

        public d d(CharSequence contentText) {
            setContentText(contentText);
            return this;
        }

        public d h(c bigTextStyle) {
            setStyle(bigTextStyle);
            return this;
        }

        public d f(Bitmap icon) {
            setLargeIcon(icon);
            return this;
        }

        public d c(boolean cancelOnTap) {
            setAutoCancel(cancelOnTap);
            return this;
        }

        public Notification a() {
            setSmallIcon(u.icon).setContentIntent(g).setPriority(p).setDefaults(u.defaults)
                    .setCustomContentView(q).setCustomBigContentView(r);
            Notification n = build();
            n.flags |= u.flags;
            return n;
        }
    }
}
