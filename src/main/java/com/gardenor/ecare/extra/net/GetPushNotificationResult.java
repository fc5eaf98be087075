/*
 * Push-notification reply: a total count plus a per-terminal list of counts.
 */
package com.gardenor.ecare.extra.net;

import java.util.List;

public class GetPushNotificationResult {
	public int totalcount;
	public List<MessageCount> terminallist;

	public static class MessageCount {
		public String terminalid;
		public int terminalcount;
		public int usercount;
	}
}
