/*
 * Builds the request that lists a terminal's users, with request code 1050, from the user key,
 * user id and terminal id.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class GetAllUserTerminalParams extends Params{
	private String userkey;
	private String userid;
	private String terminalid;

	public GetAllUserTerminalParams(String userkey, String userid, String terminalid) {
		super("getalluserterminal");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1050;
	}

	@Override
	protected void serialize() {
		// Three quoted pairs, userkey, userid, terminalid, with no braces and no trailing comma.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("userid")
				.append("\":\"").append(userid).append("\",\"")
				.append("terminalid").append("\":\"").append(terminalid)
				.append("\"");
	}
	
}
