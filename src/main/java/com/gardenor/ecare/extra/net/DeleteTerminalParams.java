/*
 * Builds the request that removes a terminal, with request code 1007, from the user key, user id
 * and terminal id.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class DeleteTerminalParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	
	public DeleteTerminalParams(String userkey, String userid, String terminalid) {
		super("deleteterminal");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}
	
	@Override
	protected void serialize() {
		// Three quoted pairs with no braces; a null id is sent as the text null.
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"")
		.append("userid").append("\":\"").append(userid).append("\",\"")
		.append("terminalid").append("\":\"").append(terminalid).append("\"");
	}
	
	@Override
	public int getType() {
		return 1007;
	}
}
