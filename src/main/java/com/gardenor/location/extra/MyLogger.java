package com.gardenor.location.extra;

import android.util.Log;

/**
 * 日志输出
 */
public class MyLogger {

	private static final String TAG = "gardenor";
	private static MyLogger logger = new MyLogger();

	public static MyLogger jLog() {
		return logger;
	}

	public void i(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public void e(Object msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
