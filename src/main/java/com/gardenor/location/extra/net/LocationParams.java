/*
 * Builds the location request for one terminal: serialize appends userkey and then terminalid as
 * quoted string fields after the cmd field from Params.getParams, and getType gives code 1008.
 */
package com.gardenor.location.extra.net;

public class LocationParams extends Params {
    private String userkey;
    private String terminalid;

    public LocationParams(String userkey, String terminalid) {
        super("location");
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

    @Override
    protected void serialize() {
        builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"").append("terminalid")
                .append("\":\"").append(terminalid).append("\"");
    }

    @Override
    public int getType() {
        return 1008;
    }
}
