/*
 * Builds the body of a savesos request. It writes the user key, user id and terminal id, then a
 * sos array of objects numbered from 1. Each object holds the User's relation as phonename and
 * phone as phonenumber, both escaped.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.ecare.extra.swipelistview.User;
import com.gardenor.location.extra.net.Params;

public class SaveSosParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private User[] sos;

	public SaveSosParams(String userkey, String userid, String terminalid,
			User[] sos) {
		super("savesos");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.sos = sos;
	}

	@Override
	public int getType() {
		return 1018;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"").append("terminalid")
				.append("\":\"").append(terminalid).append("\",\"")
				.append("sos").append("\":[");
		// The counter begins at 1 and rises by one for each User, in array order.
		int idx = 1;
		for (User f : sos) {
			// Each User becomes an object followed by a comma; the first one reads
			// {"idx":1,"phonename":...,"phonenumber":...},.
			builder.append("{\"idx\":").append(idx++).append(",\"phonename")
					.append("\":\"").append(escapeJsonText(f.relation)).append("\",\"")
					.append("phonenumber").append("\":\"").append(escapeJsonText(f.phone))
					.append("\"},");
		}
		// Trims the comma after the final object and closes the array, so three users give three
		// comma-separated objects inside brackets.
		builder.deleteCharAt(builder.length() - 1).append("]");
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
