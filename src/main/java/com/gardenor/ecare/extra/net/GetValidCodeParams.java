/*
 * Builds the request for a verification code, with request code 1000.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

/**
 * 获取验证码
 * */
public class GetValidCodeParams extends Params {
	private String phone;

	public GetValidCodeParams(String phone) {
		super("getvalidcode");
		this.phone = phone;
	}

	@Override
	public int getType() {
		return 1000;
	}

	@Override
	protected void serialize() {
		// The phone is followed by channel, filled from the inherited accountSystem.
		builder.append("\"").append("phone").append("\":\"").append(phone)
				.append("\",\"").append("channel").append("\":\"")
				.append(accountSystem).append("\"");
	}

}
