/*
 * Runs in the background to sync pushed alerts for the signed-in account. It uploads the push
 * channel to the server, fetches per-terminal message counts, downloads user and terminal events
 * into content-provider tables, and posts one system notification for each terminal that has
 * unread rows. Asynchronous requests take the shared handler, and its numbered cases (1040, 1041,
 * 1042, 1044, 1065) read each reply string from msg.obj and issue the follow-up requests or timed
 * retries. The "type" extra of each start intent picks the entry point. Bound clients get MyBinder
 * to register an event listener, load terminal configs, pull messages on a worker thread, or
 * download an APK update with a progress notification.
 */
package com.gardenor.ecare.extra.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.baidu.android.pushservice.PushManager;
import com.gardenor.ecare.extra.net.GetPushNotificationParams;
import com.gardenor.ecare.extra.net.GetPushNotificationResult;
import com.gardenor.ecare.extra.net.GetServiceIPResult;
import com.gardenor.ecare.extra.net.TerminalConfigParams;
import com.gardenor.ecare.extra.net.TerminalReadParams;
import com.gardenor.ecare.extra.net.TerminalReadResult;
import com.gardenor.ecare.extra.net.UpdatePushNotificationParams;
import com.gardenor.ecare.extra.net.UserReadParams;
import com.gardenor.ecare.extra.net.UserReadResult;
import com.gardenor.ecare.util.ParserUtils;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.ConstantValues;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;
import com.gardenor.location.extra.net.GetServiceIPParams;
import com.gardenor.location.extra.net.TerminalConfigResult;
import com.gardenor.location.extra.net.TerminalListResult;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainService extends Service {
	/**
	 * Counts the UserRead and TerminalRead requests sent from case 1044 that have not yet replied.
	 * Each request adds one and each reply removes one in subThreadCount, and reaching zero posts
	 * the notifications. For example, two terminals that both have nonzero usercount and
	 * terminalcount give 4, so notifications appear only after the fourth reply.
	 */
	private static int threadCount = 0;

	/**
	 * user_id and channel_id come from the type 1040 start intent. userkey and userid are re-read
	 * from SPUtils preferences and are separate from GlobalParams.userkey and userid, which the
	 * worker runnables use.
	 */
	private String user_id, channel_id, userkey, userid;
	/**
	 * status holds the last push status the server accepted with code 0. sentStatus holds the
	 * value in the upload that is still pending, and case 1040 copies it into status on success.
	 */
	private int status, sentStatus;
	/**
	 * Set in the download's onStart and cleared on success or failure; bound clients read it
	 * through MyBinder.isLoading.
	 */
	private boolean isLoading;// 正在加载更新包
	
	/**
	 * Both fields are assigned only in showUpdateNotification, so the progress and pending-intent
	 * updates depend on the download's onStart having run first.
	 */
	private Notification updateAppNotification;
	private NotificationManager manager;

	/**
	 * The single bound listener. While it is set, kick events reach it through case 8 instead of
	 * being stored in the KICKUSER table.
	 */
	private PushEventHandler mEventHandler;

	/**
	 * Runs on the main thread and dispatches on msg.what. The cases mix server replies, timed
	 * retries and UI actions, so any new code must not reuse an existing number.
	 */
	private MyHandler handler = new MyHandler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Posted 30 s after onCreate to remove icon files that no terminal uses any more.
			case 6:
				recycle();
				break;
			// Retry of the message-count request. An empty currentTerminalid falls back to
			// GlobalParams.userid + "01", the same rule used in case 7 and in LoadMoreRunnable.
			case 5:
				if (TextUtils.isEmpty(currentTerminalid)) {
					currentTerminalid = GlobalParams.userid + "01";
				}
				if (userkey != null) {
					NetUtils.loadData(this, new GetPushNotificationParams(
							userkey, userid, currentTerminalid),
							MainService.this);
				}
				break;
			// Retry of the push-status upload, using whatever sentStatus holds when it fires.
			case 1:
				if (userkey != null) {
					NetUtils.loadData(this, new UpdatePushNotificationParams(
							userkey, userid, channel_id, user_id,
							sentStatus), MainService.this);
				}
				break;
			// Reply to the status upload. A null reply schedules case 1 again after 60 s, while a
			// reply with a nonzero code is dropped without a retry.
			case 1040:
				String result = (String) msg.obj;
				if (result != null) {
					int code = NetUtils.firstParse(result);
					if (code == 0) {
						System.out.println("上传成功");
						status = sentStatus;
					}
				} else {
					sendEmptyMessageDelayed(1, 60 * 1000);
				}
				break;
			// Reply to one UserRead request. subThreadCount runs even when the reply is null or
			// fails, so the counter still reaches zero and notifications are not stalled.
			case 1041:
				String result3 = (String) msg.obj;
				writeLog(result3);
				if (result3 != null) {
					int code = NetUtils.firstParse(result3);
					System.out.println("-----UserReadParams-------" + code);
					if (code == 0) {
						UserReadResult userReadResult = NetUtils.secondParse(
								UserReadResult.class, result3);
						saveToDB(userReadResult);
					}
				}
				subThreadCount();

				break;
			// Reply to one TerminalRead request; like case 1041, it always decrements the counter
			// after the optional save.
			case 1042:
				String result4 = (String) msg.obj;
				writeLog(result4);
				if (result4 != null) {
					int code = NetUtils.firstParse(result4);
					if (code == 0) {
						System.out.println("-----TerminalReadParams-------"
								+ code);
						TerminalReadResult terminalReadResult = NetUtils
								.secondParse(TerminalReadResult.class, result4);
						saveToDB(terminalReadResult);
					}
				}

				subThreadCount();

				break;
			// Reply to the count request. For each terminal it sends one request for every nonzero
			// count, and each request adds one to threadCount. A null reply retries through case 5
			// after 60 s.
			case 1044:
				String result5 = (String) msg.obj;
				if (result5 != null) {
					int code = NetUtils.firstParse(result5);
					System.out.println("mainserver---1返回---返回请求者-----" + code);
					if (code == 0) {
						GetPushNotificationResult msgCount = NetUtils
								.secondParse(GetPushNotificationResult.class,
										result5);
						// A terminal with usercount 2 and terminalcount 0 sends only a UserRead
						// request. If every count is zero, nothing is sent and no notification is
						// raised.
						for (GetPushNotificationResult.MessageCount mc : msgCount.terminallist) {
							if (mc.usercount != 0) {
								System.out
										.println("mainserver---请求usercount-----"
												+ code);
								threadCount++;
								NetUtils.loadData(this, new UserReadParams(
										userkey, userid, mc.terminalid),
										MainService.this);
							}
							if (mc.terminalcount != 0) {
								System.out
										.println("mainserver---请求terminalcount-----"
												+ code);
								threadCount++;
								NetUtils.loadData(this,
										new TerminalReadParams(userkey, userid,
												mc.terminalid),
										MainService.this);
							}
						}
					}
				} else {
					sendEmptyMessageDelayed(5, 60 * 1000);
				}

				break;
			// Scheduled 3 s after a type 1044 intent. It reloads the credentials from preferences
			// first, because the fields may still be null if no type 1040 intent has set them.
			case 7:
				userkey = SPUtils.getString(getApplicationContext(), "userkey",
						null);
				userid = SPUtils.getString(getApplicationContext(), "userid",
						null);
				if (TextUtils.isEmpty(currentTerminalid)) {
					currentTerminalid = GlobalParams.userid + "01";
				}
				if (userkey != null) {
					System.out
							.println("mainserver---1请求---获取推送参数-----");
					NetUtils.loadData(handler, new GetPushNotificationParams(
							userkey, userid, currentTerminalid),
							getApplicationContext());
				}
				break;
			// Reply to the server-address lookup. On code 0 it updates the GlobalParams address
			// and sets ipUpdated, which makes later onCreate calls skip the lookup. A null reply
			// retries through case 100 after 1 s.
			case 1065:
				String getServiceIPResult = (String) msg.obj;
				if (getServiceIPResult != null) {
					GetServiceIPResult result6 = new Gson().fromJson(
							getServiceIPResult, GetServiceIPResult.class);
					if (result6.code == 0) {
						GlobalParams.ip = result6.result.ip;
						GlobalParams.port = result6.result.port;
						GlobalParams.ipUpdated = true;
					}
				} else {
					sendEmptyMessageDelayed(100, 1000);
				}
				break;
			case 100:
				NetUtils.getIP(this,
						new GetServiceIPParams(GlobalParams.channel),
						MainService.this);
				break;
			// Sent by saveToDB for each kicked entry while a listener is registered, so onKickUser
			// runs on the main thread.
			case 8:
				// 通知被踢出
				UserReadResult.KickUser ku = (UserReadResult.KickUser) msg.obj;
				if (mEventHandler != null) {
					mEventHandler.onKickUser(ku.terminalid, ku.imei);
				}
				break;
			// Scheduled 60 s after a type 2015 start intent; starts the push SDK's work with the
			// API key.
			case 2015:
				PushManager.startWork(MainService.this, 0,
						"YOUR_BAIDU_PUSH_API_KEY");
				break;
			// Sent from the download's onFailure after the progress notification is cancelled.
			case 3:
				PromptManager.toast(getApplicationContext(),
						getString(R.string.download_failure));
				break;
			case 4:
				// Opens the system package installer for the APK file whose path is carried in
				// msg.obj.
				String path = (String) msg.obj;
				Uri uri = Uri.fromFile(new File(path));
				// 启动安装apk
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Set by a type 1044 start intent. When empty, the count requests use GlobalParams.userid +
	 * "01" and also store it here.
	 */
	private String currentTerminalid = "";

	/**
	 * Fetches one terminal's config on a NetUtils worker thread with a blocking loadData call,
	 * then hands the parsed result to the handler.
	 */
	private class GetConfigRunnable implements Runnable {
		private String terminalid;

		public GetConfigRunnable(String terminalid) {
			this.terminalid = terminalid;
		}

		@Override
		public void run() {
			String result = NetUtils.loadData(MainService.this,
					new TerminalConfigParams(GlobalParams.userkey, terminalid));
			if (result != null) {
				int code = NetUtils.firstParse(result);
				if (code == 0) {
					final TerminalConfigResult configResult = NetUtils.secondParse(
							TerminalConfigResult.class, result);
					// Kept on the main thread, where the screens read GlobalParams.configs.
					handler.post(new Runnable() {

						@Override
						public void run() {
							// The in-memory map is keyed by terminalid, but the stored preference
							// key uses the matching userterminalid from idToTerminal.
							GlobalParams.configs.put(terminalid, configResult);
							SPUtils.saveString(MainService.this
									.getApplicationContext(),
									"TerminalConfigParams"
											+ MainService.this.idToTerminal(terminalid).userterminalid,
									new Gson().toJson(configResult));
						}
					});
				}
			}
		}

	}

	/**
	 * Each onBind returns a new instance. All instances act on the same service fields.
	 */
	private class MyBinder extends Binder implements IMainService {

		@Override
		public void setPushEventHandler(PushEventHandler handler) {
			mEventHandler = handler;
		}

		@Override
		public void removePushEventHandler(PushEventHandler handler) {
			mEventHandler = null;
		}

		@Override
		public void download(String url) {
			updateApp(url);
		}

		@Override
		public boolean isLoading() {
			return isLoading;
		}

		@Override
		public void getTerminalConfig() {
			// Starts one GetConfigRunnable per entry in GlobalParams.terminalList, so the configs
			// load in parallel and finish in any order.
			for (TerminalListResult result : GlobalParams.terminalList) {
				NetUtils.execute(new GetConfigRunnable(result.terminalid));
			}

		}

		@Override
		public void loadMoreData(RefreshListener listener) {
			// Runs the blocking fetch chain off the caller's thread; the listener is called back
			// from that worker thread.
			Runnable runnable = new LoadMoreRunnable(listener);
			NetUtils.execute(runnable);
		}

	}

	/**
	 * 拉取推送消息并且解析返回写入数据库
	 * 
	 */
	private class LoadMoreRunnable implements Runnable {
		/**
		 * Blocking twin of the case 1044 chain. It uses GlobalParams credentials, does not touch
		 * threadCount and does not post notifications.
		 */
		private RefreshListener listener;

		public LoadMoreRunnable(RefreshListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			// Writes the fallback id into the shared field from a worker thread, as cases 5 and 7
			// do on the main thread.
			if (TextUtils.isEmpty(currentTerminalid)) {
				currentTerminalid = GlobalParams.userid + "01";
			}
			String result = NetUtils.loadData(MainService.this,
					new GetPushNotificationParams(GlobalParams.userkey,
							GlobalParams.userid, currentTerminalid));
			if (result != null) {
				int code = NetUtils.firstParse(result);
				if (code == 0) {
					GetPushNotificationResult msgCount = NetUtils
							.secondParse(GetPushNotificationResult.class,
									result);
					// Requests run one after another for each terminal, so the time taken grows
					// with the number of nonzero counts.
					for (GetPushNotificationResult.MessageCount mc : msgCount.terminallist) {
						if (mc.usercount != 0) {
							String result2 = NetUtils.loadData(
									MainService.this,
									new UserReadParams(GlobalParams.userkey, GlobalParams.userid,
											mc.terminalid));
							processUserRead(result2);
						}
						if (mc.terminalcount != 0) {
							String result2 = NetUtils.loadData(
									MainService.this,
									new TerminalReadParams(GlobalParams.userkey, GlobalParams.userid,
											mc.terminalid));
							processTerminalRead(result2);
						}
					}
				}
			}
			// Called whether or not the fetch succeeded, so a refreshing list can always stop its
			// spinner.
			if (listener != null) {
				listener.loadDataComplete();
			}
		}

		/**
		 * Saves only when the reply is non-null and its first-level code is 0; other replies are
		 * ignored silently.
		 */
		private void processTerminalRead(String result) {
			if (result != null) {
				int code = NetUtils.firstParse(result);
				if (code == 0) {
					TerminalReadResult terminalReadResult = NetUtils
							.secondParse(TerminalReadResult.class, result);
					saveToDB(terminalReadResult);
				}
			}
		}

		/**
		 * Same rule as processTerminalRead, for user events. Kick entries may still be sent to the
		 * handler from this worker thread.
		 */
		private void processUserRead(String result) {
			if (result != null) {
				int code = NetUtils.firstParse(result);
				if (code == 0) {
					UserReadResult userReadResult = NetUtils.secondParse(
							UserReadResult.class, result);
					saveToDB(userReadResult);
				}

			}
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Resolves the server address once per process; the flag stays set in GlobalParams after a
		// success.
		if (!GlobalParams.ipUpdated)
			NetUtils.getIP(handler,
					new GetServiceIPParams(GlobalParams.channel), this);
		// Starts the delayed icon cleanup in case 6.
		handler.sendEmptyMessageDelayed(6, 30 * 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending retries and delayed actions so none fire after the service is gone, then
		// sets the handler's isDestroy flag.
		handler.removeCallbacksAndMessages(null);
		handler.isDestroy = true;
	}

	private void writeLog(String result) {
	}

	/**
	 * The lock is the service instance. The matching increments in case 1044 run on the main
	 * thread without this lock.
	 */
	private synchronized void subThreadCount() {
		threadCount--;
		if (threadCount == 0) {
			showNotification();
		}
	}

	/**
	 * Deletes files in ICON_PATH whose absolute path is not stored under any
	 * "<userterminalid>icon" preference. It does nothing when the terminal list is null, the
	 * directory cannot be listed, or the file count equals the terminal count. For example, 3
	 * terminals and 5 files keep at most 3 saved paths and delete the rest.
	 */
	private void recycle() {
		if (GlobalParams.terminalList == null) {
			return;
		}
		List<TerminalListResult> terminalList = GlobalParams.terminalList;

		File dir = new File(ConstantValues.ICON_PATH);
		File[] files = dir.listFiles();
		if (files == null || terminalList.size() == files.length) {
			return;
		}

		ArrayList<String> paths = new ArrayList<String>();
		for (TerminalListResult result : terminalList) {
			String path = SPUtils.getString(this, result.userterminalid + "icon", null);
			if (path != null) {
				paths.add(path);
			}
		}

		for (File file : files) {
			if (!paths.contains(file.getAbsolutePath())) {
				file.delete();
			}
		}

	}

	/**
	 * Walks the keys of GlobalParams.dict and posts one notification per key that has unread rows.
	 * n serves as the notification id and, plus 100, as the PendingIntent request code, so each
	 * terminal's tap intent stays separate. For example, keys A (0 messages), B (3) and C (2) give
	 * B id 0 with the chosen alert and C id 1 with a silent alert.
	 */
	private void showNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int n = 0;
		// notify_setting defaults to 1. The value 1 adds the default sound, 2 adds vibration, 3
		// adds both, and any other value is silent.
		int type = SPUtils.getInt(this, "notify_setting", 1);
		int count = 0;
		String title = getResources().getString(R.string.app_name);
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		String ticker = getString(R.string.new_message);
		Set<String> keys = GlobalParams.dict.keySet();
		for (String key : keys) {
			int msgCount = getMsgCount(key);
			if (msgCount > 0) {
				count++;
			} else {
				continue;
			}

			Intent intent = new Intent(Intent.ACTION_MAIN);
			// what 2014 and terminalid are read by MyMainActivity to open the terminal that was
			// tapped.
			intent.putExtra("what", 2014);
			intent.putExtra("terminalid", key);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(this.getPackageName(),
					this.getPackageName() + ".activity.MyMainActivity"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), n + 100, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Message text: the terminal's name from CommonUtils, then the unread count between
			// two string resources.
			String content = CommonUtils.getName(key)
					+ getString(R.string.received_message1) + msgCount
					+ getString(R.string.received_message2);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this);
			Notification notification = null;
			// Only the first key with messages gets sound or vibration; later ones in the same
			// pass are posted silently.
			if (count == 1) {
				switch (type) {
				case 1:
					notification = builder.setContentTitle(title)
							.setContentText(content).setTicker(ticker)
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.notification_small)
							.setLargeIcon(icon)
							.setContentIntent(pendingIntent).build();
					notification.sound = RingtoneManager.getDefaultUri(
							RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 2:
					notification = builder.setContentTitle(title)
							.setContentText(content).setTicker(ticker)
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.notification_small)
							.setLargeIcon(icon)
							.setContentIntent(pendingIntent)
							.setDefaults(Notification.DEFAULT_VIBRATE)
							.setVibrate(new long[] { 1000, 1000, 1000, 1000,
									1000 }).build();
					break;
				case 3:
					notification = builder.setContentTitle(title)
							.setContentText(content).setTicker(ticker)
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.notification_small)
							.setLargeIcon(icon)
							.setContentIntent(pendingIntent)
							.setDefaults(Notification.DEFAULT_VIBRATE)
							.setVibrate(new long[] { 1000, 1000, 1000, 1000,
									1000 }).build();
					notification.sound = RingtoneManager.getDefaultUri(
							RingtoneManager.TYPE_NOTIFICATION);
					break;
				default:
					notification = builder.setContentTitle(title)
							.setContentText(content).setTicker(ticker)
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.notification_small)
							.setLargeIcon(icon)
							.setContentIntent(pendingIntent).build();
					break;
				}

			} else {// 如果连续来多条消息，只做静默处理
				notification = builder.setContentTitle(title)
						.setContentText(content).setTicker(ticker)
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.notification_small)
						.setLargeIcon(icon).setContentIntent(pendingIntent)
						.build();
			}

			manager.notify(n, notification);

			// Counts only notified keys, because keys with no messages skip this line through
			// continue.
			n++;
		}

	}

	/**
	 * Sums the unread rows from six DBUtils event tables for the account and the converted
	 * terminal id.
	 */
	private int getMsgCount(String key) {
		String userId = GlobalParams.userid;
		String terminalId = parserId(key);
		ContentResolver resolver = getContentResolver();
		int count1 = DBUtils.getAuthPhoneDataCount(resolver, userId, terminalId);
		int count2 = DBUtils.getIsChagerDataCount(resolver, userId, terminalId);
		int count3 = DBUtils.getIsLowbatDataCount(resolver, userId, terminalId);
		int count4 = DBUtils.getOwnerChangeDataCount(resolver, userId,
				terminalId);
		int count5 = DBUtils.getPushFencingDataCount(resolver, userId,
				terminalId);
		int count6 = DBUtils.getSosmsgDataCount(resolver, userId, terminalId);
		return count1 + count2 + count3 + count4 + count5 + count6;
	}

	/**
	 * Decrypts the key with the decrypted user key and checks its last two characters. With "01",
	 * the suffix is removed and the rest is encrypted again. With "02", the key is returned
	 * unchanged. With any other suffix, the result is an empty string.
	 */
	public static String parserId(String key) {
		String resultId = "";
		String userKey = ParserUtils.decrypt(GlobalParams.userkey, "");
		String terminalId = ParserUtils.decrypt(key, userKey);
		String temp = terminalId.substring(terminalId.length() - 2,
				terminalId.length());
		if (temp.equals("01")) {
			String temp2 = terminalId.substring(0, terminalId.length() - 2);
			resultId = ParserUtils.encrypt(temp2, userKey);
			System.out.println("20151105----艾德" + resultId);
		} else if (temp.equals("02")) {
			resultId = key;
			System.out.println("20151105----合营" + resultId);
		}
		return resultId;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no type, so nothing is dispatched.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		int type = intent.getIntExtra("type", 0);
		switch (type) {
		case 2015:

			handler.sendEmptyMessageDelayed(2015, 60000);
			break;
		case 2:
			// Cancels a pending case 1 retry so it cannot re-send an older status after this one.
			handler.removeMessages(1);
			// Sends status 2 only when status 1 has already been accepted by the server.
			if (status == 1) {
				sentStatus = 2;
				NetUtils.loadData(handler, new UpdatePushNotificationParams(
						userkey, userid, channel_id, user_id, sentStatus), this);
			}
			break;
		case 2016:
			String url = intent.getStringExtra("url");
			updateApp(url);
			break;
		case 1040:
			// Saves the channel identifiers so that case 1 retries and type 2 can send them again
			// later.
			user_id = intent.getStringExtra("userId");
			channel_id = intent.getStringExtra("channelId");

			userkey = SPUtils
					.getString(getApplicationContext(), "userkey", null);
			userid = SPUtils.getString(getApplicationContext(), "userid", null);
			if (userkey != null) {
				sentStatus = 1;
				NetUtils.loadData(handler, new UpdatePushNotificationParams(
						userkey, userid, channel_id, user_id, sentStatus),
						MainService.this);
			}
			break;
		case 1044:
			// Requests counts for this terminal after the 3 s delay in case 7.
			currentTerminalid = intent.getStringExtra("terminalId");
			System.out.println("mianserver-------收到传进来id-----");
			handler.sendEmptyMessageDelayed(7, 3000);
			break;
		default:
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	/**
	 * Returns the first entry in GlobalParams.terminalList with the same terminalid, or null when
	 * none matches.
	 */
	private TerminalListResult idToTerminal(String id) {
		TerminalListResult result = null;
		for (TerminalListResult info : GlobalParams.terminalList) {
			if (info.terminalid.equals(id)) {
				result = info;
				break;
			}
		}
		return result;

	}

	/**
	 * Writes each nonempty event list of one UserRead reply to its own table with a single
	 * bulkInsert. Every row starts unread and is tagged with the account id and the reply's
	 * terminal id. The date column is the time with "-", " " and ":" removed, so a time in the
	 * form yyyy-MM-dd HH:mm:ss becomes yyyyMMddHHmmss.
	 */
	private void saveToDB(UserReadResult userReadResult) {
		ContentResolver resolver = getContentResolver();
		if (userReadResult.authphone.size() > 0) {
			ContentValues[] authCvs = new ContentValues[userReadResult.authphone
					.size()];
			for (int i = 0; i < userReadResult.authphone.size(); i++) {
				UserReadResult.AuthPhone authPhone = userReadResult.authphone.get(i);
				authCvs[i] = new ContentValues();
				authCvs[i].put("isread", 0);// 默认未读
				authCvs[i].put("isauth", 0);// 默认未同意
				authCvs[i].put("imei", authPhone.imei);
				authCvs[i].put("time", authPhone.time);
				authCvs[i].put("logid", authPhone.logid);
				authCvs[i].put("phone", authPhone.phone);
				authCvs[i].put("userid", GlobalParams.userid);
				authCvs[i].put("terminalid", userReadResult.terminalid);
				String date = authPhone.time.replaceAll("-", "")
						.replaceAll(" ", "").replaceAll(":", "");
				authCvs[i].put("date", date);
			}
			resolver.bulkInsert(MyContentProvider.AUTHPHONE_URI, authCvs);
		}
		if (userReadResult.authpass.size() > 0) {
			ContentValues[] passCvs = new ContentValues[userReadResult.authpass
					.size()];
			for (int i = 0; i < userReadResult.authpass.size(); i++) {
				UserReadResult.AuthPass authPass = userReadResult.authpass.get(i);
				passCvs[i] = new ContentValues();
				passCvs[i].put("isread", 0);// 默认未读
				passCvs[i].put("ispass", authPass.ispass ? 1 : 0);
				passCvs[i].put("imei", authPass.imei);
				passCvs[i].put("time", authPass.time);
				passCvs[i].put("userid", GlobalParams.userid);
				passCvs[i].put("terminalid", userReadResult.terminalid);
				String date = authPass.time.replaceAll("-", "")
						.replaceAll(" ", "").replaceAll(":", "");
				passCvs[i].put("date", date);
			}
			resolver.bulkInsert(MyContentProvider.AUTHPASS_URI, passCvs);
		}
		if (userReadResult.ownerchange.size() > 0) {
			ContentValues[] pwdCvs = new ContentValues[userReadResult.ownerchange
					.size()];
			for (int i = 0; i < userReadResult.ownerchange.size(); i++) {
				UserReadResult.OwnerChange ownerChange = userReadResult.ownerchange.get(i);
				pwdCvs[i] = new ContentValues();
				pwdCvs[i].put("isread", 0);// 默认未读
				pwdCvs[i].put("imei", ownerChange.imei);
				pwdCvs[i].put("time", ownerChange.time);
				pwdCvs[i].put("userid", GlobalParams.userid);
				pwdCvs[i].put("terminalid", userReadResult.terminalid);
				String date = ownerChange.time.replaceAll("-", "")
						.replaceAll(" ", "").replaceAll(":", "");
				pwdCvs[i].put("date", date);
			}
			resolver.bulkInsert(MyContentProvider.OWNERCHANGE_URI, pwdCvs);

		}
		// Kick entries are either handed to the registered listener through case 8 or stored one
		// by one. The listener is checked again for each entry.
		if (userReadResult.kickuser.size() > 0) {
			for (int i = 0; i < userReadResult.kickuser.size(); i++) {
				if (mEventHandler != null) {
					UserReadResult.KickUser ku = new UserReadResult.KickUser();
					ku.terminalid = userReadResult.terminalid;
					ku.imei = userReadResult.kickuser.get(i).imei;
					Message msg = Message.obtain();
					msg.what = 8;
					msg.obj = ku;
					handler.sendMessage(msg);
				} else {
					ContentValues cvs = new ContentValues();
					cvs.put("imei", userReadResult.kickuser.get(i).imei);
					cvs.put("userid", GlobalParams.userid);
					cvs.put("terminalid", userReadResult.terminalid);
					resolver.insert(MyContentProvider.KICKUSER_URI, cvs);
				}
			}

		}

	}

	/**
	 * Writes the charging, low-battery, fence and SOS lists of one TerminalReadResult to their
	 * tables. Each row also carries the terminal's display name and the same compact date column.
	 */
	private void saveToDB(TerminalReadResult terminalReadResult) {
		ContentResolver resolver = getContentResolver();
		if (terminalReadResult.ischager.size() > 0) {
			ContentValues[] authCvs = new ContentValues[terminalReadResult.ischager
					.size()];
			for (int i = 0; i < terminalReadResult.ischager.size(); i++) {
				TerminalReadResult.IsChager ischager = terminalReadResult.ischager.get(i);
				authCvs[i] = new ContentValues();
				authCvs[i].put("isread", 0);// 默认未读
				authCvs[i].put("userterminalname",
						terminalReadResult.userterminalname);
				// Booleans are stored as 1 or 0.
				authCvs[i].put("ischager", ischager.ischager == true ? 1 : 0);
				authCvs[i].put("time", ischager.time);
				authCvs[i].put("userid", GlobalParams.userid);
				authCvs[i].put("terminalid", terminalReadResult.terminalid);
				String date = ischager.time.replaceAll("-", "")
						.replaceAll(" ", "").replaceAll(":", "");
				authCvs[i].put("date", date);
			}
			resolver.bulkInsert(MyContentProvider.ISCHAGER_URI, authCvs);
		}
		if (terminalReadResult.islowbat.size() > 0) {
			ContentValues[] islowcvs = new ContentValues[terminalReadResult.islowbat
					.size()];
			for (int i = 0; i < terminalReadResult.islowbat.size(); i++) {
				TerminalReadResult.IsLowbat islow = terminalReadResult.islowbat.get(i);
				islowcvs[i] = new ContentValues();
				islowcvs[i].put("isread", 0);// 默认未读
				islowcvs[i].put("userterminalname",
						terminalReadResult.userterminalname);
				islowcvs[i].put("islowbat", islow.islowbat == true ? 1 : 0);
				islowcvs[i].put("time", islow.time);
				islowcvs[i].put("userid", GlobalParams.userid);
				islowcvs[i].put("terminalid", terminalReadResult.terminalid);
				String date2 = islow.time.replaceAll("-", "")
						.replaceAll(" ", "").replaceAll(":", "");
				islowcvs[i].put("date", date2);
			}
			resolver.bulkInsert(MyContentProvider.ISLOWBAT_URI, islowcvs);
		}
		if (terminalReadResult.pushfencing.size() > 0) {
			ContentValues[] fencingCvs = new ContentValues[terminalReadResult.pushfencing
					.size()];
			for (int i = 0; i < terminalReadResult.pushfencing.size(); i++) {
				TerminalReadResult.PushFencing pushfencing = terminalReadResult.pushfencing.get(i);
				fencingCvs[i] = new ContentValues();
				fencingCvs[i].put("isread", 0);// 默认未读
				fencingCvs[i].put("userterminalname",
						terminalReadResult.userterminalname);
				fencingCvs[i].put("time", pushfencing.time);
				fencingCvs[i].put("origilng", pushfencing.origilng);
				fencingCvs[i].put("origilat", pushfencing.origilat);
				fencingCvs[i].put("fencingid", pushfencing.fencingid);
				fencingCvs[i].put("fencingname", pushfencing.fencingname);
				fencingCvs[i].put("notice", pushfencing.notice);
				fencingCvs[i].put("pushdesc", pushfencing.pushdesc);
				fencingCvs[i].put("userid", GlobalParams.userid);
				fencingCvs[i].put("terminalid", terminalReadResult.terminalid);
				String date3 = pushfencing.time.replaceAll("-", "")
						.replaceAll(" ", "").replaceAll(":", "");
				fencingCvs[i].put("date", date3);

			}
			resolver.bulkInsert(MyContentProvider.PUSHFENCING_URI, fencingCvs);

		}
		if (terminalReadResult.sosmsg.size() > 0) {
			ContentValues[] sosCvs = new ContentValues[terminalReadResult.sosmsg
					.size()];
			for (int i = 0; i < terminalReadResult.sosmsg.size(); i++) {
				TerminalReadResult.Sosmsg sosmsg = terminalReadResult.sosmsg.get(i);
				sosCvs[i] = new ContentValues();
				sosCvs[i].put("isread", 0);// 默认未读
				sosCvs[i].put("userterminalname",
						terminalReadResult.userterminalname);
				sosCvs[i].put("origilng", sosmsg.origilng);
				sosCvs[i].put("origilat", sosmsg.origilat);
				sosCvs[i].put("pushdesc", sosmsg.pushdesc);
				sosCvs[i].put("time", sosmsg.time);
				sosCvs[i].put("userid", GlobalParams.userid);
				sosCvs[i].put("terminalid", terminalReadResult.terminalid);
				String date3 = sosmsg.time.replaceAll("-", "").replaceAll(" ",
						"").replaceAll(":", "");
				sosCvs[i].put("date", date3);

			}
			resolver.bulkInsert(MyContentProvider.SOSMSG_URI, sosCvs);

		}
	}

	/**
	 * Downloads the APK into TEMP_PATH and keeps the last URL segment with its slash; a URL ending
	 * in /app.apk gives TEMP_PATH + "/app.apk".
	 */
	private void updateApp(String url) {
		HttpUtils http = new HttpUtils();
		final String path = ConstantValues.TEMP_PATH
				+ url.substring(url.lastIndexOf("/"));
		http.download(url, path, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				isLoading = true;
				showUpdateNotification();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Integer percent; total 2000 with current 500 gives 25.
				changeNotificationProgress((100 * current) / total);

			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				isLoading = false;
				Uri uri = Uri.fromFile(responseInfo.result);
				// 启动安装apk
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// Tapping the finished notification opens the same installer intent that is
				// started right after.
				addPendingIntent(intent);
				startActivity(intent);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isLoading = false;
				// 8899 is the fixed id that every update-notification call in this class uses.
				manager.cancel(8899);
				handler.sendEmptyMessage(3);
			}
		});
	}

	private void showUpdateNotification() {
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews view = new RemoteViews(this.getPackageName(),
				R.layout.notification_progress);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		updateAppNotification = builder.setAutoCancel(true).setContent(view)
				.setTicker(getString(R.string.downloading))
				.setSmallIcon(R.drawable.ic_launcher).build();

		manager.notify(8899, updateAppNotification);
	}

	private void changeNotificationProgress(long progress) {
		updateAppNotification.contentView.setProgressBar(
				R.id.notification_progress, 100, (int) progress, false);
		// At exactly 100 the label asks the user to tap to install; below 100 it shows the
		// percent.
		if (progress == 100) {
			updateAppNotification.contentView.setTextViewText(
					R.id.notification_tv, getString(R.string.click_to_setup));

		} else {
			updateAppNotification.contentView.setTextViewText(
					R.id.notification_tv, getString(R.string.downloading_progress)
							+ progress + "%");
		}

		manager.notify(8899, updateAppNotification);
	}

	private void addPendingIntent(Intent intent) {
		// Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any earlier pending
		// intent that used the same code.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateAppNotification.contentIntent = pendingIntent;
		manager.notify(8899, updateAppNotification);
	}

}
