/*
 * Builds the request that changes a terminal's owner, with request code 1038. The constructor
 * takes five values, and serialize writes them with the inherited accountSystem inserted as
 * channel.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class ChangeTerminalOwnerParams extends Params{
	private String imei;
	private String username;
	private String userkey;
	private String userid;
	private String terminalid;
	
	/**
	 * Arguments arrive as userkey, userid, terminalid, imei, username. Callers must follow this
	 * parameter order, which differs from both the field order and the key order serialize writes.
	 */
	public ChangeTerminalOwnerParams(String userkey, String userid, String terminalid, String imei, 
			String username) {
		super("changeterminalowner");
		this.imei = imei;
		this.username = username;
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}
	
	@Override
	public int getType() {
		return 1038;
	}

	@Override
	protected void serialize() {
		// Key order is imei, username, channel, userkey, userid, terminalid; the last value closes
		// with a lone quote.
		builder.append("\"").append("imei").append("\":\"").append(imei).append("\",\"")
		.append("username").append("\":\"").append(username).append("\",\"")
		.append("channel").append("\":\"").append(accountSystem).append("\",\"")
		.append("userkey").append("\":\"").append(userkey).append("\",\"")
		.append("userid").append("\":\"").append(userid).append("\",\"")
		.append("terminalid").append("\":\"").append(terminalid).append("\"");
	}

}
