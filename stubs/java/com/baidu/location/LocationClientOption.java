// Stand-in for the Baidu location SDK, written for this project: the options the app sets on a
// LocationClient. openGps lets the client use the GPS provider; addrType "all" asks for an address.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Kept only: the fix is given as the device reports it. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
