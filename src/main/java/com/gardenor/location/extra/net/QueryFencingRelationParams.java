/*
 * Builds the queryfencingrelation request for one terminal and one fencing, under type code 1013.
 * serialize appends userkey, terminalid and fencingid as three quoted string fields after the cmd
 * field from Params.getParams. The last field closes its quote without a comma.
 */
package com.gardenor.location.extra.net;

public class QueryFencingRelationParams extends Params {
    private String userkey;
    private String terminalid;
    private String fencingid;

    public QueryFencingRelationParams(String userkey, String terminalid, String fencingid) {
        super("queryfencingrelation");
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.fencingid = fencingid;
    }

    @Override
    protected void serialize() {
        builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"")
                .append("terminalid").append("\":\"").append(terminalid).append("\",\"")
                .append("fencingid").append("\":\"").append(fencingid).append("\"");
    }

    @Override
    public int getType() {
        return 1013;
    }
}
