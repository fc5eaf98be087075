/*
 * Builds the body of an updatepushnotification request. It holds a user key, a user id,
 * channel_id, user_id and an integer status passed to the constructor, plus a system value.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class UpdatePushNotificationParams extends Params
{
	private String userkey;
	
	private String userid;
	
	private String channel_id;
	
	private String user_id;
	
	/**
	 * Fixed at 1 and not set by the constructor, so every request from this class sends
	 * "system":1.
	 */
	private int system = 1;
	
	private int status;
	

	public UpdatePushNotificationParams(String userkey, String userid, String channel_id, String user_id, int status)
	{
		super("updatepushnotification");
		
		this.userkey = userkey;
		this.userid = userid;
		this.channel_id = channel_id;
		this.user_id = user_id;
		this.status = status;
	}

	@Override
	public int getType()
	{
		return 1040;
	}

	@Override
	protected void serialize()
	{
		// The four strings are quoted in the order userkey, userid, channel_id, user_id. system
		// and status follow as bare numbers, e.g. ,"system":1,"status":0.
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"")
		.append("userid").append("\":\"").append(userid).append("\",\"")
		.append("channel_id").append("\":\"").append(channel_id).append("\",\"")
		.append("user_id").append("\":\"").append(user_id).append("\",\"")
		.append("system").append("\":").append(system).append(",\"")
		.append("status").append("\":").append(status);
	}
	
}
