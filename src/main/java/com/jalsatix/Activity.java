/*
 * Forwards each lifecycle callback, activity result and command string of this activity to a
 * static list of PlatformExtension objects, in the order they were registered. Every lifecycle
 * method calls super first and then tells each extension. onActivityResult stops at the first
 * extension that claims the result. processPlatformExtension returns the first non-null answer.
 * The list is static, so every instance shares it, and an extension registered after onCreate
 * never receives onActivityCreated for that activity.
 */
package com.jalsatix;

import android.content.Intent;
import android.os.Bundle;

import com.DRATATIA.Log;

import io.didomi.sdk.exceptions.DidomiNotReadyException;

import java.util.ArrayList;

public class Activity extends com.DRATATIA.Activity
{
    /**
     * Static, so it outlives any single activity instance; the lifecycle loops and
     * processPlatformExtension hold its lock while iterating.
     */
    static private ArrayList<PlatformExtension> m_platform_extensions = new ArrayList<>();

    /**
     * Duplicates are not filtered; an extension registered twice gets every callback twice.
     */
    static public void registerPlatformExtension(PlatformExtension ext)
    {
        m_platform_extensions.add(ext);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
	    for (PlatformExtension ext : m_platform_extensions)
	    {
		    // True means the extension consumed the result, so later extensions and
		    // super.onActivityResult never see it.
		    if (ext.onActivityResult(this, requestCode, resultCode, data))
		    {
			    return;
		    }
	    }

	    super.onActivityResult(requestCode, resultCode, data);
    }

    //
    // PlatformExtension callbacks
    //
	
    @Override
    public void onCreate(Bundle data)
    {
        // super runs before the extensions are told, so they receive an activity whose own
        // onCreate has completed.
        super.onCreate(data);

        synchronized (m_platform_extensions)
        {
            for (PlatformExtension ext : m_platform_extensions)
            {
                ext.onActivityCreated(this,data);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        synchronized (m_platform_extensions)
        {
            for (PlatformExtension ext : m_platform_extensions)
            {
                ext.onActivityDestroyed(this);
            }
        }
    }

    /**
     * Only logs the exception; nothing is rethrown or forwarded to extensions.
     */
    public void onError(Exception ex)
    {
        Log.e("activity","Error : " + ex);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        synchronized (m_platform_extensions)
        {
            for (PlatformExtension ext : m_platform_extensions)
            {
                ext.onActivityPaused(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        synchronized (m_platform_extensions)
        {
            for (PlatformExtension ext : m_platform_extensions)
            {
                ext.onActivityResumed(this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle data)
    {
        super.onSaveInstanceState(data);
        synchronized (m_platform_extensions)
        {
            for (PlatformExtension ext : m_platform_extensions)
            {
                ext.onActivitySaveInstanceState(this,data);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        synchronized (m_platform_extensions)
        {
            for (PlatformExtension ext : m_platform_extensions)
            {
                ext.onActivityStarted(this);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        synchronized (m_platform_extensions)
        {
            for (PlatformExtension ext : m_platform_extensions)
            {
                ext.onActivityStopped(this);
            }
        }
    }


    // Returns the first non-null result of the registered extensions
    public String processPlatformExtension(String cmd,String params)
            throws DidomiNotReadyException {

        synchronized (m_platform_extensions)
        {
            for (PlatformExtension ext : m_platform_extensions)
            {
                // An extension returns null for commands it does not handle, so registration order
                // decides the winner when two extensions answer the same cmd.
                String result = ext.process(this,cmd,params);
                if (result != null)
                    return result;
            }
        }

        // Reached when no extension answers, including when none are registered; a handler that
        // returns null for a command it does own also ends up here.
        return null;
    }

}
