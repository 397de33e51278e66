// Stand-in for the yyxu download manager's StorageUtils (not served): keeps the download folder.
package com.yyxu.download.utils;

public class StorageUtils {
	static String downloadPath;

	public static void setDownLoadPath(String path) {
		downloadPath = path;
	}
}
