/*
 * Holds optional settings blocks, one nullable field per third-party integration, where a null
 * field means that integration has no settings. Each nested params class carries its own values, a
 * copy constructor and a toString. The outer copy constructor and copy() walk every field and
 * rebuild each non-null block, so the result shares no mutable nested object with the source. Two
 * blocks offer a static init factory that checks the required key through Preconditions before
 * construction, while plain constructors store values as given. toString lists only the blocks
 * that are set.
 */
package ru.pelraro.mrgservice;

import androidx.annotation.NonNull;
import ru.pelraro.mrgservice.utils.Preconditions;

public final class MRGSExternalSDKParams {

  /**
   * Each of these fields stays null until a caller assigns it, and both copying and toString skip
   * the null ones.
   */
  public AmazonAuthParams amazonAuthParams;
  public AppsFlyerParams appsFlyerParams;
  public FacebookParams facebookParams;
  public GameCenterParams gameCenterParams;
  public GooglePlayGamesParams googlePlayGamesParams;
  public MyGamesAuthParams myGamesAuthParams;
  public MyTrackerParams myTrackerParams;
  public SamsungBillingParams samsungBillingParams;
  public VKontakteParams vkontakteParams;

  public MRGSExternalSDKParams() {}

  @NonNull
  public static MRGSExternalSDKParams newInstance() {
    return new MRGSExternalSDKParams();
  }

  /**
   * Copies block by block: a null block in source stays null here, and each set block becomes a
   * new instance, so later flag changes on either object don't reach the other. Strings and enum
   * values are shared by reference, which is harmless since neither can change.
   */
  public MRGSExternalSDKParams(@NonNull MRGSExternalSDKParams source) {
    if (source.amazonAuthParams != null) {
      // AmazonAuthParams has no fields, so a fresh empty instance matches the source exactly.
      this.amazonAuthParams = new AmazonAuthParams();
    }
    if (source.appsFlyerParams != null) {
      this.appsFlyerParams = new AppsFlyerParams(source.appsFlyerParams);
    }
    if (source.facebookParams != null) {
      this.facebookParams = new FacebookParams(source.facebookParams);
    }
    if (source.gameCenterParams != null) {
      this.gameCenterParams = new GameCenterParams(source.gameCenterParams);
    }
    if (source.googlePlayGamesParams != null) {
      this.googlePlayGamesParams = new GooglePlayGamesParams(source.googlePlayGamesParams);
    }
    if (source.myGamesAuthParams != null) {
      this.myGamesAuthParams = new MyGamesAuthParams(source.myGamesAuthParams);
    }
    if (source.myTrackerParams != null) {
      this.myTrackerParams = new MyTrackerParams(source.myTrackerParams);
    }
    if (source.samsungBillingParams != null) {
      this.samsungBillingParams = new SamsungBillingParams(source.samsungBillingParams);
    }
    if (source.vkontakteParams != null) {
      // Same as for AmazonAuthParams: a VKontakteParams block has nothing to copy beyond being
      // present.
      this.vkontakteParams = new VKontakteParams();
    }
  }

  /**
   * Callers can change flags on the returned params without altering this instance.
   */
  @NonNull
  public MRGSExternalSDKParams copy() {
    return new MRGSExternalSDKParams(this);
  }

  @NonNull
  @Override
  public String toString() {
    // Null blocks are skipped and each set block is written through its own toString, so an
    // instance with no blocks prints MRGSExternalSDKParams{}.
    final StringBuilder builder = new StringBuilder("MRGSExternalSDKParams{");
    if (this.amazonAuthParams != null) {
      builder.append("amazonAuthParams=").append(this.amazonAuthParams);
    }
    if (this.appsFlyerParams != null) {
      builder.append(", appsFlyerParams=").append(this.appsFlyerParams);
    }
    if (this.facebookParams != null) {
      builder.append(", facebookParams=").append(this.facebookParams);
    }
    if (this.gameCenterParams != null) {
      builder.append(", gameCenterParams=").append(this.gameCenterParams);
    }
    if (this.googlePlayGamesParams != null) {
      builder.append(", googlePlayGamesParams=").append(this.googlePlayGamesParams);
    }
    if (this.myGamesAuthParams != null) {
      builder.append(", myGamesAuthParams=").append(this.myGamesAuthParams);
    }
    if (this.myTrackerParams != null) {
      builder.append(", myTrackerParams=").append(this.myTrackerParams);
    }
    if (this.samsungBillingParams != null) {
      builder.append(", samsungBillingParams=").append(this.samsungBillingParams);
    }
    if (this.vkontakteParams != null) {
      builder.append(", vkontakteParams=").append(this.vkontakteParams);
    }
    return builder.append('}').toString();
  }

