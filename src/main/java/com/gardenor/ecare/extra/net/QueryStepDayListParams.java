/*
 * Builds the body of a querystepdaylist request from a user key, a terminal id and begin and end
 * time strings, all set once in the constructor and read back by serialize.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class QueryStepDayListParams extends Params {
	private String userkey;
	private String terminalid;
	private String begintime;
	private String endtime;

	public QueryStepDayListParams(String userkey, String terminalid,
			String begintime, String endtime) {
		super("querystepdaylist");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
	}

	@Override
	public int getType() {
		return 1056;
	}

	@Override
	protected void serialize() {
		// Writes four quoted members in a fixed order, with the time strings placed between quotes
		// exactly as passed; with begintime "a" and endtime "b" the output ends in
		// "begintime":"a","endtime":"b".
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"").append("begintime")
				.append("\":\"").append(begintime).append("\",\"")
				.append("endtime").append("\":\"").append(endtime).append("\"");
	}
	
}
