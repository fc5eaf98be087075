/*
 * Builds the setmonitor request, type code 1061. It carries userkey, userid, terminalid and
 * phonenumber as four quoted string fields, in that order, after the cmd field from
 * Params.getParams. The last field ends with its closing quote and no comma, since getParams
 * appends the brace.
 */
package com.gardenor.location.extra.net;

public class SetMonitorParams extends Params {
    private String userkey;
    private String userid;
    private String terminalid;
    private String phonenumber;

    public SetMonitorParams(String userkey, String userid, String terminalid, String phonenumber) {
        super("setmonitor");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.phonenumber = phonenumber;
    }

    @Override
    public int getType() {
        return 1061;
    }

    @Override
    protected void serialize() {
        builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"")
                .append("userid").append("\":\"").append(userid).append("\",\"")
                .append("terminalid").append("\":\"").append(terminalid).append("\",\"")
                .append("phonenumber").append("\":\"").append(phonenumber).append("\"");
    }
}
