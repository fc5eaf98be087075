/*
 * Builds the body of a synctime request. The constructor stores a user key, user id and terminal
 * id, and serialize writes all three, in that order, as quoted JSON string members.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class SyncTimeParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;

	public SyncTimeParams(String userkey, String userid, String terminalid) {
		super("synctime");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1062;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"").append("terminalid")
				.append("\":\"").append(terminalid).append("\"");
	}
	
}
