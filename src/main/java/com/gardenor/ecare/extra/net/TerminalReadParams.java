/*
 * Builds the body of a terminalread request. The constructor stores a user key, user id and
 * terminal id, and serialize writes all three, in that order, as quoted JSON string members.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class TerminalReadParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;

	public TerminalReadParams(String userkey, String userid,
			String terminalid) {
		super("terminalread");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1042;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"")
				.append("terminalid").append("\":\"").append(terminalid)
				.append("\"");
	}
	
}
