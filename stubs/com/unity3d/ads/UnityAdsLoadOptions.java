// Stand-in for Unity Ads' UnityAdsLoadOptions (an ad service, not rebuilt): no options.
package com.unity3d.ads;

public class UnityAdsLoadOptions {
}
