/*
 * Builds the "updatewhitelist" request, type 1023, for one phone entry on a terminal's list. The
 * constructor stores six strings, and serialize writes them to the inherited builder in a fixed
 * order.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class UpdateWhiteListParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private String phonenumber;
	private String phonename;
	private String phoneid;

	public UpdateWhiteListParams(String userkey, String userid,
			String terminalid, String phonenumber, String phonename,
			String phoneid) {
		super("updatewhitelist");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.phonenumber = phonenumber;
		this.phonename = phonename;
		this.phoneid = phoneid;
	}

	@Override
	public int getType() {
		return 1023;
	}

	@Override
	protected void serialize() {
		// The name and number are nested as a "phone" object between terminalid and phoneid:
		// ..."terminalid":"T","phone":{"phonename":"N","phonenumber":"P"},"phoneid":"I". Here too,
		// channel comes from accountSystem.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"").append("channel")
				.append("\":\"").append(accountSystem).append("\",\"")
				.append("terminalid").append("\":\"").append(terminalid)
				.append("\"").append(",\"phone\":{\"").append("phonename")
				.append("\":\"").append(phonename).append("\",\"")
				.append("phonenumber").append("\":\"").append(phonenumber)
				.append("\"},\"").append("phoneid").append("\":\"")
				.append(phoneid).append("\"");
	}
}