  public static final class AmazonAuthParams {

    @NonNull
    @Override
    public String toString() {
      return "AmazonAuthParams{}";
    }
  }

  public static final class AppsFlyerParams {

    /**
     * Runs Preconditions.checkNotEmpty on devKey before building; the public constructor performs
     * no such check.
     */
    @NonNull
    public static AppsFlyerParams init(@NonNull String devKey) {
      Preconditions.checkNotEmpty(devKey, "AppsFlyer devKey cannot be null or empty.");
      return new AppsFlyerParams(devKey);
    }

    /**
     * Final, so a block's key can't change after construction; a different key needs a new
     * instance.
     */
    @NonNull public final String devKey;
    public String appInviteOneLink;
    public boolean isDebuggable = false;
    public boolean isForwardMetricsEnabled = false;
    /**
     * Starts true while the other two flags start false; copies carry over whatever value was set.
     */
    public boolean isForwardPaymentsEnabled = true;

    public AppsFlyerParams(@NonNull String devKey) {
      this.devKey = devKey;
    }

    public AppsFlyerParams(@NonNull AppsFlyerParams source) {
      this.devKey = source.devKey;
      // May be null, since nothing sets it at construction.
      this.appInviteOneLink = source.appInviteOneLink;
      this.isDebuggable = source.isDebuggable;
      this.isForwardMetricsEnabled = source.isForwardMetricsEnabled;
      this.isForwardPaymentsEnabled = source.isForwardPaymentsEnabled;
    }

    @NonNull
    @Override
    public String toString() {
      // A null appInviteOneLink prints as the text null inside quotes, giving
      // appInviteOneLink='null'.
      return "AppsFlyerParams{" +
          "devKey='" + this.devKey + '\'' +
          ", appInviteOneLink='" + this.appInviteOneLink + '\'' +
          ", isDebuggable=" + this.isDebuggable +
          ", isForwardMetricsEnabled=" + this.isForwardMetricsEnabled +
          ", isForwardPaymentsEnabled=" + this.isForwardPaymentsEnabled +
          '}';
    }
  }

  public static final class FacebookParams {

    @NonNull public final String appId;

    /**
     * There is no validating factory here, so appId is stored exactly as passed.
     */
    public FacebookParams(@NonNull String appId) {
      this.appId = appId;
    }

    public FacebookParams(@NonNull FacebookParams source) {
      this.appId = source.appId;
    }

    @NonNull
    @Override
    public String toString() {
      return "FacebookParams{appId='" + this.appId + '\'' + '}';
    }
  }

  public static final class GameCenterParams {

    public GameCenterParams() {}

    /**
     * Field initializers run before either constructor body even though this one is declared after
     * the no-arg constructor, so the copy constructor's assignment overrides the false default.
     */
    public boolean isTestMode = false;

    public GameCenterParams(@NonNull GameCenterParams source) {
      this.isTestMode = source.isTestMode;
    }

    @NonNull
    @Override
    public String toString() {
      return "GameCenterParams{" +
          "isTestMode=" + this.isTestMode +
          '}';
    }
  }

  public static final class GooglePlayGamesParams {

    @NonNull public final String clientId;
    /**
     * These defaults apply when a caller supplies only clientId: TOKEN login with GAMES_SIGN_IN
     * options.
     */
    @NonNull public LoginType loginType = LoginType.TOKEN;
    @NonNull public SignInOptions signInOptions = SignInOptions.GAMES_SIGN_IN;

    public GooglePlayGamesParams(@NonNull String clientId) {
      this.clientId = clientId;
    }

