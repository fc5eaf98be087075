/*
 * Builds the request that adds a terminal, with request code 1006. The constructor stores the five
 * caller values, and serialize writes them as quoted JSON key/value pairs into the builder
 * inherited from Params.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class AddTerminalParams extends Params {
	private String imei;
	private String userkey;
	private String userid;
	private String terminalname;
	private String mobile;
	
	public AddTerminalParams(String imei, String userkey, String userid, String terminalname, String mobile) {
		super("addterminal");
		this.imei = imei;
		this.userkey = userkey;
		this.userid = userid;
		this.terminalname = terminalname;
		this.mobile = mobile;
	}
	
	@Override
	protected void serialize() {
		// Writes only the comma-separated pairs, with no braces. The channel value comes from the
		// inherited accountSystem rather than from an argument. A null field is appended as the
		// text null inside its quotes.
		builder.append("\"").append("imei").append("\":\"").append(imei).append("\",\"")
		.append("userkey").append("\":\"").append(userkey).append("\",\"")
		.append("userid").append("\":\"").append(userid).append("\",\"")
		.append("channel").append("\":\"").append(accountSystem).append("\",\"")
		.append("terminalname").append("\":\"").append(terminalname).append("\",\"")
		.append("mobile").append("\":\"").append(mobile).append("\"");
	}
	
	@Override
	public int getType() {
		return 1006;
	}
}
