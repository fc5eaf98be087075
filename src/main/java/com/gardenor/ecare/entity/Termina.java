/*
 * Holds one watch terminal's record. This covers its identifiers (user-terminal id, IMEI, IMSI,
 * terminal id, QR code), the child's details (name, grade, birthday, relation), the phone number,
 * heartbeat interval, expiry, address and owner flag, and the last position report (satellite
 * count, battery, coordinates, terminal time, position type). It implements Serializable, so the
 * whole object can be written out and read back. Both constructors leave unset fields at null or
 * zero.
 */
package com.gardenor.ecare.entity;

import java.io.Serializable;

public class Termina implements Serializable {
  /**
   * The serialVersionUID is fixed, so data written by one build can be read by another while the
   * fields stay compatible. Changing it makes earlier serialized instances fail to read with
   * InvalidClassException.
   */
  private static final long serialVersionUID = 7270696921478562135L;
  String userterminalid;
  String imei;
  String imsi;
  String iconpath;

  String terminalid;
  /**
   * name, grade, birthday, relation, expire and address are public and also have setters. Code can
   * therefore change them without going through the setters.
   */
  public String name;// 儿童姓名
  public String grade;// 年级
  String qrcode;// 二维码

  String mobile;// 手表号码
  public String birthday;// 儿童生日
  public String relation;// 关系
  public String expire;
  int interrval;// 心跳间隔
  String terminalname;// 手表名字
  public String address;// 位置

  public String getBirthday() {
    return birthday;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public String getExpire() {
    return expire;
  }

  public void setExpire(String expire) {
    this.expire = expire;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  /**
   * isowner is zero by default, and neither constructor sets it. Only setIsowner changes it.
   */
  int isowner;


  int satelliteCount;// 卫星颗数
  int battery;// 电池电量
  /**
   * baidulat and baidulng are held as int, so they cannot carry a fractional degree. Any scaling
   * must be done by the code that fills them, because this class does no conversion.
   */
  int baidulat;// 纬度
  int baidulng;// 经度
  String datetime;// 终端时间
  int postiontype;// 位置点类型


  /**
   * Sets twelve fields from its arguments. It leaves userterminalid, terminalid, name, grade,
   * qrcode, birthday, relation, expire, address and isowner at null or zero. Those must be filled
   * later through setters or public fields.
   */
  public Termina(String iconpath, String imei, String imsi, int interrval,
                 String mobile, String terminalname, int satelliteCount, int battery,
                 int baidulat, int baidulng, String datetime, int postiontype) {
    super();
    this.iconpath = iconpath;
    this.imei = imei;
    this.imsi = imsi;
    this.interrval = interrval;
    this.mobile = mobile;
    this.terminalname = terminalname;
    this.satelliteCount = satelliteCount;
    this.battery = battery;
    this.baidulat = baidulat;
    this.baidulng = baidulng;
    this.datetime = datetime;
    this.postiontype = postiontype;
  }

  public int getPostiontype() {
    return postiontype;
  }

  public void setPostiontype(int postiontype) {
    this.postiontype = postiontype;
  }

  public int getSatelliteCount() {
    return satelliteCount;
  }

  public void setSatelliteCount(int satelliteCount) {
    this.satelliteCount = satelliteCount;
  }

  public int getBattery() {
    return battery;
  }

  public void setBattery(int battery) {
    this.battery = battery;
  }

  public int getBaidulat() {
    return baidulat;
  }

  public void setBaidulat(int baidulat) {
    this.baidulat = baidulat;
  }

  public int getBaidulng() {
    return baidulng;
  }

  public void setBaidulng(int baidulng) {
    this.baidulng = baidulng;
  }

  public String getDatetime() {
    return datetime;
  }

  public void setDatetime(String datetime) {
    this.datetime = datetime;
  }


  public String getIconpath() {
    return iconpath;
  }

  public void setIconpath(String iconpath) {
    this.iconpath = iconpath;
  }

  public String getImei() {
    return imei;
  }

  public void setImei(String imei) {
    this.imei = imei;
  }

  public String getImsi() {
    return imsi;
  }

  public void setImsi(String imsi) {
    this.imsi = imsi;
  }

  public int getInterrval() {
    return interrval;
  }

  public void setInterrval(int interrval) {
    this.interrval = interrval;
  }

  public String getTerminalname() {
    return terminalname;
  }

  public void setTerminalname(String terminalname) {
    this.terminalname = terminalname;
  }

  /**
   * Leaves every field at null or zero, for callers that fill the object entirely through setters
   * and public fields.
   */
  public Termina() {
    super();
  }

  public int getIsowner() {
    return isowner;
  }

  public void setIsowner(int isowner) {
    this.isowner = isowner;
  }

  public String getTerminalid() {
    return terminalid;
  }

  public void setTerminalid(String terminalid) {
    this.terminalid = terminalid;
  }

  public String getUserterminalid() {
    return userterminalid;
  }

  public void setUserterminalid(String userterminalid) {
    this.userterminalid = userterminalid;
  }

  public String getQrcode() {
    return qrcode;
  }

  public void setQrcode(String qrcode) {
    this.qrcode = qrcode;
  }

  public String getGrade() {
    return grade;
  }

  public void setGrade(String grade) {
    this.grade = grade;
  }

  public String getMobile() {
    return mobile;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getRelation() {
    return relation;
  }

  public void setRelation(String relation) {
    this.relation = relation;
  }


}
