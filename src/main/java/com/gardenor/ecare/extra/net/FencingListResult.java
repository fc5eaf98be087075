/*
 * One fence entry from the fence-list reply; the type and notice fields are integers.
 */
package com.gardenor.ecare.extra.net;

public class FencingListResult {
	public int    fencingtype; //围栏类型
    public String fencingid;
    public String fencingname;
    public String fencingdesc;
    public String relationid;
    public int    notice;//是否启用通知
}
