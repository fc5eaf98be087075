/*
 * Builds the body of a setsmsopen request. The constructor stores a user key, a terminal id and an
 * integer smsopen value, which serialize writes in that order.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class SetSMSOpenParams extends Params {
	private String userkey;
	private String terminalid;
	private int smsopen;

	public SetSMSOpenParams(String userkey, String terminalid, int smsopen) {
		super("setsmsopen");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.smsopen = smsopen;
	}

	@Override
	public int getType() {
		return 1053;
	}

	@Override
	protected void serialize() {
		// smsopen is written as a bare number, not a quoted string, so a value of 1 gives
		// "smsopen":1.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"").append("smsopen")
				.append("\":").append(smsopen);
	}

}