    /**
     * All three fields are immutable references, so copying them keeps the copy independent.
     */
    public GooglePlayGamesParams(@NonNull GooglePlayGamesParams source) {
      this.clientId = source.clientId;
      this.loginType = source.loginType;
      this.signInOptions = source.signInOptions;
    }

    @NonNull
    @Override
    public String toString() {
      return "GooglePlayGamesParams{" +
          "clientId='" + this.clientId + '\'' +
          ", loginType=" + this.loginType +
          ", signInOptions=" + this.signInOptions +
          '}';
    }

    public enum LoginType { TOKEN, SERVER_AUTH_CODE }

    public enum SignInOptions { SIGN_IN, GAMES_SIGN_IN }
  }

  public static final class MyGamesAuthParams {

    @NonNull public final String clientId;
    /**
     * Left uninitialized, so Java's default false applies until a caller sets it.
     */
    public boolean isVkPlayModeEnabled;

    public MyGamesAuthParams(@NonNull String clientId) {
      this.clientId = clientId;
    }

    public MyGamesAuthParams(@NonNull MyGamesAuthParams source) {
      this.clientId = source.clientId;
      this.isVkPlayModeEnabled = source.isVkPlayModeEnabled;
    }

    @NonNull
    @Override
    public String toString() {
      return "MyGamesAuthParams{clientId='" + this.clientId + '\'' + ", isVkPlayModeEnabled="
          + this.isVkPlayModeEnabled + '}';
    }
  }

  public static final class MyTrackerParams {

    @NonNull
    public static MyTrackerParams init(@NonNull String appId) {
      // Same validation as AppsFlyerParams.init, applied to appId before construction.
      Preconditions.checkNotEmpty(appId, "MyTracker appId cannot be null or empty.");
      return new MyTrackerParams(appId);
    }

    @NonNull public final String appId;
    public boolean isDebuggable = false;
    public boolean isTrackingLocationEnabled = false;
    /**
     * True by default, unlike isDebuggable and isTrackingLocationEnabled.
     */
    public boolean isForwardMetricsEnabled = true;

    public MyTrackerParams(@NonNull String appId) {
      this.appId = appId;
    }

    public MyTrackerParams(@NonNull MyTrackerParams source) {
      this.appId = source.appId;
      this.isDebuggable = source.isDebuggable;
      this.isTrackingLocationEnabled = source.isTrackingLocationEnabled;
      this.isForwardMetricsEnabled = source.isForwardMetricsEnabled;
    }

    @NonNull
    @Override
    public String toString() {
      return "MyTrackerParams{" +
          "appId='" + this.appId + '\'' +
          ", isDebuggable=" + this.isDebuggable +
          ", isTrackingLocationEnabled=" + this.isTrackingLocationEnabled +
          ", isForwardMetricsEnabled=" + this.isForwardMetricsEnabled +
          '}';
    }
  }

  public static final class SamsungBillingParams {

    /**
     * Required and final; with no no-arg constructor, every Samsung block names a mode.
     */
    @NonNull public final OperationMode operationMode;

    public SamsungBillingParams(@NonNull OperationMode operationMode) {
      this.operationMode = operationMode;
    }

    public SamsungBillingParams(@NonNull SamsungBillingParams source) {
      this.operationMode = source.operationMode;
    }

    @NonNull
    @Override
    public String toString() {
      // Prints the enum constant's name, such as TEST_FAILURE, not its modeName.
      return "SamsungBillingParams{operationMode=" + this.operationMode + '}';
    }

    public enum OperationMode {
      /**
       * Each constant carries a fixed modeName string, so TEST_FAILURE maps to "testFailure" and
       * PRODUCTION to "production".
       */
      TEST_FAILURE("testFailure"), PRODUCTION("production"), TEST("test");

      OperationMode(@NonNull String modeName) {
        this.modeName = modeName;
      }

      @NonNull public final String modeName;
    }
  }

  public static final class VKontakteParams {

    /**
     * Prints a constant string, because the block holds no settings.
     */
    @Override
    public final String toString() {
      return "VKontakteParams{}";
    }
  }

}
