/*
 * Builds the request that deletes a silence time period, with request code 1028. It identifies the
 * period by user, terminal and silence id, all sent as quoted strings.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

/**
 * 删除时间段
 * */
public class DeleteSilenceParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private String silenceid;

	public DeleteSilenceParams(String userkey, String userid, String terminalid,
			String silenceid) {
		super("deletesilence");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.silenceid = silenceid;
	}

	@Override
	public int getType() {
		return 1028;
	}

	@Override
	protected void serialize() {
		// Writes four quoted pairs in the order userkey, userid, terminalid, silenceid. Only the
		// last value is followed by a bare closing quote, with no trailing comma.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("userid")
				.append("\":\"").append(userid).append("\",\"")
				.append("terminalid").append("\":\"").append(terminalid)
				.append("\",\"").append("silenceid").append("\":\"")
				.append(silenceid).append("\"");
	}

}
