// Stand-in for the Baidu location SDK, written for this project: the listener a LocationClient
// hands its fixes to, on the main thread.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
