// Stand-in for Google Mobile Ads' ResponseInfo (an ad service, not rebuilt): no mediation details.
package com.google.android.gms.ads;

public class ResponseInfo {
}
