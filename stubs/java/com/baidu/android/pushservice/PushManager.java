// Stand-in for the Baidu push SDK, written for this project. startWork binds at once: it answers
// with a PushConstants.ACTION_RECEIVE broadcast (method_bind, error 0) to the app's own package.
// The ids are made up but stable: a random id is kept in the app's preferences "pushservice", the
// user id is that id and the channel id and app id are derived from it and the package name.
// Messages do not come from here: whoever plays the push service broadcasts ACTION_MESSAGE.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
		String userId = sp.getString("user_id", null);
		if (userId == null) {
			userId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("user_id", userId).commit();
		}
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID,
				String.valueOf(Math.abs((long) context.getPackageName().hashCode())));
		intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID,
				String.valueOf(Math.abs((long) (userId + apiKey).hashCode())));
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}
}
