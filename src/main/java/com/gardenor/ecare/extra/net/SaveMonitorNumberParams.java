/*
 * Builds the body of a savemonitornumber request. It writes the user key, user id and terminal id,
 * then a monitor array with one object per User. Each object carries an index counted from 1 and
 * the user's relation and phone, escaped as phonename and phonenumber.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.ecare.extra.swipelistview.User;
import com.gardenor.location.extra.net.Params;

public class SaveMonitorNumberParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private User[] monitor;

	public SaveMonitorNumberParams(String userkey, String userid,
			String terminalid, User[] monitor) {
		super("savemonitornumber");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.monitor = monitor;
	}

	@Override
	public int getType() {
		return 1020;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"").append("terminalid")
				.append("\":\"").append(terminalid).append("\",\"")
				.append("monitor").append("\":[");
		// Indices are 1-based and follow the array order of monitor.
		int idx = 1;
		for (User f : monitor) {
			// The second User produces {"idx":2,"phonename":...,"phonenumber":...} with a trailing
			// comma, which the step after the loop trims from the last entry.
			builder.append("{\"idx\":").append(idx++).append(",\"phonename")
					.append("\":\"").append(escapeJsonText(f.relation)).append("\",\"")
					.append("phonenumber").append("\":\"").append(escapeJsonText(f.phone))
					.append("\"},");
		}
		// Removes the trailing comma left by the loop and closes the array, e.g. turning
		// [{..},{..}, into [{..},{..}].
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
