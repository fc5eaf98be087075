/*
 * Holds one track point reported for a terminal: time, satellites, battery, position type and
 * method, converted and original coordinates, direction and speed. Fields can only be set through
 * setters; reading them requires package access. Points compare by their datetime string, newest
 * first.
 */
package com.gardenor.ecare.entity;

public class TraceTermina implements Comparable<TraceTermina> {

  String datetime;// 终端时间

  int satelliteCount;// 卫星颗数
  int battery;// 电池电量
  int positiontype;// 位置点类型
  int baidulat;// 纬度
  int baidulng;// 经度
  int direction;// 方向
  int speed;// 速度
  String terminalid;// 手表ID
  int origilat;
  int origilng;
  int positionmethod;

  public void setTerminalid(String terminalid) {
    this.terminalid = terminalid;
  }

  public void setBaidulat(int baidulat) {
    this.baidulat = baidulat;
  }

  public void setBaidulng(int baidulng) {
    this.baidulng = baidulng;
  }

  public void setDatetime(String datetime) {
    this.datetime = datetime;
  }

  public void setSatelliteCount(int satelliteCount) {
    this.satelliteCount = satelliteCount;
  }

  public void setBattery(int battery) {
    this.battery = battery;
  }

  public void setPositiontype(int positiontype) {
    this.positiontype = positiontype;
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

  public void setOrigilat(int origilat) {
    this.origilat = origilat;
  }

  public void setOrigilng(int origilng) {
    this.origilng = origilng;
  }

  public void setPositionmethod(int positionmethod) {
    this.positionmethod = positionmethod;
  }

  public void setSpeed(int speed) {
    this.speed = speed;
  }

  @Override
  public int compareTo(TraceTermina t) {
    // Negating String.compareTo reverses lexicographic order, so sorting puts the greater string
    // first. This equals newest first only if all strings have the same width with the most
    // significant field first. For example, "9" sorts after "10" in lexicographic order, so mixed
    // widths break the order. A null datetime throws NullPointerException.
    return -this.datetime.compareTo(t.datetime);
  }
}
