/*
 * Starts a time-sync request. If the network check passes, it builds the sync parameters and a
 * heartbeat message and hands a SendRunnable to NetUtils.execute. Otherwise it reports type 1 to
 * the callback at once, on the calling thread.
 */
package com.gardenor.ecare.extra;

import android.content.Context;

import com.gardenor.ecare.extra.net.HeartParams;
import com.gardenor.ecare.extra.net.SyncTimeParams;
import com.gardenor.location.extra.LocationCallBack;
import com.gardenor.location.extra.NetUtils;

import java.lang.ref.WeakReference;

public class MyLocationClient {
  public static void syncTime(LocationCallBack locationCallBack,
      String userKey, String userId, String terminalId, Context context) {
    if (NetUtils.checkNet(context)) {
      // The callback is held weakly, so the send and receive loops end once the caller drops it
      // rather than keeping it alive.
      WeakReference<LocationCallBack> ref = new WeakReference<LocationCallBack>(
          locationCallBack);
      SyncTimeParams syncTimeParams = new SyncTimeParams(userKey, userId,
          terminalId);
      NetUtils.execute(new SendRunnable(syncTimeParams.getParams(), ref,
          new HeartParams(userKey, userId)));
    } else {
      // 1: 网络不可用
      locationCallBack.onReceiveLocation(1, null);
    }
  }
}
