/*
 * Builds the request that fetches the app upgrade package address, with request code 1064.
 */
package com.gardenor.ecare.extra.net;

import com.gardenor.location.extra.net.Params;

/**
 * 获取app升级包地址
 * */
public class GetDownloadUrlParams extends Params {
	private String channel;

	public GetDownloadUrlParams(String channel) {
		super("getdownloadurl");
		this.channel = channel;
	}

	@Override
	public int getType() {
		return 1064;
	}

	@Override
	protected void serialize() {
		// Unlike the other requests, channel here is the constructor argument, not accountSystem.
		builder.append("\"").append("channel").append("\":\"").append(channel)
				.append("\"");
	}
}
