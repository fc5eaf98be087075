/*
 * Callback for one terminal's location reply, carrying a countdown that expires it after repeated
 * checks.
 */
package com.gardenor.location.extra;

import com.gardenor.location.extra.net.LocationResult;

public abstract class LocationCallBack {
    public String terminalid;
    public boolean prompt = true;

    public boolean closeSocketBySelf;

    // -1为默认值
    private int currentState = -1;

    private int timeout = 10;

    public LocationCallBack(String terminalid) {
        this.terminalid = terminalid;
    }

    public void invalidate() {
        timeout = 0;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Starting from 10, the first ten calls return false and the eleventh returns true; after
     * invalidate() the very next call returns true.
     */
    public synchronized boolean checkTimeout() {
        return --timeout < 0;
    }

    public abstract void onReceiveLocation(int state,
            LocationResult locationResult);
}
