/*
 * Builds the heartbeat request, with request code 1060, carrying only the user key and user id.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class HeartParams extends Params {

	private String userkey;
	private String userid;

	public HeartParams(String userkey, String userid) {
		super("heart");
		this.userkey = userkey;
		this.userid = userid;
	}

	@Override
	public int getType() {
		return 1060;
	}

	@Override
	protected void serialize() {
		// The result is "userkey":"…","userid":"…" with no braces.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("userid")
				.append("\":\"").append(userid).append("\"");
	}

}
