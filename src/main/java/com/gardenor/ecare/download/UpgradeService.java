/*
 * An Android service that downloads the app upgrade through DownloadManager and reflects each
 * download event as broadcasts, a status notification and two static flags. onCreate builds one
 * notification that opens an empty intent. onStart sets isUpgrade, makes sure the temp directory
 * exists and queues the download with this service as its callback. The callbacks update
 * notification 0 and broadcast the before, finish and cancel events. They stop the service on
 * cancel, error, finish or pause.
 */
package com.gardenor.ecare.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.gardenor.ecare.database.LibDBHelper;
import com.gardenor.icare.old.R;
import com.gardenor.location.utils.Constant;

import java.io.File;

@SuppressWarnings("deprecation")
public class UpgradeService extends Service implements IDownloadCallback{
	/**
	 * 升级广播的Action
	 */
	public static String ACTION_UPGRADE_ONDOWNING      = "com.dc.filter.upgradeOnDowning";    
	public static String ACTION_UPGRADE_ONDOWNBEFORE   = "com.dc.filter.upgradeOnDownBefore";    
	public static String ACTION_UPGRADE_ONDOWNERROR    = "com.dc.filter.upgradeOnError";    
	public static String ACTION_UPGRADE_ONDOWNEFINISH  = "com.dc.filter.upgradeOnDownFinish";   
	public static String ACTION_UPGRADE_ONCANCEL       = "com.dc.filter.upgradeOnCancel";   	

	/**
	 * These flags are static, so other code in the same process can read the upgrade state without
	 * binding.
	 */
	public static boolean isUpgrade = false;//是否正在更新
	public static boolean downloadFinish = false;//是否已下载完成
	public static String APP_NAME = "儿童卫士";	
	private LibDBHelper mDB;
	private DownloadManager mDownloadManager;
	private NotificationManager updateNotificationManagers=null;
	private Notification updateNotification=null;
	private Intent updateIntent=null;
	private PendingIntent updatePendingIntent=null;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		updateNotificationManagers=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification=new Notification();
		updateIntent=new Intent();
		// The request code 0 and flags 0 wrap an empty Intent, so tapping the notification opens
		// no specific screen.
		updatePendingIntent=PendingIntent.getActivity(this, 0, updateIntent, 0);	
		
		updateNotification.icon=R.drawable.ic_launcher;
		updateNotification.tickerText=APP_NAME + "开始更新";
		// Auto-cancel removes the notification when it is tapped, and no-clear keeps it from being
		// removed by clear-all.
		updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	    updateNotification.flags |= Notification.FLAG_NO_CLEAR;
		updateNotification.setLatestEventInfo(this,APP_NAME,"0%",updatePendingIntent);
	}
	

	@Override
	public void onDestroy() {		
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		isUpgrade = true;
		mDB = LibDBHelper.getInstance(getApplication());
		
		mDownloadManager = DownloadManager.getInstance(getApplication(), mDB);
		
		try {
			File f = new File(Constant.TMP_PATH);
			if (!f.exists()) {  
				// Any exception here is swallowed, so the task is still added afterwards.
				f.mkdirs(); 
			} 
		} catch (Exception e) {}
		
		mDownloadManager.addTask(Constant.downloadUrl, Constant.TMP_PATH, this);
	}

	@Override
	public void onCancelDown(DownloadInfo info) {
		Intent intent = new Intent(ACTION_UPGRADE_ONCANCEL);
		sendBroadcast(intent);
		stopSelf();
		isUpgrade = false;
	}

	@Override
	public void onDownBefore() {
		Intent intent = new Intent(ACTION_UPGRADE_ONDOWNBEFORE);
		sendBroadcast(intent);
	}

	@Override
	public void onDownError(long downedSize, float progress, DownloadInfo info) {
		updateNotification.setLatestEventInfo(this,APP_NAME,"下载失败",updatePendingIntent);
		updateNotificationManagers.notify(0, updateNotification);
		stopSelf();
		isUpgrade = false;
	}

	@Override
	public void onDownFinished(DownloadInfo info) {
		downloadFinish = true;
		Intent intent = new Intent(ACTION_UPGRADE_ONDOWNEFINISH);
		// Receivers get the full path of the downloaded file under "filePath".
		intent.putExtra("filePath", info.fullPathName);
		sendBroadcast(intent);
		updateNotification.setLatestEventInfo(this,APP_NAME,"下载完成",updatePendingIntent);
		updateNotificationManagers.notify(0, updateNotification);
		isUpgrade = false;
		stopSelf();
	}

	@Override
	public void onDowning(long downedSize, long totalSize, float progress, DownloadInfo info) {
		isUpgrade = true;
		// Values above 100 show as 99; for example, 120.3 becomes 99, while 99.9 becomes 99
		// because the cast truncates.
		int downloadProgress= ((int) progress) > 100 ? 99:((int) progress);
		updateNotification.setLatestEventInfo(this,"正在下载",downloadProgress+"%",updatePendingIntent);
		updateNotificationManagers.notify(0, updateNotification);
	}

	@Override
	public void onPauseDown(DownloadInfo info) {
		isUpgrade = false;
		// Pausing stops the service and clears the flag without sending a broadcast or updating
		// the notification.
		stopSelf();
	}	
}
