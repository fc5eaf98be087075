/*
 * Builds the login request, with request code 1002. serialize writes username, channel and
 * password, and escapeJsonText is applied to the two caller-supplied strings.
 */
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
		// Fields go out as username, channel, userpwd. The username and password are escaped
		// inside their quotes.
		builder.append("\"").append("username").append("\":\"")
				.append(escapeJsonText(username)).append("\",\"").append("channel")
				.append("\":\"").append(accountSystem).append("\",\"")
				.append("userpwd").append("\":\"").append(escapeJsonText(userpwd)).append("\"");
	}

	private static String escapeJsonText(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public int getType() {
		return 1002;
	}

}
