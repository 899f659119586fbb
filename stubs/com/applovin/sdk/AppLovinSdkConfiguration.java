// Stand-in for AppLovin's AppLovinSdkConfiguration (an ad service, not rebuilt): nothing from a server.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
