/*
 * Builds the getserviceip request body, adding a single quoted channel field after the cmd field
 * that Params.getParams writes, under type code 1065.
 */
package com.gardenor.location.extra.net;

public class GetServiceIPParams extends Params {
    private String channel;

    public GetServiceIPParams(String channel) {
        super("getserviceip");
        this.channel = channel;
    }

    @Override
    public int getType() {
        return 1065;
    }

    @Override
    protected void serialize() {
        builder.append("\"").append("channel").append("\":\"").append(channel).append("\"");
    }
}
