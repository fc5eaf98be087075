/*
 * Builds the request that deletes an owner log entry, with request code 1045, from the user key,
 * user id and log id.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class DeleteOwnerLogParams extends Params{
	private String userkey;
	private String userid;
	private String logid;

	public DeleteOwnerLogParams(String userkey, String userid, String logid) {
		super("deleteownerlog");
		this.userkey = userkey;
		this.userid = userid;
		this.logid = logid;
	}

	@Override
	public int getType() {
		return 1045;
	}

	@Override
	protected void serialize() {
		// Produces "userkey":"…","userid":"…","logid":"…" with no braces around it.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("userid")
				.append("\":\"").append(userid).append("\",\"")
				.append("logid").append("\":\"").append(logid).append("\"");
	}
	
}
