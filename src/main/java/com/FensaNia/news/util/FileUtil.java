/*
 * Static helpers for the external storage path, recursive deletion and building the drawable
 * address for a gift.
 */
package com.FensaNia.news.util;

import android.os.Environment;

import com.FensaNia.news.domain.Surface;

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
		// listFiles returns null for a plain file or a missing path, so files skip the loop and go
		// straight to delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * 中奖礼物的图片地址（"drawable://" 加 AppConstant.SurfaceResource.TYPES 里的 id，同礼包里的显示），没有礼物时为 -1
	 */
	public static Object getGiftFromSurface(Surface surface) {
		if (surface == null) {
			return -1;
		}
		return "drawable://" + AppConstant.SurfaceResource.TYPES[surface.getType()][surface.getContentId()];
	}
}
