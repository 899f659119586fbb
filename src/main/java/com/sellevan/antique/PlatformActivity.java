package com.sellevan.antique;

import com.sellevan.common.GPActivity;
import com.sellevan.common.VideoAdPlatformExtension;

public class PlatformActivity extends GPActivity  {

	static {
		// Registered in the static block so the extension exists before any activity instance
		// starts.
		com.jalsatix.Activity.registerPlatformExtension(new VideoAdPlatformExtension("YOUR_VIDEO_AD_APP_KEY"));
	}

	@Override
	public String get_MRGS_appId()
	{
		return "YOUR_MRGS_APP_ID";
	}

	@Override
	public String get_MRGS_appSecret()
	{
		return "YOUR_MRGS_APP_SECRET";
	}

	@Override
	public String get_Flurry_appKey() {
		// Returns a literal string, not null.
		return "undefined";
	}

	@Override
	public boolean isGDPROnlyEU() {
		return false;
	}
	
}
