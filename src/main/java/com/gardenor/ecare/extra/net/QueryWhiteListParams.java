/*
 * Builds the body of a querywhitelist request. The constructor stores a user key and a terminal
 * id, and serialize writes them as two quoted JSON string members.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class QueryWhiteListParams extends Params {
	private String userkey;
	private String terminalid;

	public QueryWhiteListParams(String userkey, String terminalid) {
		super("querywhitelist");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1021;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}
	
}
