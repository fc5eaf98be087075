/*
 * Holds one custody log entry as strings: terminal id and name, fence name, user-terminal id,
 * IMEI, content text and time. All fields are public, and fencingname, userterminalid and imei
 * have getters but no setters, so they can only be filled by writing the fields directly.
 */
package com.gardenor.ecare.entity;

public class CustodyLog {
  public String terminalid;
  public String terminalname;
  public String fencingname;
  public String userterminalid;
  public String imei;
  public String content;
  public String time;


  public String getImei() {
    return imei;
  }

  public String getFencingname() {
    return fencingname;
  }

  public String getUserterminalid() {
    return userterminalid;
  }

  public String getTerminalname() {
    return terminalname;
  }

  public void setTerminalname(String terminalname) {
    this.terminalname = terminalname;
  }

  public String getTerminalid() {
    return terminalid;
  }

  public void setTerminalid(String terminalid) {
    this.terminalid = terminalid;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }


}
