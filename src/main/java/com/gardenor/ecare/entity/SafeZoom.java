/*
 * Describes one safe zone, or fence: id, name, description, type, notice value, radius, address,
 * relation id, and position as a Baidu map LatLng. It also carries public width and height fields.
 * fencingid, width and height are public; the rest are package-private and go through accessors.
 */
package com.gardenor.ecare.entity;

import com.baidu.mapapi.model.LatLng;

public class SafeZoom {
  public int width;// 宽度
  public int height;// 高度

  public String fencingid;

  String fencingname;
  String fencingdesc;
  int fengcingtype;
  int notice;
  int radius;
  /**
   * The position is held as the map SDK's own LatLng object. It is null until setLatLng is called.
   */
  LatLng latLng;
  String address;
  String relationid;

  public String getFencingid() {
    return fencingid;
  }

  public void setFencingid(String fencingid) {
    this.fencingid = fencingid;
  }

  public String getFencingname() {
    return fencingname;
  }

  public void setFencingname(String fencingname) {
    this.fencingname = fencingname;
  }

  public String getFencingdesc() {
    return fencingdesc;
  }

  public void setFencingdesc(String fencingdesc) {
    this.fencingdesc = fencingdesc;
  }

  public int getFengcingtype() {
    return fengcingtype;
  }

  public void setFengcingtype(int fengcingtype) {
    this.fengcingtype = fengcingtype;
  }

  public int getNotice() {
    return notice;
  }

  public void setNotice(int notice) {
    this.notice = notice;
  }

  /**
   * relationid has a setter but no getter, so this class can store it but cannot hand it back.
   */
  public void setRelationid(String relationid) {
    this.relationid = relationid;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public int getRadius() {
    return radius;
  }

  public void setRadius(int radius) {
    this.radius = radius;
  }

  public LatLng getLatLng() {
    return latLng;
  }

  public void setLatLng(LatLng latLng) {
    this.latLng = latLng;
  }

}
