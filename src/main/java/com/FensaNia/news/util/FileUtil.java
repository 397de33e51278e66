package com.FensaNia.news.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	/**
	 * The external storage root, where the app keeps its "FensaNia" folder.
	 */
	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Deletes a file, or a folder with everything in it; a missing one is left alone.
	 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
