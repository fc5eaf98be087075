package com.gardenor.ecare.entity;

/**
 * Holds a phone id and number set through setters. The fields are private and have no getters, so
 * nothing here reads them back.
 */
public class WhiteNumber {
  private String phoneid;
  private String phonenumber;

  public void setPhonenumber(String phonenumber) {
    this.phonenumber = phonenumber;
  }

  public void setPhoneid(String phoneid) {
    this.phoneid = phoneid;
  }
}
