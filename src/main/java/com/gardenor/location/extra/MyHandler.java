/*
 * Handler that only adds a public isDestroy flag for callers to set and check.
 */
package com.gardenor.location.extra;

import android.os.Handler;

public class MyHandler extends Handler {
	
	public boolean isDestroy;

}
