/*
 * Configures a GPActivity subclass. Its static block registers five platform extensions with
 * com.jalsatix.Activity once, when the class is first initialized and before any instance exists.
 * The overrides return fixed values for the GPActivity getters.
 */
package com.sellevan.antique;

import com.sellevan.common.GPActivity;
import com.sellevan.common.DidomiPlatformExtension;
import com.sellevan.common.VideoAdAdMobPlatformExtension;
import com.sellevan.common.VideoAdMaxPlatformExtension;
import com.sellevan.common.VideoAdPlatformExtension;
import com.sellevan.common.VideoAdUnityAdsPlatformExtension;

public class PlatformActivity extends GPActivity  {

	static {
		com.jalsatix.Activity.registerPlatformExtension(new VideoAdPlatformExtension("YOUR_VIDEO_AD_APP_KEY"));
		com.jalsatix.Activity.registerPlatformExtension(new VideoAdAdMobPlatformExtension());
		com.jalsatix.Activity.registerPlatformExtension(new VideoAdMaxPlatformExtension());
		com.jalsatix.Activity.registerPlatformExtension(new VideoAdUnityAdsPlatformExtension());
		com.jalsatix.Activity.registerPlatformExtension(new DidomiPlatformExtension("YOUR_DIDOMI_API_KEY", "YOUR_DIDOMI_NOTICE_ID"));
	}

	@Override
	public String get_MRGS_appId()
	{
		// Each getter returns a constant, so changing a value means editing this file.
		// get_Flurry_appKey returns the literal "undefined".
		return "YOUR_MRGS_APP_ID";
	}

	@Override
	public String get_MRGS_appSecret()
	{
		return "YOUR_MRGS_APP_SECRET";
	}

	@Override
	public String get_Flurry_appKey() {
		return "undefined";
	}

	@Override
	public boolean isGDPROnlyEU() {
		return false;
	}
	
}
