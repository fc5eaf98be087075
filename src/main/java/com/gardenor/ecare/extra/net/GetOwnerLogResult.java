/*
 * One owner log record; only status is numeric, every other field is a string.
 */
package com.gardenor.ecare.extra.net;

public class GetOwnerLogResult {
	public String logid;
	public String phone;
	public String terminalid;
	public int status;
	public String imei;
	public String time;
}
