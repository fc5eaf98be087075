/*
 * Builds the request that asks a terminal to locate itself now, with request code 1057.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

/**
 * 主动定位
 * */
public class LocationActiveParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;

	public LocationActiveParams(String userkey, String userid, String terminalid) {
		super("locationactive");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	protected void serialize() {
		// Three quoted pairs, userkey, userid, terminalid, with no braces.
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"")
		.append("userid").append("\":\"").append(userid).append("\",\"")
		.append("terminalid")
		.append("\":\"").append(terminalid).append("\"");
			
	}
	
	@Override
	public int getType() {
		return 1057;
	}

}
