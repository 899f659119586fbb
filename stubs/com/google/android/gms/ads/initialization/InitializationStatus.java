// Stand-in for Google Mobile Ads' InitializationStatus (an ad service, not rebuilt): no adapters.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
