/*
 * Builds the app update check request, with request code 1047, from a system number, version and
 * channel.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

public class GetNewAppParams extends Params{
	private int system;
	private String ver;
	private String channel;
	public GetNewAppParams(int system, String ver, String channel) {
		super("getnewapp");
		this.system = system;
		this.ver = ver;
		this.channel = channel;
	}
	@Override
	public int getType() {
		return 1047;
	}
	@Override
	protected void serialize() {
		// ver and channel are quoted, but system is written last as a bare integer, e.g. system 1
		// gives "system":1.
		builder.append("\"").append("ver").append("\":\"")
		.append(ver).append("\",\"")
		.append("channel").append("\":\"")
		.append(channel).append("\",\"")
		.append("system").append("\":").append(system);
	}
}
