/*
 * Builds the body of the "updateuser" request, which getType numbers 1003. The constructor only
 * stores the account key, id, name, current password and new password. serialize later appends
 * them to the inherited builder as quoted "key":"value" pairs joined by commas, with no enclosing
 * braces.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class UpdateUserParams extends Params {
	private String userkey;
	private String userid;
	private String username;
	private String userpwd;
	private String newpwd;

	public UpdateUserParams(String userkey, String userid, String username,
			String userpwd, String newpwd) {
		super("updateuser");
		this.userkey = userkey;
		this.userid = userid;
		this.username = username;
		this.userpwd = userpwd;
		this.newpwd = newpwd;
	}

	@Override
	public int getType() {
		return 1003;
	}

	@Override
	protected void serialize() {
		// Pairs come out in the order userkey, userid, channel, username, userpwd, newpwd, and
		// channel takes the inherited accountSystem value.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"")
				.append(userid).append("\",\"").append("channel")
				.append("\":\"").append(accountSystem).append("\",\"")
				.append("username").append("\":\"").append(username)
				.append("\",\"").append("userpwd").append("\":\"")
				.append(userpwd).append("\",\"").append("newpwd")
				.append("\":\"").append(newpwd).append("\"");
	}
}
