/*
 * Builds the body of an updatesilence request. It holds the same schedule fields as a savesilence
 * request plus a silenceid string. The schedule fields and silenceid are public and are read when
 * serialize runs, so later changes to them are what is written.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class UpdateSilenceParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	public String begintime;
	public String endtime;
	public int isopen;
	public int week;
	public String silenceid;

	public UpdateSilenceParams(String userkey, String userid, String terminalid,
			String begintime, String endtime, int isopen, int week,
			String silenceid) {
		super("updatesilence");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
		this.isopen = isopen;
		this.week = week;
		this.silenceid = silenceid;
	}

	@Override
	public int getType() {
		return 1027;
	}

	@Override
	protected void serialize() {
		// silenceid is quoted and comes after endtime and before the numeric members. isopen and
		// week are bare numbers, so the tail reads "silenceid":"s","isopen":1,"week":3 for those
		// values.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"")
				.append("terminalid").append("\":\"").append(terminalid)
				.append("\",\"").append("begintime").append("\":\"")
				.append(begintime).append("\",\"").append("endtime")
				.append("\":\"").append(endtime).append("\",\"")
				.append("silenceid").append("\":\"").append(silenceid)
				.append("\",\"").append("isopen").append("\":")
				.append(isopen).append(",\"").append("week")
				.append("\":").append(week);
	}
	
}
