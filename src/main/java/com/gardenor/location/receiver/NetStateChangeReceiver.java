/*
 * Turns every broadcast it receives into one connectivity check through NetUtils.checkNet and
 * passes the resulting boolean to the subclass's onNetStateChange.
 */
package com.gardenor.location.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardenor.location.extra.NetUtils;

public abstract class NetStateChangeReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		onNetStateChange(NetUtils.checkNet(context));
	}

	public abstract void onNetStateChange(boolean isConnectToNet);
}
