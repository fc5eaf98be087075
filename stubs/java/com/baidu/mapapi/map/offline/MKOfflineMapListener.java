// Stand-in for the Baidu map SDK, written for this project: receives offline map events.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {

	/** type is an MKOfflineMap.TYPE_* constant; for TYPE_DOWNLOAD_UPDATE, state is the city id. */
	void onGetOfflineMapState(int type, int state);
}
