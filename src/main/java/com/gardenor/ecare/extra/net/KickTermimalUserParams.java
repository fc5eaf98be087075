/*
 * Builds the request that removes a user from a terminal, with request code 1051. It sends the
 * caller's key and id, the channel, and the target username and terminal.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class KickTermimalUserParams extends Params{
	private String username;
	private String userkey;
	private String userid;
	private String terminalid;
	/**
	 * Parameters come as username, userkey, userid, terminalid, but serialize writes userkey
	 * first. Callers must pass arguments in constructor order, not key order.
	 */
	public KickTermimalUserParams(String username, String userkey,
			String userid, String terminalid) {
		super("kickterminaluser");
		this.username = username;
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}
	
	@Override
	public int getType() {
		return 1051;
	}

	@Override
	protected void serialize() {
		// Key order is userkey, userid, channel, username, terminalid; channel comes from the
		// inherited accountSystem.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("userid")
				.append("\":\"").append(userid).append("\",\"")
				.append("channel").append("\":\"")
				.append(accountSystem).append("\",\"")
				.append("username").append("\":\"")
				.append(username).append("\",\"")
				.append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}	
}
