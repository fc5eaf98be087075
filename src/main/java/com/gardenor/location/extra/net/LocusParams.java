/*
 * Builds the locus request for one terminal over a time span, under type code 1009. serialize
 * appends userkey, terminalid, begintime and endtime as quoted strings. It then appends
 * positiontype as a bare JSON number. All of these follow the cmd field written by
 * Params.getParams.
 */
package com.gardenor.location.extra.net;

public class LocusParams extends Params {
    private String userkey;
    private String terminalid;
    private String begintime;
    private String endtime;
    private int positiontype;

    public LocusParams(String userkey, String terminalid, String begintime, String endtime, int positiontype) {
        super("locus");
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.begintime = begintime;
        this.endtime = endtime;
        this.positiontype = positiontype;
    }

    @Override
    protected void serialize() {
        builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"")
                .append("terminalid").append("\":\"").append(terminalid).append("\",\"")
                .append("begintime").append("\":\"").append(begintime).append("\",\"")
                .append("endtime").append("\":\"").append(endtime).append("\",\"")
                .append("positiontype").append("\":").append(positiontype);
    }

    @Override
    public int getType() {
        return 1009;
    }
}
