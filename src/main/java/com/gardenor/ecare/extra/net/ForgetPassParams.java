/*
 * Builds the forgot-password request, with request code 1034.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

/**
 * 忘记密码
 * */
public class ForgetPassParams extends Params {
	private String phone;

	public ForgetPassParams(String phone) {
		super("forgetpass");
		this.phone = phone;
	}

	@Override
	public int getType() {
		return 1034;
	}

	@Override
	protected void serialize() {
		// The phone number is followed by channel, taken from the inherited accountSystem.
		builder.append("\"").append("phone").append("\":\"").append(phone)
				.append("\",\"").append("channel").append("\":\"")
				.append(accountSystem).append("\"");
	}

}
