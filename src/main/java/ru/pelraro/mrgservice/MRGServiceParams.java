package ru.pelraro.mrgservice;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import org.json.JSONException;
import org.json.JSONObject;
import ru.pelraro.mrgservice.utils.Preconditions;

/**
 * Service parameters.
 */
public final class MRGServiceParams {

  /**
   * Initialize service parameters to communicate with MRGS services.
   *
   * @param appId     appId.
   * @param appSecret AppSecret.
   * @param platform  Platform - see {@link MRGSPlatform}.
   *
   * @return New parameters instance.
   */
  @NonNull
  public static MRGServiceParams init(
      @NonNull String appId,
      @NonNull String appSecret,
      @NonNull MRGSPlatform platform) {
    // Checks run in order, so a bad appId is reported before appSecret or platform; the public
    // constructor skips these checks.
    Preconditions.checkNotEmpty(appId, "MRGS appId cannot be null or empty");
    Preconditions.checkNotEmpty(appSecret, "MRGS appSecret cannot be null or empty");
    Preconditions.checkNotNull(platform, "MRGS platform cannot be null");
    return new MRGServiceParams(appId, appSecret, platform);
  }

  @NonNull
  public static MRGServiceParams from(@NonNull JSONObject json) throws JSONException {
    return new MRGServiceParams(json);
  }

  @NonNull public final String appId;
  @NonNull public final String appSecret;
  @NonNull public final MRGSPlatform platform;
  public boolean isDebuggable = false;
  public boolean testDevice = false;
  public boolean crashReportEnabled = false;
  public String pushIcon = null;
  public String pushIconLarge = null;
  public boolean useMyGamesBillingOnly = false;
  public String utmSource = null;

  public MRGServiceParams(
      @NonNull String appId,
      @NonNull String appSecret,
      @NonNull MRGSPlatform platform) {
    this.appId = appId;
    this.appSecret = appSecret;
    this.platform = platform;
  }

  public MRGServiceParams(@NonNull MRGServiceParams other) {
    this.appId = other.appId;
    this.appSecret = other.appSecret;
    this.platform = other.platform;
    this.isDebuggable = other.isDebuggable;
    this.testDevice = other.testDevice;
    this.crashReportEnabled = other.crashReportEnabled;
    this.pushIcon = other.pushIcon;
    this.pushIconLarge = other.pushIconLarge;
    this.useMyGamesBillingOnly = other.useMyGamesBillingOnly;
    this.utmSource = other.utmSource;
  }

  /**
   * Builds params from JSON using the same keys that toJson writes. Missing appId, appSecret or
   * platform raise JSONException, and all other fields fall back to defaults.
   */
  public MRGServiceParams(@NonNull JSONObject json) throws JSONException {
    // optString returns "" for a missing key, so the check below catches both missing and empty
    // values.
    this.appId = json.optString("app_id");
    if (TextUtils.isEmpty(this.appId)) {
      throw new JSONException("App id cannot be null or empty.");
    }
    this.appSecret = json.optString("app_secret");
    if (TextUtils.isEmpty(this.appSecret)) {
      throw new JSONException("App secret cannot be null or empty.");
    }
    try {
      // Accepts either platformName or billingName. toJson always writes platformName, so a round
      // trip gives back the same platform.
      this.platform = MRGSPlatform.from(json.optString("platform"));
    } catch (IllegalArgumentException e) {
      // The IllegalArgumentException is turned into a JSONException so callers only handle one
      // exception type.
      throw new JSONException(
          "Invalid MRGS platform: " + json.optString("platform"));
    }
    this.isDebuggable = json.optBoolean("is_debuggable", false);
    this.testDevice = json.optBoolean("is_test_device", false);
    this.crashReportEnabled = json.optBoolean("is_crash_report_enabled", false);
    // optString gives "" rather than null for missing keys, so these fields are never null after
    // parsing, unlike the null defaults of the other constructors.
    this.pushIcon = json.optString("push_icon");
    this.pushIconLarge = json.optString("push_icon_large");
    this.useMyGamesBillingOnly =
        json.optBoolean("use_my_games_billing_only", false);
    this.utmSource = json.optString("utm_source");
  }

  @NonNull
  public MRGServiceParams copy() {
    return new MRGServiceParams(this);
  }

  @NonNull
  public JSONObject toJson() throws JSONException {
    final JSONObject json = new JSONObject();
    // putOpt skips null values, so null pushIcon, pushIconLarge and utmSource are left out of the
    // JSON instead of being stored as JSON null.
    json.putOpt("app_id", this.appId);
    json.putOpt("app_secret", this.appSecret);
    // The platform is stored by its platformName, for example "Android", not by its billingName.
    json.putOpt("platform", this.platform.platformName);
    json.putOpt("is_debuggable", this.isDebuggable);
    json.putOpt("is_test_device", this.testDevice);
    json.putOpt("is_crash_report_enabled", this.crashReportEnabled);
    json.putOpt("push_icon", this.pushIcon);
    json.putOpt("push_icon_large", this.pushIconLarge);
    json.putOpt("use_my_games_billing_only", this.useMyGamesBillingOnly);
    json.putOpt("utm_source", this.utmSource);
    return json;
  }

