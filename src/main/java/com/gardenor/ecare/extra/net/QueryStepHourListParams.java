/*
 * Builds the body of a querystephourlist request from a user key, a terminal id and begin and end
 * time strings, all set once in the constructor and read back by serialize.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class QueryStepHourListParams extends Params {
	private String userkey;
	private String terminalid;
	private String begintime;
	private String endtime;

	public QueryStepHourListParams(String userkey, String terminalid,
			String begintime, String endtime) {
		super("querystephourlist");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
	}

	@Override
	public int getType() {
		return 1055;
	}

	@Override
	protected void serialize() {
		// Same member order as the day-list request: userkey, terminalid, begintime, endtime, each
		// as a quoted string. For begintime "x" the output holds "begintime":"x" with no
		// reformatting.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"").append("begintime")
				.append("\":\"").append(begintime).append("\",\"")
				.append("endtime").append("\":\"").append(endtime).append("\"");
	}
	
}
