package com.gardenor.ecare.entity;

/**
 * Holds one url string. It is public and also settable through setUrl, and there is no getter.
 */
public class Update {
  public String url;

  public void setUrl(String url) {
    this.url = url;
  }
}
