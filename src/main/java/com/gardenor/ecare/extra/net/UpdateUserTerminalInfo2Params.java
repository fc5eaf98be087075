/*
 * Builds the "updateuserterminalinfo2" request, which getType numbers 1063. The constructor stores
 * four strings, and two getters expose the terminal id and relation. serialize appends userkey,
 * terminalid, channel, username and relation to the inherited builder as quoted pairs joined by
 * commas, with channel taken from the inherited accountSystem.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

//更新用户终端的信息
public class UpdateUserTerminalInfo2Params extends Params {
	private String userkey;
	private String terminalid;
	private String username;
	private String relation;
	
	public String getTerminalid() {
		return terminalid;
	}

	public String getRelation() {
		return relation;
	}
		public UpdateUserTerminalInfo2Params(String userkey, String terminalid,
			String username,String relation) {
		super("updateuserterminalinfo2");
		this.userkey = userkey ;
		this.terminalid = terminalid;
		this.username = username;
		this.relation = relation ;
	}

	@Override
	public int getType() {
		return 1063;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"")
				.append("channel")
				.append("\":\"").append(accountSystem).append("\",\"")
				.append("username").append("\":\"").append(username)
				.append("\",\"")
				.append("relation")
				.append("\":\"").append(relation)
				.append("\"");
	}
}
