/*
 * Holds mutable static settings: a download URL, a version string, a default city, and storage
 * paths under a kidsys folder on external storage.
 */
package com.gardenor.location.utils;

import android.os.Environment;

import java.io.File;

public class Constant
{
	public static String downloadUrl = "";

	public static String VERSION = "1.0";

	public static String currentCity = "深圳";

	/**
	 * The derived paths are built once, when the class loads.
	 */
	public static String BASE_PATH = Environment.getExternalStorageDirectory() + File.separator + "kidsys";
	public static String TMP_PATH = BASE_PATH + File.separator + "file/temp";
	public static String HEAD_IMAGE_PATH = BASE_PATH + File.separator + "head";
	public static String HEAD_TEMP_IMAGE_PATH = BASE_PATH + File.separator + "head/temp";
}
