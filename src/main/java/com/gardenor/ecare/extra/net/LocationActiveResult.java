/*
 * Active-location reply with a nested result holding a state and a location content.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.LocationResult;

public class LocationActiveResult {
	public int code;
	public String desc;
	public Result result;

	public static class Result {
		/**
		 * Starts at -1 until something assigns it.
		 */
		public int state = -1;
		public LocationResult content;
	}
}
