/*
 * Builds the request that reads push-notification counts, with request code 1044, from the user
 * key, user id and terminal id.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class GetPushNotificationParams extends Params {

	private String userkey;
	private String userid;
	private String terminalid;

	public GetPushNotificationParams(String userkey, String userid, String terminalid) {
		super("getpushnotification");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1044;
	}
	
	@Override
	protected void serialize() {
		// The same three quoted pairs as the other per-terminal requests, in the order userkey,
		// userid, terminalid.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("userid")
				.append("\":\"").append(userid).append("\",\"")
				.append("terminalid").append("\":\"").append(terminalid)
				.append("\"");
	}

}
