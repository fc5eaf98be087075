/*
 * Builds the request that reads a terminal's monitor numbers, with request code 1019.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

/**
 * 获取监听电话
 * */
public class QueryMonitorNumberParams extends Params {
	
	private String userkey;
	private String terminalid;

	public QueryMonitorNumberParams(String userkey, String terminalid) {
		super("querymonitornumber");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1019;
	}

	@Override
	protected void serialize() {
		// Writes the two quoted pairs userkey and terminalid; a null value becomes the quoted text
		// null.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("terminalid")
				.append("\":\"").append(terminalid).append("\"");
	}

}
