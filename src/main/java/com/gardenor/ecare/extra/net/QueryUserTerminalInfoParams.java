/*
 * Builds the body of a queryuserterminainfolist request. All the given terminal ids are packed
 * into a single comma-separated string under the userterminalid key.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class QueryUserTerminalInfoParams extends Params {
	private String userkey;
	private String[] userterminalids;

	public QueryUserTerminalInfoParams(String userkey, String[] userterminalids) {
		super("queryuserterminainfolist");
		this.userkey = userkey;
		this.userterminalids = userterminalids;
	}

	@Override
	public int getType() {
		return 1036;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userterminalid").append("\":\"");
		// Each id is followed by a comma, so for {"a","b"} the builder holds a,b, at this point.
		for (String terminalid : userterminalids) {
			builder.append(terminalid).append(",");
		}
		// Removes the comma after the last id and closes the quote, turning a,b, into a,b".
		builder.deleteCharAt(builder.length() - 1).append("\"");
	}
	
}
