/*
 * Builds a location request, with request code 1039, for one or more terminals. Their ids are
 * joined into a single comma-separated string value under the terminalid key.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class LocationParamsPlus extends Params {
	private String userkey;
	private String[] terminalids;

	public LocationParamsPlus(String userkey, String[] terminalids) {
		super("location");
		this.userkey = userkey;
		this.terminalids = terminalids;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"")
		.append("terminalid").append("\":\"");
		// Each id gets a trailing comma; for {"a","b"} the value becomes a,b, before trimming. A
		// null array throws NullPointerException here.
		for (String s : terminalids) {
			builder.append(s).append(",");
		}
		// drop the trailing comma, if any id was written
		if (terminalids.length > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		// With an empty array the value is just an empty quoted string.
		builder.append("\"");
	}
	
	@Override
	public int getType() {
		return 1039;
	}

}
