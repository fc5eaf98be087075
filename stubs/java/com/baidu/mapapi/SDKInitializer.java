// Stand-in for the Baidu map SDK, written for this project: the SDK's start-up call.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** The stand-in keeps no engine, so there is nothing to set up. */
	public static void initialize(Context context) {
	}
}
