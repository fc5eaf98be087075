/*
 * Builds the body of a register request. Username, password and valid code come from the
 * three-argument constructor or from the setters after the no-argument one. serialize escapes
 * those three values and adds a channel member taken from the inherited accountSystem value.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class RegisterParams extends Params {
	public String getUsername() {
		return username;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public String getValidcode() {
		return validcode;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public void setValidcode(String validcode) {
		this.validcode = validcode;
	}

	private String username;

	private String userpwd;

	private String validcode;

	/**
	 * Leaves all three fields null, so the setters must run before serialize, or each value is
	 * written as the text null.
	 */
	public RegisterParams() {
		super("register");
	}

	public RegisterParams(String username, String userpwd, String validcode) {
		super("register");
		this.username = username;
		this.userpwd = userpwd;
		this.validcode = validcode;
	}

	@Override
	public int getType() {
		return 1001;
	}

	@Override
	protected void serialize() {
		// Members are written in the order username, userpwd, channel, validcode. Only the three
		// user-supplied strings are passed through escapeJsonText.
		builder.append("\"").append("username").append("\":\"")
				.append(escapeJsonText(username)).append("\",\"").append("userpwd")
				.append("\":\"").append(escapeJsonText(userpwd)).append("\",\"")
				.append("channel").append("\":\"").append(accountSystem)
				.append("\",\"").append("validcode").append("\":\"")
				.append(escapeJsonText(validcode)).append("\"");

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
}
