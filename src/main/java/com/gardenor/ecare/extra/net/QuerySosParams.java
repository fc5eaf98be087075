/*
 * Builds the body of a querysos request. The constructor stores a user key and a terminal id, and
 * serialize appends both as quoted JSON string members to the inherited builder.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class QuerySosParams extends Params {
	private String userkey;
	private String terminalid;

	public QuerySosParams(String userkey, String terminalid) {
		super("querysos");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1017;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}

}
