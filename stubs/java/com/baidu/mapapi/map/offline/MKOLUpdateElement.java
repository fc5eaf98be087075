// Stand-in for the Baidu map SDK, written for this project: a city's offline map on the phone.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {

	public int cityID;
	public String cityName;
	/** Download progress, 0 to 100. */
	public int ratio;
	/** Whether a newer package exists (see MKOfflineMap's ecare.offline.updates). */
	public boolean update;

	MKOLUpdateElement(int cityID, String cityName) {
		this.cityID = cityID;
		this.cityName = cityName;
	}
}
