package com.jalsatix;

import android.content.Intent;
import android.os.Bundle;

import io.didomi.sdk.exceptions.DidomiNotReadyException;

/**
 * A platform feature that the engine drives: it sees the activity's lifecycle and answers the
 * engine's commands. Every hook does nothing unless a subclass overrides it.
 */
public class PlatformExtension
{
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    public void onActivityStarted(Activity activity) {}

    public void onActivityResumed(Activity activity) {}

    public void onActivityPaused(Activity activity) {}

    public void onActivityStopped(Activity activity) {}

    public void onActivityDestroyed(Activity activity) {}

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    // True consumes the result: later extensions don't see it.
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    // Null means the command is not this extension's.
    public String process(Activity activity, String cmd, String params) throws DidomiNotReadyException
    {
        return null;
    }

    // Hands a later answer to the engine on the given channel.
    public static void nativeResponse(String channel, String value)
    {
        com.DRATATIA.Activity.nativeCall("nativeResponse " + channel + " " + value);
    }
}
