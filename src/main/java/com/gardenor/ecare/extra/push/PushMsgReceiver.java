/*
 * Receives push library callbacks and turns them into work for MainService and a status-bar
 * notice. When binding ends, onBind starts MainService with request type 1040 carrying the push
 * userId and channelId, or 2015 on failure. Each pass-through message shows a notification and,
 * when GlobalParams holds a user id, starts MainService with type 1044. The unbind and tag
 * callbacks do nothing, and a notification click is only logged.
 */
package com.gardenor.ecare.extra.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyLogger;
import com.gardenor.location.extra.SPUtils;

import java.util.List;

public class PushMsgReceiver extends FrontiaPushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {

		MyLogger.jLog().i(
				"百度push_service启动：" + "errorCode：" + errorCode
						+ ", channelId" + channelId + ", userId:" + userId);

		// 0 表示绑定成功，上传推送账号；其余为失败
		switch (errorCode) {
		case 0:
			System.out.println("------上传百度推送账号");
			Intent intent = new Intent(context, MainService.class);
			intent.putExtra("type", 1040);
			intent.putExtra("userId", userId);
			intent.putExtra("channelId", channelId);
			context.startService(intent);
			break;
		default:
			// The failure branch sends only the type, with no account extras.
			intent = new Intent(context, MainService.class);
			intent.putExtra("type", 2015);
			context.startService(intent);
			break;
		}
	}

	@Override
	public void onUnbind(Context context, int i, String s) {

	}

	/**
	 * 设置tag后的返回接口
	 */
	@Override
	public void onSetTags(Context context, int i, List<String> stringList,
			List<String> stringList1, String s) {

	}

	@Override
	public void onDelTags(Context context, int i, List<String> stringList,
			List<String> stringList1, String s) {

	}

	@Override
	public void onListTags(Context context, int i, List<String> stringList,
			String s) {

	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		MyLogger.jLog().i("收到推送消息");
		// The notice is shown for every message, even with no user id set; neither the message nor
		// the custom content string is read.
		showNotifition(context);
		System.out.println("--------透传收到----"+GlobalParams.userid);
		if(GlobalParams.userid!=null){
			String terminalId=GlobalParams.userid;
			Intent intent = new Intent(context, MainService.class);
			intent.putExtra("type", 1044);
			// terminalId is the user id with "01" appended, e.g. "12345" becomes "1234501".
			intent.putExtra("terminalId", terminalId + "01");
			context.startService(intent);
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		MyLogger.jLog().i( "用户点击通知栏") ;
	}
	
	

	/**
	 * Builds and posts a fixed new-message notice that opens this package's MyMainActivity when
	 * tapped; it carries no detail from the message itself.
	 */
	private void showNotifition(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String lable = context.getResources().getString(R.string.app_name);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		String ticker = context.getResources().getString(R.string.new_message);

		Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notifyIntent.setComponent(new ComponentName(context.getPackageName(),
				context.getPackageName() + ".activity.MyMainActivity")); // 点击通知后，进入的Activity
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Fixed request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
		// messages, updating it in place rather than adding another.
		PendingIntent intent = PendingIntent.getActivity(
				context.getApplicationContext(), 100, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The count shown is the literal "1", however many messages arrived.
		String message = context.getString(R.string.received_message1) + "1"
				+ context.getString(R.string.received_message2);

		// notify_setting as MainService's notices follow it: 1 sound, 2 vibration, 3 both, 4 neither.
		int type = SPUtils.getInt(context, "notify_setting", 1);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder
				.setContentTitle(lable)
				// 设置通知栏标题
				.setContentText(message)
				// 设置通知栏显示内容
				.setTicker(ticker)
				// 通知首次出现在通知栏，带上升动画效果的
				.setAutoCancel(true) // 设置这个标志当用户单击面板就可以让通知将自动取消
				.setSmallIcon(R.drawable.notification_small) // 设置通知小ICON
				.setLargeIcon(bitmap).setContentIntent(intent);
		// Vibration is added only for types 2 and 3, so the default of 1 never vibrates.
		if (type == 2 || type == 3) {
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE)
				// 向通知添加振动效果
				.setVibrate(
						new long[] { 1000, 1000, 1000, 1000, 1000 }); // 震动时长
		}
		Notification mNotification = mBuilder.build();
		// Sound is set on the built Notification's field rather than through the builder, only for
		// types 1 and 3; type 4 gets neither sound nor vibration.
		if (type == 1 || type == 3) {
			mNotification.sound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		// The fixed id 5000 makes each new message replace the previous notice instead of
		// stacking.
		mNotificationManager.notify(5000, mNotification);
	}

}
