/*
 * Builds the request that lists every watch under a user, with request code 1046, from the user
 * key, user id and terminal id.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

/**
 * 获取用户下所有的手表信息
 * */
public class GetUserTerminalListParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;

	public GetUserTerminalListParams(String userkey, String userid,
			String terminalid) {
		super("getuserterminallist");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1046;
	}

	@Override
	protected void serialize() {
		// Writes userkey, userid, terminalid as quoted pairs; a null value becomes the quoted text
		// null.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("userid")
				.append("\":\"").append(userid).append("\",\"")
				.append("terminalid").append("\":\"").append(terminalid)
				.append("\"");
	}

}
