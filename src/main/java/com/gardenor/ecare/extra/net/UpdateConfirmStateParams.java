/*
 * Builds the body of an updateconfirmstate request. The constructor stores a user key, user id,
 * terminal id and an integer confirm state.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class UpdateConfirmStateParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private int confirmstate;

	public UpdateConfirmStateParams(String userkey, String userid,
			String terminalid, int confirmstate) {
		super("updateconfirmstate");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.confirmstate = confirmstate;
	}

	@Override
	public int getType() {
		return 1059;
	}

	@Override
	protected void serialize() {
		// The three ids are quoted strings; confirmstate is written last as a bare number, e.g.
		// "confirmstate":2.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"")
				.append("terminalid").append("\":\"").append(terminalid)
				.append("\",\"").append("confirmstate")
				.append("\":").append(confirmstate);
	}
	
}
