/*
 * Builds the body of a savefamily request. It writes the user key, user id and terminal id, then a
 * JSON array with one object per User. Each object takes a 1-based position and the user's
 * relation and phone, escaped by escapeJsonText.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.ecare.extra.swipelistview.User;
import com.gardenor.location.extra.net.Params;

public class SaveFamilyParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private User[] family;

	public SaveFamilyParams(String userkey, String userid, String terminalid,
			User[] family) {
		super("savefamily");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.family = family;
	}

	@Override
	public int getType() {
		return 1016;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"").append("terminalid")
				.append("\":\"").append(terminalid).append("\",\"")
				.append("family").append("\":[");
		// Positions start at 1 and count up once per User, in array order.
		int idx = 1;
		for (User f : family) {
			// For a first user with relation "Mum" and phone "123", this writes
			// {"idx":1,"phonename":"Mum","phonenumber":"123"}, followed by a comma.
			builder.append("{\"idx\":").append(idx++).append(",\"phonename")
					.append("\":\"").append(escapeJsonText(f.relation)).append("\",\"")
					.append("phonenumber").append("\":\"").append(escapeJsonText(f.phone))
					.append("\"},");
		}
		// Drops the comma after the last object before closing the array, so two users give
		// [{...},{...}].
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
