/*
 * Builds the body of a shutdown request. The constructor stores a user key, user id and terminal
 * id, and serialize writes all three, in that order, as quoted JSON string members.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class ShutDownParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;

	public ShutDownParams(String userkey, String userid, String terminalid) {
		super("shutdown");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1048;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"").append("terminalid")
				.append("\":\"").append(terminalid).append("\"");
	}
	
}
