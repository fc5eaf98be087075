/*
 * Builds the request that reads a terminal's silence time periods, with request code 1025.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

/**
 * 获取静默时间段
 * */
public class QuerySilenceParams extends Params {
	private String userkey;
	private String terminalid;

	public QuerySilenceParams(String userkey, String terminalid) {
		super("querysilence");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1025;
	}

	@Override
	protected void serialize() {
		// Writes only userkey and terminalid as quoted pairs, in that order.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("terminalid")
				.append("\":\"").append(terminalid).append("\"");
	}

}
