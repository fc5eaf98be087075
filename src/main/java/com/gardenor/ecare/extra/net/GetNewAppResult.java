/*
 * Update-check reply; size and time are kept as strings, not numbers.
 */
package com.gardenor.ecare.extra.net;

public class GetNewAppResult {
	public String ver;
	public String url;
	public String content;
	public String size;
	public String time;
}
