/*
 * Plain data holder for a terminal's settings as int fields, and its identifying strings such as
 * imei, imsi, mobile, terminalname, iconpath and qrcode.
 */
package com.gardenor.location.extra.net;

public class TerminalConfigResult {
    public int emergencynum;
    public int keynum;
    public int monitornum;
    public int whitenum;

    public int confirmstate;
    public int interval;
    public int machinetype;
    public int phonebook;
    public int simcardtype;
    public int longconnection;

    //terminal info
    public String imei;
    public String imsi;
    public String mobile;
    public String terminalname;
    public String iconpath;

    public String qrcode;

    public int smsopen;

}
