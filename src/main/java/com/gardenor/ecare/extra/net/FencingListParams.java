/*
 * Builds the request that fetches a terminal's fence list, with request code 1010.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

/**
 * 围栏列表
 * */
public class FencingListParams extends Params {
	private String userkey;
	private String terminalid;

	public FencingListParams(String userkey, String terminalid) {
		super("getfencinglist");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1010;
	}

	@Override
	protected void serialize() {
		// Only userkey and terminalid are sent; no user id goes into this request.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("terminalid")
				.append("\":\"").append(terminalid).append("\"");
	}

}
