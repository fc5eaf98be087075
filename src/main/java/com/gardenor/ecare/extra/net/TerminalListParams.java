/*
 * Builds the body of a terminallist request. The constructor stores a user key and a user id, and
 * serialize writes them with a channel member taken from the inherited accountSystem value.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class TerminalListParams extends Params {
	private String userkey;
	private String userid;

	public TerminalListParams(String userkey, String userid) {
		super("terminallist");
		this.userkey = userkey;
		this.userid = userid;
	}

	@Override
	protected void serialize() {
		// The order is userkey, channel, userid, all as quoted strings.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("channel").append("\":\"")
				.append(accountSystem).append("\",\"").append("userid")
				.append("\":\"").append(userid).append("\"");
	}

	@Override
	public int getType() {
		return 1004;
	}

}
