/*
 * Saves a broadcast's extras as JSON in the default shared preferences under STORAGE_KEY. getData
 * reads the JSON back and clearData removes it. Every broadcast that carries extras replaces the
 * stored value, and preference errors in all three methods are logged instead of thrown.
 */
package com.sellevan.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver
{
	private static final String TAG = "InstallReceiver";
	public static final String STORAGE_KEY = "InstallReceiver-data";

	public static String
	getData(Context context) {
		// Returns the empty default both when nothing is stored and when reading fails, so callers
		// cannot tell the two apart.
		String data = "";
		try
		{
			data = PreferenceManager.getDefaultSharedPreferences(context).getString(STORAGE_KEY, "");
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception: " + e.toString());
		}

		return data;
	}

	public static void clearData(Context context) {
		try
		{
			// commit writes synchronously, unlike apply.
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove(STORAGE_KEY).commit();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception: " + e.toString());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		Log.i(TAG, "onReceive");
		try
		{
			if (extras != null)
			{
				Log.i(TAG, "Extras:");
				for (String key : extras.keySet())
				{
					Log.e(TAG, key + " -> " + extras.get(key));
				}

				JSONObject jsonObject = new JSONObject();
				for (String key : extras.keySet())
				{
					try
					{
						// getCharSequence yields null for extras of other types, such as an int,
						// so those keys are dropped from the JSON.
						CharSequence value = extras.getCharSequence(key);
						if (value != null)
							jsonObject.put(key, value);
					}
					catch (JSONException e)
					{
						// skip entries that can't be stored
					}

				}

				// The whole object overwrites the previous value. A bundle with no text values
				// stores "{}".
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
				sharedPref.edit()
						.putString(STORAGE_KEY, jsonObject.toString())
						.commit();
			}
			else
			{
				// Nothing is written in this case, so data saved earlier survives.
				Log.e(TAG, "Extras are null");
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception: " + e.toString());
		}
	}
}
