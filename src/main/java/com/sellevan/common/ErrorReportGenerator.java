/*
 * Packs a fixed list of log and profile files from the app's files directory into a zip written to
 * a content URI. writeArchive opens the output stream through the content resolver, hands it to
 * zipper and turns any exception into false; generateFileName builds timestamped archive names.
 */
package com.sellevan.common;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;

import com.DRATATIA.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

class ErrorReportGenerator {
	private static final String TAG = "error_report";

	public static String generateFileName(String base_name) {
		Date d = new Date();
		// Fields run from year down to second, so names sort in time order and two archives made
		// in the same second share a name.
		CharSequence dateString = DateFormat.format("yyyy_MM_dd_HH_mm_ss", d);
		return base_name + "_" + dateString + ".zip";
	}

	public static boolean writeArchive(Context context, Uri uri)
	{
		try {
			ArrayList <String> targetFiles = new ArrayList<String>(2);
			targetFiles.add("curr_log.txt");
			targetFiles.add("prev_log.txt");
			targetFiles.add("profile.json");
			targetFiles.add("profiler_results.txt");

			zipper(context, targetFiles, context.getContentResolver().openOutputStream(uri));
		}catch (Exception e)
		{
			Log.e(TAG, "failed "+e +"");
			return false;
		}
		return true;
	}
	public static void zipper(Context context, ArrayList <String> targetFiles, OutputStream outputStream) throws IOException {
		ZipOutputStream zout = new ZipOutputStream( outputStream);
		zout.setLevel(Deflater.DEFAULT_COMPRESSION);
		byte[] buffer = new byte[1024];

		try {
			for ( String _filename : targetFiles) {
				File srcFile = new File(context.getApplicationContext().getFilesDir(), _filename);

				// Missing files are skipped, so the archive may hold fewer entries, or none.
				if (!srcFile.exists()) {
					continue;
				}

				// Only the bare file name is stored, so every entry sits at the archive root.
				ZipEntry zipEntry = new ZipEntry(srcFile.getName());
				zout.putNextEntry(zipEntry);
				try (FileInputStream fis = new FileInputStream(srcFile)) {
					// read returns -1 at end of file, which ends the loop; a zero-length read
					// writes nothing.
					for (int length; (length = fis.read(buffer)) >= 0; ) {
						zout.write(buffer, 0, length);
					}
				}

				zout.closeEntry();
			}
		}catch (ZipException e){
			Log.e(TAG,"ZipException: " + e.toString());
			e.printStackTrace();
			throw e;
		}finally {
			zout.close();
		}
		Log.i(TAG,"finished");
	}
}
