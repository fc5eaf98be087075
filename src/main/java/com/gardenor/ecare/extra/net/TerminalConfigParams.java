/*
 * Builds the body of a terminalconfig request. The constructor stores a user key and a terminal
 * id, and serialize writes them as two quoted JSON string members.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class TerminalConfigParams extends Params {
	private String userkey;
	private String terminalid;

	public TerminalConfigParams(String userkey, String terminalid) {
		super("terminalconfig");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"").append("terminalid").append("\":\"")
		.append(terminalid).append("\"");
	}

	@Override
	public int getType() {
		return 1005;
	}

}
