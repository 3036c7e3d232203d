/*
 * Stores one UTF-8 config string in a single file. When external storage is mounted the file sits
 * in a subdirectory of the external storage root, otherwise in the app's private internal files.
 * Read and write pick the location by the same mount check, so data written under one state is not
 * seen under the other. IO errors are printed and swallowed.
 */
package com.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	private static final String LJ_FILE_DIR = File.separator + "haiwai";
	private static final String USER_FILE = "haiwailocojoy.cfg";

	public static String readUserConfig(Context context) {
		// Stays "" when the file is missing or reading fails.
		String res = "";
		FileInputStream inputStream = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String cfile = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ LJ_FILE_DIR + "/" + USER_FILE;
				File file = new File(cfile);
				inputStream = new FileInputStream(file);
			} else {
				inputStream = context.openFileInput(USER_FILE);
			}
			// Reads the whole file in one call into a buffer sized by available().
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			res = new String(buffer, "utf-8");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
		}
		return res;
	}

	public static void writeUserConfig(Context context, String info) {
		FileOutputStream outputStream = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + LJ_FILE_DIR;
				File file = new File(path);
				// mkdirs creates the subdirectory first, since opening a FileOutputStream fails
				// when the parent directory is absent.
				if (!file.exists()) {
					file.mkdirs();
				}
				String cfile = path + "/" + USER_FILE;
				File file2 = new File(cfile);
				outputStream = new FileOutputStream(file2);
			} else {
				// MODE_PRIVATE replaces any existing content rather than appending.
				outputStream = context.openFileOutput(USER_FILE, Context.MODE_PRIVATE);
			}
			outputStream.write(info.getBytes("utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Only the external copy is removed; nothing happens when storage is unmounted, and the
	 * internal-storage copy is left in place.
	 */
	public static void deleteFile(Context activity) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String cfile = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ LJ_FILE_DIR + "/" + USER_FILE;
			File file = new File(cfile);
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
