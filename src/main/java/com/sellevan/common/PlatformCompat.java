/*
 * Gathers stateless one-line static wrappers, each marked @RequiresApi(26), around Android
 * framework, Material, Unity Ads and java.time calls, so callers can keep each call behind their
 * own SDK level check. The class is abstract and has only static members. The wrappers are
 * independent of one another. The exception is getAvailabilityChannel and
 * createAvailabilityChannel, which use the same channel id, so the lookup finds the channel the
 * factory builds once that channel is registered with the manager.
 */
package com.sellevan.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.StrictMode;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.google.android.material.textfield.TextInputLayout;
import com.unity3d.services.ads.video.VideoPlayerView;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Static wrappers around API 26 framework calls.
 */
public abstract class PlatformCompat {

  @RequiresApi(26)
  public static void detectUnbufferedIo(StrictMode.ThreadPolicy.Builder builder) {
    builder.detectUnbufferedIo();
  }

  @RequiresApi(26)
  public static void enableSafeBrowsing(WebSettings settings) {
    settings.setSafeBrowsingEnabled(true);
  }

  @RequiresApi(26)
  public static void muteChannelSound(NotificationChannel channel) {
    // A null sound and null audio attributes leave the channel with no sound.
    channel.setSound(null, null);
  }

  @RequiresApi(26)
  public static void setChannelLightColor(NotificationChannel channel) {
    // Only the light color is set here, and whether the light is used depends on the channel's own
    // light setting.
    channel.setLightColor(Color.WHITE);
  }

  @RequiresApi(26)
  public static void setChannelLockscreenPublic(NotificationChannel channel) {
    // VISIBILITY_PUBLIC lets the full notification show on the lock screen.
    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
  }

  @RequiresApi(26)
  public static void setImportantForAutofillYes(TextInputLayout view) {
    view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
  }

  @RequiresApi(26)
  public static void setPaintFontVariation(TextPaint paint, String settings) {
    paint.setFontVariationSettings(settings);
  }

  @RequiresApi(26)
  public static NotificationChannel getAvailabilityChannel(NotificationManager manager) {
    // Returns null when no channel with this id has been created.
    return manager.getNotificationChannel("com.google.android.gms.availability");
  }

  @RequiresApi(26)
  public static NotificationChannel createAvailabilityChannel(String name) {
    // Importance 4 is NotificationManager.IMPORTANCE_HIGH, and the id matches the one
    // getAvailabilityChannel looks up.
    return new NotificationChannel("com.google.android.gms.availability", name, 4);
  }

  @RequiresApi(26)
  public static void clipCanvasOutRect(Canvas canvas, RectF rect) {
    // Removes the rectangle from the canvas clip, so later draws skip that area.
    canvas.clipOutRect(rect);
  }

  @RequiresApi(26)
  public static void abandonVideoAudioFocus(VideoPlayerView view) {
    // Passes the framework's no-focus constant to the player view.
    view.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
  }

  @RequiresApi(26)
  public static void requestVideoAudioFocus(VideoPlayerView view) {
    // Passes the framework's transient-gain constant to the player view.
    view.setAudioFocusRequest(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
  }

  @RequiresApi(26)
  public static void setButtonFocusedByDefault(Button button) {
    button.setFocusedByDefault(true);
  }

  @RequiresApi(26)
  public static void setTextViewFocusable(TextView textView) {
    // Uses the int overload of setFocusable with the FOCUSABLE constant.
    textView.setFocusable(TextView.FOCUSABLE);
  }

  @RequiresApi(26)
  public static void setTextViewFocusedByDefault(TextView textView) {
    textView.setFocusedByDefault(true);
  }

  @RequiresApi(26)
  public static OffsetDateTime toUtcOffsetDateTime(Instant result) {
    // The instant itself is unchanged and only its offset becomes zero, so the local time fields
    // read as UTC.
    return result.atOffset(ZoneOffset.UTC);
  }

  @RequiresApi(26)
  public static String formatIsoLocalDate(LocalDateTime value) {
    // ISO_LOCAL_DATE keeps only year, month and day, so the time of day is dropped.
    return value.format(DateTimeFormatter.ISO_LOCAL_DATE);
  }

  @RequiresApi(26)
  public static DirectoryStream openDirectoryStream(Path filesDir) throws IOException {
    // The "*" glob matches every entry name. The caller must close the stream, and a path that is
    // not a directory throws.
    return Files.newDirectoryStream(filesDir, "*");
  }
}
