/*
 * Builds the body of a querywatcherlist request. The constructor stores a user key and a terminal
 * id, and serialize writes them as two quoted JSON string members.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class QueryWatcherListParams extends Params {
	private String userkey;
	private String terminalid;

	public QueryWatcherListParams(String userkey, String terminalid) {
		super("querywatcherlist");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1058;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}
	
}
