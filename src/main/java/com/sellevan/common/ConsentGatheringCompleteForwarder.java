/*
 * Adapts the consent manager's gathering-complete callback by passing its FormError unchanged to
 * the static VideoAdPlatformExtension.logConsentError.
 */
package com.sellevan.common;

import com.google.android.ump.FormError;

// lambda
public final class ConsentGatheringCompleteForwarder
    implements GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener {
  @Override
  public final void consentGatheringComplete(FormError error) {
    VideoAdPlatformExtension.logConsentError(error);
  }
}
