/*
 * Maps each supported platform to a display name and a billing name, and resolves either name back
 * to its constant.
 */
package ru.pelraro.mrgservice;

import androidx.annotation.NonNull;

/**
 * Name of platform.
 */
public enum MRGSPlatform {

  /**
   * For Amazon platform
   */
  AMAZON("Amazon", "amazon"),
  /**
   * For Google platform
   */
  ANDROID("Android", "google"),
  /**
   * For Huawei platform
   */
  HUAWEI("Huawei", "huawei"),
  /**
   * For Samsung platform
   */
  SAMSUNG("Samsung", "samsung"),
  /**
   * For Facebook Cloud Platform
   */
  FACEBOOK_CLOUD("FacebookCloud", "facebook-cloud");

  @NonNull
  public final String platformName;

  @NonNull
  public final String billingName;

  private MRGSPlatform(@NonNull String platformName, @NonNull String billingName) {
    this.platformName = platformName;
    this.billingName = billingName;
  }

  /**
   * Checks constants in declaration order and returns the first whose platformName or billingName
   * equals the input exactly, case included. For example, "google" and "Android" both give
   * ANDROID, while "android" or null throw IllegalArgumentException.
   */
  @NonNull
  public static MRGSPlatform from(@NonNull String platformOrBillingName) throws IllegalArgumentException {
    for (MRGSPlatform platform : MRGSPlatform.values()) {
      if (platform.platformName.equals(platformOrBillingName) ||
          platform.billingName.equals(platformOrBillingName)) {
        return platform;
      }
    }
    throw new IllegalArgumentException("Unknown platform/billing name: " + platformOrBillingName);
  }
}
