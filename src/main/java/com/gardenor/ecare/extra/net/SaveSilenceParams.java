/*
 * Builds the body of a savesilence request. It holds a user key, user id, terminal id, begin and
 * end time strings and integer isopen and week values. The four schedule fields are public, and
 * serialize reads them when it runs, so changes made after construction are what gets written.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class SaveSilenceParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	public String begintime;
	public String endtime;
	public int isopen;
	public int week;

	public SaveSilenceParams(String userkey, String userid, String terminalid,
			String begintime, String endtime, int isopen, int week) {
		super("savesilence");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
		this.isopen = isopen;
		this.week = week;
	}

	@Override
	public int getType() {
		return 1026;
	}

	@Override
	protected void serialize() {
		// Strings are quoted, while isopen and week are written as bare numbers. With isopen 1 and
		// week 5, the output ends in "isopen":1,"week":5.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"").append("terminalid")
				.append("\":\"").append(terminalid).append("\",\"")
				.append("begintime").append("\":\"").append(begintime)
				.append("\",\"").append("endtime").append("\":\"")
				.append(endtime).append("\",\"").append("isopen")
				.append("\":").append(isopen).append(",\"").append("week")
				.append("\":").append(week);
	}
	
}
