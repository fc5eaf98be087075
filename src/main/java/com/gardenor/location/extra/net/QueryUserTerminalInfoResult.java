/*
 * Plain holder of a terminal user's profile: strings for text and dates, ints for gender, height
 * and weight.
 */
package com.gardenor.location.extra.net;

public class QueryUserTerminalInfoResult {
    public String relation;
    public String grade;
    public String birthday;
    public String mobile;
    public String name;
    public int gender;
    public int height;
    public int weight;
    public String expire;
}
