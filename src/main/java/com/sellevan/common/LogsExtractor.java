/*
 * Answers a broadcast that names files in the app's internal files directory with a reply
 * broadcast carrying content URIs for them. onReceive checks the sign extra, then reads the file
 * list and the requesting package. extract_data turns each name into a FileProvider URI through
 * extract_file, grants the requester read access and sends the reply. is_inside_dir limits names
 * to paths that resolve under the files directory. Result data reports the outcome to an
 * ordered-broadcast sender.
 */
package com.sellevan.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LogsExtractor extends BroadcastReceiver
{
	private static final String TAG = "LogExtract";
	private static final String FILES_LIST_KEY = "files";
	private static final String SIGN_KEY = "sign";
	private static final String PACKAGE_KEY = "package";

	private void extract_data(Context ctx, String sender_package, ArrayList<String> files)
	{
		Intent outgoing_intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		// setAction replaces ACTION_SEND_MULTIPLE, so receivers match on the custom action alone.
		outgoing_intent.setAction("com.sellevan.log_extract.LOGS");
		ArrayList<Uri> path = new ArrayList(files.size());
		for (String filename : files)
		{
			Log.i(TAG, "extract file " + filename);
			Uri file = extract_file(ctx, filename);
			if (file != null)
			{
				path.add(file);
				// Each URI is granted to the requesting package by name, in addition to the read
				// flag set on the outgoing intent.
				ctx.grantUriPermission(sender_package, file, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}

		outgoing_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		outgoing_intent.putExtra(PACKAGE_KEY, ctx.getApplicationContext().getPackageName());
		// Files that are missing or lie outside the directory are left out, so the list can be
		// shorter than the request, or empty.
		outgoing_intent.putParcelableArrayListExtra(FILES_LIST_KEY, path);
		ctx.getApplicationContext().sendBroadcast(outgoing_intent);
	}

	private Uri extract_file(Context ctx, String filename)
	{
		File base_dir = ctx.getApplicationContext().getFilesDir();
		File file = new File(base_dir, filename);

		// A name such as "../shared_prefs/x.xml" resolves outside the files directory and yields
		// null.
		if (!is_inside_dir(base_dir, file))
		{
			Log.e(TAG, "file outside of files dir " + filename);
			return null;
		}

		if (file.exists())
		{
			String app_package = ctx.getApplicationContext().getPackageName();
			file.setReadable(true, false);
			// getUriForFile throws IllegalArgumentException unless a provider with authority
			// "<package>.fileprovider" covers this path; onReceive catches that exception.
			return FileProvider.getUriForFile(ctx.getApplicationContext(), app_package + ".fileprovider", file);
		}
		else
		{
			Log.e(TAG, "file not exists " + filename);
			return null;
		}
	}

	private static boolean is_inside_dir(File base_dir, File file)
	{
		try
		{
			String base_path = base_dir.getCanonicalPath();
			String file_path = file.getCanonicalPath();
			// The appended separator stops a sibling such as ".../files2" from matching a base of
			// ".../files", and it also rejects the base directory itself.
			return file_path.startsWith(base_path + File.separator);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(TAG, "onReceive");
		try
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				// A missing sign extra falls back to "invalid", which fails the comparison.
				CharSequence sign = extras.getCharSequence(SIGN_KEY, "invalid");
				if (sign != null && sign.equals("rbx.sign.valid"))
				{
					ArrayList<String> files = extras.getStringArrayList(FILES_LIST_KEY);
					CharSequence sender_package = extras.getCharSequence(PACKAGE_KEY);

					// A missing package extra throws here, and the catch reports the exception
					// text as result data.
					extract_data(context, sender_package.toString(), files);
					setResultData("Success");
				}
				else
				{
					Log.e(TAG, "invalid sign");
					setResultData("Invalid sign");
				}
			}
			else
			{
				Log.e(TAG, "Extras are null");
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception: " + e.toString());
			setResultData(e.toString());
		}
	}
}
