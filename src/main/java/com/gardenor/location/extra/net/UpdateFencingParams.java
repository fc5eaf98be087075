/*
 * Builds the updatefencing request, type code 1052. It has the same fields as a savefencing
 * request plus fencingid, written third, after userkey and terminalid, ahead of the text fields.
 */
package com.gardenor.location.extra.net;

public class UpdateFencingParams extends Params {

    private String userkey;
    private String terminalid;
    private String fencingdesc;
    private String fencingname;
    private int fencingtype;
    private int notice;
    private String fencingid;

    public UpdateFencingParams(String userkey, String terminalid, String fencingdesc, String fencingname, int fencingtype,
            int notice, String fencingid) {
        super("updatefencing");
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.fencingdesc = fencingdesc;
        this.fencingname = fencingname;
        this.fencingtype = fencingtype;
        this.notice = notice;
        this.fencingid = fencingid;
    }

    @Override
    public int getType() {
        return 1052;
    }

    @Override
    protected void serialize() {
        // Only fencingdesc and fencingname pass through escapeJsonText. The three ids go in as
        // given, and fencingtype and notice as bare numbers with no quotes.
        builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"")
                .append("terminalid").append("\":\"").append(terminalid).append("\",\"")
                .append("fencingid").append("\":\"").append(fencingid).append("\",\"")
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
