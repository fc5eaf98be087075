/*
 * Reply carrying a status code, description and nested url.
 */
package com.gardenor.ecare.extra.net;

public class GetDownloadUrlResult {

	public int code;
	public String desc;
	public Result result;

	public static class Result {
		public String url;
	}
}
