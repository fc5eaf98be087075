/*
 * Builds the body of a querystepcount request. The constructor stores a user key and a terminal
 * id, and serialize writes them to the inherited builder as two quoted JSON string members.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class QueryStepCountParams extends Params {
	private String userkey;
	private String terminalid;

	public QueryStepCountParams(String userkey, String terminalid) {
		super("querystepcount");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1054;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}

}