  @NonNull
  public String getAppId() {
    return this.appId;
  }

  @NonNull
  public String getAppSecret() {
    return this.appSecret;
  }

  @NonNull
  public MRGSPlatform getPlatform() {
    return this.platform;
  }

  /**
   * Checks whether debug mode is enabled.
   *
   * @return isDebuggable. true if is enable otherwise false.
   */
  public boolean isDebuggable() {
    return this.isDebuggable;
  }

  /**
   * Enables or disables debug mode.
   *
   * @param isDebuggable - Enabled {@code true} or disabled {@code false}.
   */
  public void setDebuggable(boolean isDebuggable) {
    this.isDebuggable = isDebuggable;
  }

  /**
   * Gets whether this device is marked as a test device.
   *
   * @return true if this device is marked as test device.
   */
  public boolean isTestDevice() {
    return this.testDevice;
  }

  /**
   * Sets whether this device is marked as a test device.
   *
   * @param testDevice - Enabled {@code true} for test device or disabled {@code false}.
   */
  public void setTestDevice(boolean testDevice) {
    this.testDevice = testDevice;
  }

  /**
   * Gets status of crash report enabled.
   *
   * @return true if crash report is enabled, otherwise false.
   */
  public boolean isCrashReportEnabled() {
    return this.crashReportEnabled;
  }

  /**
   * Sets status of crash report enabled.
   *
   * @param crashReportEnabled - Enabled {@code true} or disabled {@code false} crash report.
   */
  public void setCrashReportEnabled(boolean crashReportEnabled) {
    this.crashReportEnabled = crashReportEnabled;
  }

  /**
   * Obtains the small icon for push notifications.
   *
   * @return Small icon for push.
   */
  public String getPushIcon() {
    return this.pushIcon;
  }

  /**
   * Sets the small icon for push notifications.
   *
   * @param pushIcon - small push icon.
   */
  public void setPushIcon(String pushIcon) {
    this.pushIcon = pushIcon;
  }

  /**
   * Obtains the large icon for push notifications.
   *
   * @return Large icon for push.
   */
  public String getPushIconLarge() {
    return this.pushIconLarge;
  }

  /**
   * Sets the large icon for push notifications.
   *
   * @param pushIconLarge large push icon.
   */
  public void setPushIconLarge(String pushIconLarge) {
    this.pushIconLarge = pushIconLarge;
  }

  /**
   * Indicates whether only the service's own billing should be used for payments.
   *
   * @return {@code true} if only the service's own billing should be used.
   */
  public boolean shouldUseMyGamesBillingOnly() {
    return this.useMyGamesBillingOnly;
  }

  /**
   * Sets whether only the service's own billing should be used for payments.
   *
   * @param useMyGamesBillingOnly <code>true</code> if only the service's own billing should be
   *                              used.
   */
  public void setUseMyGamesBillingOnly(boolean useMyGamesBillingOnly) {
    this.useMyGamesBillingOnly = useMyGamesBillingOnly;
  }

  @Nullable
  public String getUtmSource() {
    return this.utmSource;
  }

  /**
   * Sets utm_source value.
   *
   * @param utmSource — value of utm_source.
   */
  public void setUtmSource(@Nullable String utmSource) {
    this.utmSource = utmSource;
  }

  @NonNull
  @Override
  public String toString() {
    // pushIcon, pushIconLarge and utmSource are printed only when non-null; an empty string from
    // JSON parsing is still printed. useMyGamesBillingOnly is never printed.
    final StringBuilder sb = new StringBuilder("MRGServiceParams{");
    sb.append("appId='").append(this.appId).append('\'');
    sb.append(", appSecret='").append(this.appSecret).append('\'');
    sb.append(", platform=").append(this.platform);
    sb.append(", isDebuggable=").append(this.isDebuggable);
    sb.append(", isTestDevice=").append(this.testDevice);
    sb.append(", isCrashReportEnabled=").append(this.crashReportEnabled);
    if (this.pushIcon != null) {
      sb.append(", pushIcon='").append(this.pushIcon).append('\'');
    }
    if (this.pushIconLarge != null) {
      sb.append(", pushIconLarge='").append(this.pushIconLarge).append('\'');
    }
    if (this.utmSource != null) {
      sb.append(", utmSource='").append(this.utmSource).append('\'');
    }
    sb.append('}');
    return sb.toString();
  }
}
