/*
 * Plain public-field holder for the userread result: a terminal id plus four lists of records, for
 * kicked devices, authorized phones, owner changes and authorized devices. Every record carries an
 * imei and a time string, and AuthPhone and AuthPass each add a boolean flag.
 */
package com.gardenor.ecare.extra.net;

import java.util.List;

public class UserReadResult {
	public String terminalid;
	public List<KickUser> kickuser; // 被踢设备列表
	public static class KickUser {
		public String imei; // 被踢设备imei
		public String terminalid; // 被踢设备终端ID
		public String time; // 被踢时间
	}

	public List<AuthPhone> authphone; // 授权成功的电话号码
	public static class AuthPhone {
		public String imei; // 授权手机imei
		public String logid; // 对应的logId
		public boolean isauth;
		public String time; // 授权成功的时间
		public String phone; // 授权成功的电话号码
	}

	public List<OwnerChange> ownerchange;
	public static class OwnerChange {
		public String imei;
		public String time;
	}

	public List<AuthPass> authpass; // 授权成功的设备
	public static class AuthPass {
		public String imei; // 授权成功设备的imei
		public String time; // 授权成功时间
		public boolean ispass; // 是否授权成功
	}
}
