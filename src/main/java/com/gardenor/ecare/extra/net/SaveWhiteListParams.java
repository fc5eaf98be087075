/*
 * Builds the body of a savewhitelist request for one phone entry. serialize writes userkey,
 * userid, a channel member from the inherited accountSystem value, and terminalid. It then writes
 * a nested phone object whose name and number go through escapeJsonText.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class SaveWhiteListParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private String phonename;
	private String phonenumber;

	public SaveWhiteListParams(String userkey, String userid,
			String terminalid, String phonenumber, String phonename) {
		super("savewhitelist");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		// The constructor takes the number before the name; each is still stored in the field of
		// its own name.
		this.phonename = phonename;
		this.phonenumber = phonenumber;
	}

	@Override
	public int getType() {
		return 1022;
	}

	@Override
	protected void serialize() {
		// Only phonename and phonenumber are escaped. The phone member is a nested object, giving
		// ..."phone":{"phonename":"A","phonenumber":"1"} for name "A" and number "1".
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"").append("channel").append("\":\"").append(accountSystem)
				.append("\",\"").append("terminalid")
				.append("\":\"").append(terminalid).append("\",\"phone\":{\"")
				.append("phonename").append("\":\"").append(escapeJsonText(phonename))
				.append("\",\"").append("phonenumber").append("\":\"")
				.append(escapeJsonText(phonenumber)).append("\"}");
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
