/*
 * Builds the request that lists a terminal's family members, with request code 1015.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

/**
 * 查询家庭成员
 * */
public class QueryFamilyParams extends Params {

	private String userkey;
	private String terminalid;

	public QueryFamilyParams(String userkey, String terminalid) {
		super("queryfamily");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1015;
	}

	@Override
	protected void serialize() {
		// Only userkey and terminalid are written, both quoted, with no braces.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("terminalid")
				.append("\":\"").append(terminalid).append("\"");
	}

}
