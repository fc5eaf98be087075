/*
 * Builds the "userread" request, type 1041, from a user key, user id and terminal id. serialize
 * writes just those three into the inherited builder as quoted pairs joined by commas, with no
 * channel pair.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class UserReadParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;

	public UserReadParams(String userkey, String userid, String terminalid) {
		super("userread");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1041;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"").append("terminalid")
				.append("\":\"").append(terminalid).append("\"");
	}
}
