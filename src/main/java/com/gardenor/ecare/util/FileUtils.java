package com.gardenor.ecare.util;

import java.io.File;

/**
 * File helpers for the download code, by path.
 */
public class FileUtils {

	/**
	 * What follows the url's last '/', e.g. "http://host/a/app.apk" gives "app.apk".
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean isExist(String path) {
		return new File(path).exists();
	}

	public static long fileSize(String path) {
		return new File(path).length();
	}

	public static void delete(String path) {
		new File(path).delete();
	}
}
