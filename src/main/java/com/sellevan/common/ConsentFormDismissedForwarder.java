/*
 * Adapts the consent form's dismissed callback into a static call that hands its FormError to
 * VideoAdPlatformExtension$1.logPresentError.
 */
package com.sellevan.common;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

// lambda
public final class ConsentFormDismissedForwarder implements ConsentForm.OnConsentFormDismissedListener {
  @Override
  public final void onConsentFormDismissed(FormError error) {
    VideoAdPlatformExtension$1.logPresentError(error);
  }
}
