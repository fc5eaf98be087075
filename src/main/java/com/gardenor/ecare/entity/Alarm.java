/*
 * Plain mutable holder for one alarm's id, time, on/off flag, ring and weekday values. It has no
 * logic, so nothing checks the range of the int fields, and all reads and writes go through the
 * getters and setters.
 */
package com.gardenor.ecare.entity;

public class Alarm {
  private String Alarmid;// 闹钟ID
  private String time;// 闹钟时间
  private int isopen;// 开关
  private int ringid;// 铃声
  private int week;// 星期

  public String getAlarmid() {
    return Alarmid;
  }

  public void setAlarmid(String alarmid) {
    Alarmid = alarmid;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public int getIsopen() {
    return isopen;
  }

  public void setIsopen(int isopen) {
    this.isopen = isopen;
  }

  public int getRingid() {
    return ringid;
  }

  public void setRingid(int ringid) {
    this.ringid = ringid;
  }

  public int getWeek() {
    return week;
  }

  public void setWeek(int week) {
    this.week = week;
  }
}
