/*
 * Server address reply: a status code, description and nested ip and port.
 */
package com.gardenor.ecare.extra.net;

/**
 * 获取服务器信息
 * */
public class GetServiceIPResult {
	public int code;
	public String desc;
	public Result result;

	public static class Result {
		public String ip;
		public int port;
	}
}
