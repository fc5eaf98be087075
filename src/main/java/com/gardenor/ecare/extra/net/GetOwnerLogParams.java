/*
 * Builds the request that reads a terminal's owner log, with request code 1043, from the user key,
 * user id and terminal id.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class GetOwnerLogParams extends Params{
	private String userkey;
	private String userid;
	private String terminalid;

	public GetOwnerLogParams(String userkey, String userid, String terminalid) {
		super("getownerlog");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1043;
	}
	

	@Override
	protected void serialize() {
		// Writes userkey, userid and terminalid as quoted pairs in that order, with no enclosing
		// braces.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("userid")
				.append("\":\"").append(userid).append("\",\"")
				.append("terminalid").append("\":\"").append(terminalid)
				.append("\"");
	}
	
}
