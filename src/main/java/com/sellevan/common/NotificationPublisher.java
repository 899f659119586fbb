/*
 * Turns a broadcast's extras into a posted status-bar notification. onReceive joins the text lines
 * with newlines and passes them, with the title, type and flags, to showNotification.
 * showNotification builds the notification through getNotification, creates the channel on API 26+
 * when it is missing, and posts under the fixed ID or a counter-made one. getNotification finds
 * layouts, drawables and view ids by name through Resources.getIdentifier. It uses either a custom
 * RemoteViews layout or the standard title, text and BigTextStyle, and attaches a content intent
 * that opens the launch activity above its declared parent activities.
 */
package com.sellevan.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationPublisher extends BroadcastReceiver {

    public static final String TAG = "[notification]";

    /**
     * These are names of string resources, not channel ids: getNotification looks them up through
     * ResourcesHelper.getString, so the real channel id is each resource's value.
     */
    public static final String NIGHT_NOTIFICATION_CHANNEL_ID = "night_notification_channel_id";
    public static final String REGULAR_NOTIFICATION_CHANNEL_ID = "default_notification_channel_id";



    /**
     * Extra keys read in onReceive; NOTIFICATION_EXTRA_TYPE is instead written onto the launch
     * intent so the opened activity gets the notification type.
     */
    public static final String NOTIFICATION_LAST_TYPE = "notification-type";
    public static final String NOTIFICATION_TITLE = "notification-title";
    public static final String NOTIFICATION_FULL_TEXT = "notification-full";
    public static final String NOTIFICATION_SILENT = "notification-silent";
    public static final String NOTIFICATION_CUSTOM_BG = "notification-custom-bg";
    public static final String NOTIFICATION_UPDATE_LAST = "notification-update-last";
    public static final String NOTIFICATION_EXTRA_TYPE = "notificationType";

    /**
     * Request code for the content PendingIntent; every notification passes the same code and
     * launch intents, so posts can match the same PendingIntent.
     */
    private static final int NOTIFICATION_TAG = 1000;

    /**
     * Fixed notification id used when update_last is set, so each such post replaces the one shown
     * before.
     */
    public static final int ID = 1;
    public static final int MAX_LINES = 3;
    /**
     * incrementAndGet makes the first generated id 3, so generated ids stay clear of ID until the
     * counter wraps.
     */
    private static final AtomicInteger id_gen_cntr = new AtomicInteger(2);

    @Override
    public void onReceive(Context context, Intent i) {
        // Defaults: sound on, custom background on, replace last on. A missing text-array extra
        // makes getMergedContent throw, and any exception is only logged, so nothing is shown.
        try {
            String type = i.getStringExtra(NOTIFICATION_LAST_TYPE);
            String title = i.getStringExtra(NOTIFICATION_TITLE);
            String[] full_text = i.getStringArrayExtra(NOTIFICATION_FULL_TEXT);
            boolean is_silent = i.getBooleanExtra(NOTIFICATION_SILENT, false);
            boolean is_custom_bg = i.getBooleanExtra(NOTIFICATION_CUSTOM_BG, true);
            boolean is_update_last = i.getBooleanExtra(NOTIFICATION_UPDATE_LAST, true);
            String content = getMergedContent(full_text);
            Log.i(TAG, "onReceive: " + content + (is_silent ? " silent" : " with sound") + " intent: " + i .toString());
            showNotification(context, title, content, type, is_silent, is_custom_bg, is_update_last);
        } catch (Exception e) {
            Log.e(TAG, "onReceive failed: " + e);
        }
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap; createBitmap throws when
     * that size is zero or negative, which the caller catches.
     */
    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Joins lines with '\n', e.g. {"a", "b"} gives "a\nb". An empty array throws at text[0], and a
     * null element is appended as "null".
     */
    private String getMergedContent(String[] text) {
        StringBuilder sb = new StringBuilder();
        sb.append(text[0]);
        for (int i = 1; i< text.length;i++) {
            sb.append('\n');
            sb.append(text[i]);
        }
        return sb.toString();
    }

    private static Notification getNotification(Context context, String title, String content, String type, boolean silent, boolean is_custom_bg, boolean update_last) {

        String packageName = context.getPackageName();
        // getIdentifier returns 0 when a name is not in the package.
        int contentTitleId = context.getResources().getIdentifier("app_name", "string", packageName);
        int id = context.getResources().getIdentifier("icon_status_bar", "drawable", context.getPackageName());
        int largeIconId = context.getResources().getIdentifier("ic_launcher", "mipmap", packageName);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, silent ? ResourcesHelper.getString(context, NIGHT_NOTIFICATION_CHANNEL_ID) : ResourcesHelper.getString(context, REGULAR_NOTIFICATION_CHANNEL_ID));

        String contentTitle;

        // A null or empty title falls back to the app_name string.
        if (title == null || title.isEmpty()) {
            contentTitle = context.getResources().getString(contentTitleId);
        } else {
            contentTitle = title;
        }

        if (is_custom_bg) {
            int layoutId = context.getResources().getIdentifier("custom_notification", "layout", packageName);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

            int logoId = context.getResources().getIdentifier("notif_background", "drawable", packageName);
            int largeIconImageViewId = context.getResources().getIdentifier("notification_layout_image_id", "id", packageName);
            int contentTitleTextViewId = context.getResources().getIdentifier("notification_layout_title_id", "id", packageName);
            int contentTextViewId = context.getResources().getIdentifier("notification_layout_text_id", "id", packageName);
            int bgId = context.getResources().getIdentifier("notification_layout_background_image_id", "id", packageName);

            remoteViews.setTextViewText(contentTitleTextViewId, contentTitle);
            remoteViews.setTextViewText(contentTextViewId, content);
            remoteViews.setImageViewResource(bgId, logoId);
            remoteViews.setImageViewResource(largeIconImageViewId, largeIconId);

            // The same RemoteViews serves the collapsed and expanded views, so expanding shows the
            // same layout.
            builder.setCustomContentView(remoteViews);
            builder.setCustomBigContentView(remoteViews);
        } else {
            builder.setContentTitle(contentTitle);
            builder.setContentText(content);

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(content);
            builder.setStyle(style);

            // On API 26+ the large icon is the application icon drawn to a bitmap; a failure is
            // logged and the notification goes without one. Earlier versions decode the
            // ic_launcher mipmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    builder.setLargeIcon(getBitmapFromDrawable(context.getPackageManager().getApplicationIcon(packageName)));
                } catch (Exception e) {
                    Log.e(TAG, "failed set icon: " + e.toString());
                }
            } else
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
        }

        builder.setSmallIcon(id);


        builder.setAutoCancel(true);

        // DEFAULT_ALL sets every DEFAULT_* bit (sound, vibrate, lights). Silent notifications get
        // lights only. Both values include DEFAULT_LIGHTS; from API 26 the channel decides lights,
        // and the built notification carries no FLAG_SHOW_LIGHTS.
        int notificationFlags = silent ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_ALL;
        builder.setDefaults(notificationFlags);
        // Priority only takes effect below API 26; from then on the channel importance set in
        // showNotification decides.
        builder.setPriority(Notification.PRIORITY_HIGH);

        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        launchIntent.putExtra(NOTIFICATION_EXTRA_TYPE, type);

        // With FLAG_UPDATE_CURRENT the pending intent for request code NOTIFICATION_TAG is
        // refreshed with the new extras. Without it, an existing matching pending intent keeps its
        // old extras. API 31+ requires FLAG_IMMUTABLE or FLAG_MUTABLE.
        int launchIntentFlags = (update_last ? PendingIntent.FLAG_UPDATE_CURRENT : 0) | PendingIntent.FLAG_IMMUTABLE;

        // Build the parent activity stack the same way TaskStackBuilder does
        ArrayList<Intent> intents = new ArrayList<>();
        ComponentName targetComponent = launchIntent.getComponent();
        // insertAt stays 0, so each parent goes to the front. With launch activity L whose parent
        // is A, and A's parent B, the list becomes [B, A], then [B, A, L] once L is appended: root
        // first.
        int insertAt = intents.size();
        try {

            for (Intent pi = NavUtils.getParentActivityIntent(context, targetComponent); pi != null; pi = NavUtils.getParentActivityIntent(context, pi.getComponent())) {
                intents.add(insertAt, pi);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
            // The checked lookup failure is rethrown unchecked and leaves through showNotification
            // to onReceive's catch.
            throw new IllegalArgumentException(e);
        }

        intents.add(launchIntent);

        if (intents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] array = intents.toArray(new Intent[intents.size()]);
        // Only the root intent gets the flags that start a fresh task over the home screen. It is
        // copied first, so when there are no parents, launchIntent itself is left unchanged.
        array[0] = new Intent(array[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        builder.setContentIntent(PendingIntent.getActivities(context, NOTIFICATION_TAG, array, launchIntentFlags, null));
        return builder.build();
    }

    public static void showNotification(Context app, String title, String content, String type, boolean silent, boolean is_custom_bg, boolean update_last) {
        final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the call returns quietly and posts nothing.
        if (notificationManager == null)
            return;

        Notification notification = getNotification(app, title, content, type, silent, is_custom_bg, update_last);

        // On O and later a post to a channel that doesn't exist yet is dropped: the two channels
        // are made on first use, the silent night channel without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(notification.getChannelId()) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(notification.getChannelId(), notification.getChannelId(),
                    silent ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_HIGH));
        }

        Log.i(TAG, "show");
        // Replace mode reuses ID; otherwise a fresh id makes the notifications stack.
        int id = update_last ? ID : genID();
        notificationManager.notify(id, notification);
    }

    /**
     * AtomicInteger lets receivers on different threads each get a distinct id.
     */
    public static int genID() {
        return id_gen_cntr.incrementAndGet();
    }
}
