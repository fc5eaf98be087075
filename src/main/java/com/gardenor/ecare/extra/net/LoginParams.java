package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

/**
 * 登录
 * */
public class LoginParams extends Params {
	private String username;
	private String userpwd;

	public LoginParams(String username, String userpwd) {
		super("login");
		this.username = username;
		this.userpwd = userpwd;
	}

	@Override
	protected void serialize() {
		// Fields go out as username, channel, userpwd. The password is written verbatim inside
		// quotes.
		builder.append("\"").append("username").append("\":\"")
				.append(username).append("\",\"").append("channel")
				.append("\":\"").append(accountSystem).append("\",\"")
				.append("userpwd").append("\":\"").append(userpwd).append("\"");
	}

	@Override
	public int getType() {
		return 1002;
	}

}
