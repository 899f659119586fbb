/*
 * Checks the app's broadcast receivers and the error report archive under Robolectric: the
 * notification publisher, the install referrer store, the log extractor and ErrorReportGenerator.
 * send delivers an intent as an ordered broadcast, idles the main looper and returns the result
 * data left behind. posted reads back every notification shown. The log tests first write files
 * into the app's files directory, because the names in the requests refer to files there.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends the intent as an ordered broadcast with a final receiver that captures getResultData.
     * The returned string is whatever a receiver set with setResultData, and it stays null if none
     * was set, since the initial data passed here is null.
     */
    private String send(Intent intent) {
        // A one-element array lets the anonymous receiver hand its result out.
        String[] result = new String[1];
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, null, null);
        // Delivery happens on the main looper, so the looper must be idled before result[0] is
        // read; otherwise it is still null.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void notificationIsPostedOnItsChannelAndOpensTheGameWithItsType() {
        // With notification-silent set, the notification lands on the night channel, and that
        // channel exists afterwards. The full text is given as an array of lines.
        send(new Intent(app, NotificationPublisher.class).putExtra("notification-type", "energy_full")
                .putExtra("notification-title", "Energy").putExtra("notification-full", new String[] {"Full", "again"})
                .putExtra("notification-silent", true));
        Notification n = posted().get(0);
        assertEquals("night", n.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("night"));
        // A custom content view is used here, where notification-custom-bg is left unset.
        assertNotNull(n.contentView);
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        // The last intent in the pending intent's stack opens the app's launch activity. It
        // carries the type under notificationType, not under notification-type.
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launch.getComponent(), opens[opens.length - 1].getComponent());
        assertEquals("energy_full", opens[opens.length - 1].getStringExtra("notificationType"));
    }

    @Test
    public void notificationWithoutTitleShowsTheAppName() {
        // No title, not silent, and the custom background turned off: the notification goes on the
        // default channel, uses the app label as its title, and shows the single line as big text.
        send(new Intent(app, NotificationPublisher.class).putExtra("notification-full", new String[] {"Come back"})
                .putExtra("notification-custom-bg", false));
        Notification n = posted().get(0);
        assertEquals("default", n.getChannelId());
        assertEquals("Antique", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void installReferrerIsStoredUntilCleared() {
        // The referrer is stored as a JSON object with one referrer key. It stays until clearData,
        // after which getData returns an empty string.
        send(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=news"));
        assertEquals("{\"referrer\":\"utm_source=news\"}", InstallReceiver.getData(app));
        InstallReceiver.clearData(app);
        assertEquals("", InstallReceiver.getData(app));
    }

    /**
     * Names one existing file, one absent file and one path that leaves the files directory, so
     * only curr_log.txt is expected to be shared.
     */
    private Intent logsRequest(String sign) {
        ArrayList<String> files = new ArrayList<>(List.of("curr_log.txt", "missing.txt", "../outside.txt"));
        return new Intent().setComponent(new ComponentName(app, LogsExtractor.class)).putExtra("sign", sign)
                .putStringArrayListExtra("files", files).putExtra("package", "com.example.logreader");
    }

    @Test
    public void logsAreSharedThroughTheFileProvider() throws Exception {
        Files.writeString(new File(app.getFilesDir(), "curr_log.txt").toPath(), "line 1");
        // A valid sign makes the receiver answer Success and broadcast LOGS with content URIs for
        // the requested files.
        assertEquals("Success", send(logsRequest("rbx.sign.valid")));
        Intent out = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.sellevan.log_extract.LOGS".equals(i.getAction())).findFirst().get();
        ArrayList<Uri> uris = out.getParcelableArrayListExtra("files");
        // missing.txt and ../outside.txt are dropped. The one remaining file is exposed through
        // the app's FileProvider authority under the files path.
        assertEquals(List.of(Uri.parse("content://com.sellevan.antique.android.fileprovider/files/curr_log.txt")), uris);
        try (Cursor c = app.getContentResolver().query(uris.get(0), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("curr_log.txt", c.getString(0));
            assertEquals(6, c.getLong(1));
        }
    }

    @Test
    public void logsRequestWithABadSignIsRefused() throws Exception {
        PackageManager pm = app.getPackageManager();
        // The receiver requires a signature-level permission, so only apps signed with the same
        // key can send to it. The sign extra is then checked on top of that.
        String permission = pm.getReceiverInfo(new ComponentName(app, LogsExtractor.class), 0).permission;
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, pm.getPermissionInfo(permission, 0).getProtection());
        // A forged sign gets the answer Invalid sign, and no LOGS broadcast is sent.
        assertEquals("Invalid sign", send(logsRequest("forged")));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> "com.sellevan.log_extract.LOGS".equals(i.getAction())));
    }

    @Test
    public void errorReportIsAZipOfTheNamedLogs() throws Exception {
        Files.writeString(new File(app.getFilesDir(), "curr_log.txt").toPath(), "now");
        Files.writeString(new File(app.getFilesDir(), "profile.json").toPath(), "{}");
        // Only curr_log.txt and profile.json are expected in the archive; other.txt must be left
        // out.
        Files.writeString(new File(app.getFilesDir(), "other.txt").toPath(), "not a log");
        Uri target = Uri.parse("content://reports/report.zip");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The shadow resolver hands this in-memory stream to writes aimed at target, so the zip
        // can be read back without a real provider.
        shadowOf(app.getContentResolver()).registerOutputStream(target, zip);
        assertTrue(ErrorReportGenerator.writeArchive(app, target));
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip.toByteArray()))) {
            // Each entry is recorded as name=content, for example curr_log.txt=now, so both order
            // and contents are checked in one comparison.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName() + "=" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals(List.of("curr_log.txt=now", "profile.json={}"), names);
    }
}
