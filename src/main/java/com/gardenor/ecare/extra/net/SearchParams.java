/*
 * Builds the body of a search request. The constructor stores a user key, user id and terminal id,
 * and serialize writes them in that order as three quoted JSON string members.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class SearchParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;

	public SearchParams(String userkey, String userid,
			String terminalid) {
		super("search");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1049;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"")
				.append("terminalid").append("\":\"").append(terminalid)
				.append("\"");
	}
	
}
