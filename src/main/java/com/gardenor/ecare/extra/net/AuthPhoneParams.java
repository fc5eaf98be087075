/*
 * Builds the phone-authorisation request, with request code 1035. The constructor stores six
 * values, and serialize writes them in a fixed key order as JSON pairs with no surrounding braces.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class AuthPhoneParams extends Params {
	private String userkey;
	private String userid;
	private String phone;
	private String imei;
	private int ispass;
	private String logid;

	public AuthPhoneParams(String userkey, String userid, String phone, String imei, int ispass, String logid) {
		super("authphone");
		this.userkey = userkey;
		this.userid = userid;
		this.phone = phone;
		this.imei = imei;
		this.ispass = ispass;
		this.logid = logid;
	}

	@Override
	public int getType() {
		return 1035;
	}

	@Override
	protected void serialize() {
		// Every string field is written quoted, but ispass comes last and unquoted, so ispass 1
		// ends the text with "ispass":1. Any new string field must go before it or the closing
		// quote pattern breaks.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("userid")
				.append("\":\"").append(userid).append("\",\"")
				.append("phone").append("\":\"").append(phone).append("\",\"")
				.append("imei").append("\":\"").append(imei).append("\",\"")
				.append("logid").append("\":\"").append(logid).append("\",\"")
				.append("ispass").append("\":").append(ispass);
	}
}
