/*
 * Builds the request that deletes a family member entry, with request code 1024. The entry is
 * chosen by user key, user id, terminal id and phone id.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

/**
 * 删除家庭成员
 * */
public class DeleteWhiteListParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private String phoneid;

	public DeleteWhiteListParams(String userkey, String userid,
			String terminalid, String phoneid) {
		super("deletewhitelist");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.phoneid = phoneid;
	}

	@Override
	public int getType() {
		return 1024;
	}

	@Override
	protected void serialize() {
		// Writes userkey, userid, terminalid and phoneid as quoted pairs in that order, closing
		// with a lone quote after phoneid.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("userid")
				.append("\":\"").append(userid).append("\",\"")
				.append("terminalid").append("\":\"").append(terminalid)
				.append("\",\"").append("phoneid").append("\":\"")
				.append(phoneid).append("\"");
	}

}
