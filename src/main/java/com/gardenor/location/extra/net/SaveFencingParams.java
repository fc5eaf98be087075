/*
 * Builds the savefencing request for a terminal, under type code 1011. serialize appends userkey
 * and terminalid as quoted strings, and fencingdesc and fencingname through escapeJsonText.
 * fencingtype and notice go in as bare numbers. All of these follow the cmd field from
 * Params.getParams.
 */
package com.gardenor.location.extra.net;

public class SaveFencingParams extends Params {
    private String userkey;
    private String terminalid;
    private String fencingdesc;
    private String fencingname;
    private int fencingtype;
    private int notice;

    public SaveFencingParams(String userkey, String terminalid, String fencingdesc, String fencingname, int fencingtype,
            int notice) {
        super("savefencing");
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.fencingdesc = fencingdesc;
        this.fencingname = fencingname;
        this.fencingtype = fencingtype;
        this.notice = notice;
    }

    @Override
    public int getType() {
        return 1011;
    }

    @Override
    protected void serialize() {
        builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"")
                .append("terminalid").append("\":\"").append(terminalid).append("\",\"")
                .append("fencingdesc").append("\":\"").append(escapeJsonText(fencingdesc)).append("\",\"")
                .append("fencingname").append("\":\"").append(escapeJsonText(fencingname)).append("\",\"")
                .append("fencingtype").append("\":").append(fencingtype).append(",\"")
                .append("notice").append("\":").append(notice);
    }

    private static String escapeJsonText(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
