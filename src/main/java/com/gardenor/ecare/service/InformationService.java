/*
 * Started service that polls a server once a minute for device events and turns them into custody
 * log entries. A Timer thread posts message 1 to TimerHandler, which builds a heart request and
 * hands it, together with Informationhandler, to TcpAsyncTaskInformation. Informationhandler
 * treats code 2 as JSON text to parse and code 1 as a plain broadcast. Parsing rebuilds the log
 * lists, saves custody entries to the database and marks devices in the static
 * DEVICE_HAVE_NEW_MESSAGE map. It then sends HAVE_NEW_INFOMATION_ACTION.
 */
package com.gardenor.ecare.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.gardenor.ecare.database.DBManager;
import com.gardenor.ecare.entity.CustodyLog;
import com.gardenor.ecare.entity.GuardianShipLog;
import com.gardenor.ecare.entity.GuardianShipLog.GuardianShipLogResult.AuthPass;
import com.gardenor.ecare.entity.GuardianShipLog.GuardianShipLogResult.AuthPhone;
import com.gardenor.ecare.entity.GuardianShipLog.GuardianShipLogResult.PushMaps;
import com.gardenor.ecare.entity.GuardianShipLog.GuardianShipLogResult.PushMaps.PushFencing;
import com.gardenor.ecare.entity.SystemLog;
import com.gardenor.ecare.entity.Termina;
import com.gardenor.ecare.util.TcpAsyncTaskInformation;
import com.gardenor.location.extra.GlobalParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationService extends Service {
	Context context;
    /**
     * At most one polling timer is live: onStartCommand cancels the old one before making a new
     * one, and onDestroy cancels the current one.
     */
    Timer timer = null;
	/**
	 * Replaced wholesale on each parse, so it holds only the last poll's entries.
	 */
	ArrayList<CustodyLog> mCustodyLog;
	ArrayList<SystemLog> mSystemLog;
	public static String HAVE_NEW_INFOMATION_ACTION = "com.dc.kidsys.service.have_new_infomationg.action";
	public static String ALL_HAVE = "all_have";
	private static int NOTIFYCATION_ID = 0;
    private Notification notification;
    private NotificationManager notificationManager;
	private boolean mNeedSound = true;
	
	/**
	 * Static map keyed by terminal id. It is set true only for charging and low-battery events,
	 * not for fence or SOS ones, and nothing here clears it.
	 */
	public static HashMap<String,Boolean> DEVICE_HAVE_NEW_MESSAGE = new HashMap<String,Boolean>();
	/**
	 * Bound to the looper of the thread that constructs the service, so the request task is
	 * started there rather than on the Timer thread.
	 */
	Handler TimerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String json = getInformationJsonData();
				TcpAsyncTaskInformation asyncTaskInformation = new TcpAsyncTaskInformation(Informationhandler, context);
				asyncTaskInformation.execute(json);
				break;

			}

		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	 @Override
		public void onCreate() {
		 	super.onCreate();
	        context = InformationService.this;
	        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        notification = new Notification();
		}
	 /**
	  * Each start replaces the polling timer so repeated starts do not stack ticks. The first tick
	  * fires at once (delay 0), then every 60,000 ms.
	  */
	 @Override
		public int onStartCommand(Intent intent, int flags, int startId) {
		 if(timer != null){
			timer.cancel();
		 }
		 timer = new Timer();
	     timer.schedule(new TimerTask() {

				@Override
				public void run() {
					TimerHandler.sendEmptyMessage(1);
				}
			}, 0, 60 * 1000);
		return super.onStartCommand(intent, flags, startId);
	 }
	
	
	 /**
	  * Only what values 1 and 2 are acted on; any other code is ignored.
	  */
	 Handler Informationhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					updateBroadCast();
					break;
				case 2:
					String TcpResult = (String) msg.obj;
					parseData(TcpResult);
					break;
				}
			}
		};
		
		private void updateBroadCast(){
			Intent intent = new Intent(HAVE_NEW_INFOMATION_ACTION);
			sendBroadcast(intent);
		}
	 /**
	  * The system-log list is rebuilt from authpass and authphone. The custody list is rebuilt
	  * from pushmaps, which also writes to the database and calls AddNotification, all before the
	  * broadcast.
	  */
	 private void parseData(String resultJson) {
			Gson gson = new GsonBuilder().create();
			GuardianShipLog mGuardianShipLog = gson.fromJson(resultJson, GuardianShipLog.class);
			ArrayList<AuthPass> aPass = mGuardianShipLog.getResult().getAuthpass();
			ArrayList<AuthPhone> aPhone = mGuardianShipLog.getResult().getAuthphone();
			ArrayList<PushMaps> aPushMaps = mGuardianShipLog.getResult().getPushmaps();
			mCustodyLog = rebuildResultCustodyLogData(aPushMaps);
			mSystemLog = rebuildResultSystemLogData(aPass, aPhone);
			updateBroadCast();
		}
	 private ArrayList<SystemLog> rebuildResultSystemLogData(ArrayList<AuthPass> aPass, ArrayList<AuthPhone> aPhone){
		 ArrayList<SystemLog> mSystemLog = new ArrayList<SystemLog>();
		 return mSystemLog;
	 }
	 /**
	  * One PushMaps can yield several entries, each stamped with its terminal and time: charging,
	  * low battery, each fence with notice 1 (entered) or 2 (left), and SOS. E.g. a charging
	  * device that left one fence gives two entries.
	  */
	 private ArrayList<CustodyLog> rebuildResultCustodyLogData(ArrayList<PushMaps> data){
			ArrayList<CustodyLog> mCustodyLog = new ArrayList<CustodyLog>();
			for(PushMaps pm : data){//遍历pushmaps
				 	if(pm.isChager()){
						CustodyLog nLog = new CustodyLog();
						nLog.setTerminalname(pm.getUserterminalname());
						String content = pm.getUserterminalname()+"的设备正在充电";
						nLog.setContent(content);
						nLog.setTerminalid(pm.getTerminalid());
						nLog.setTime(pm.getTime());
						mCustodyLog.add(nLog);
						// Charging and low battery both mark the device and call
						// insertNewMessageInfo with 1, so a device with both flags gets two calls.
						DEVICE_HAVE_NEW_MESSAGE.put(pm.getTerminalid(), true);
						DBManager.getInstance(this).insertNewMessageInfo(pm.getTerminalid(), 1);
						
						Bundle bundle = new Bundle();
						Termina termina = new Termina();
						termina.setTerminalid(pm.getTerminalid());
						bundle.putSerializable("termina", termina);

						AddNotification(content, bundle);
					}
					if(pm.isLowbat()){
						CustodyLog nLog = new CustodyLog();
						nLog.setTerminalname(pm.getUserterminalname());
						String content = pm.getUserterminalname()+"的设备电量不足请充电";
						nLog.setContent(content);
						nLog.setTerminalid(pm.getTerminalid());
						nLog.setTime(pm.getTime());
						mCustodyLog.add(nLog);
						DEVICE_HAVE_NEW_MESSAGE.put(pm.getTerminalid(), true);
						DBManager.getInstance(this).insertNewMessageInfo(pm.getTerminalid(), 1);
						
						Bundle bundle = new Bundle();
						Termina termina = new Termina();
						termina.setTerminalid(pm.getTerminalid());
						bundle.putSerializable("termina", termina);

						AddNotification(content, bundle);
					}
					ArrayList<PushFencing> pf = pm.getPushfencing();//遍历pushfencing
					for(PushFencing pff: pf){
						// Notice values other than 1 and 2 add nothing.
						if (pff.getNotice() == 1) {
							CustodyLog nLog = new CustodyLog();
							nLog.setTerminalname(pm.getUserterminalname());
							String content = pm.getUserterminalname() + "的设备进入"+ pff.getFencingname();
							nLog.setContent(content);
							nLog.setTerminalid(pm.getTerminalid());
							nLog.setTime(pm.getTime());
							mCustodyLog.add(nLog);
							Bundle bundle = new Bundle();
							Termina termina = new Termina();
							termina.setTerminalid(pm.getTerminalid());
							bundle.putSerializable("termina", termina);

							AddNotification(content, bundle);
						}
						 
						if (pff.getNotice() == 2){
							CustodyLog nLog = new CustodyLog();
							nLog.setTerminalname(pm.getUserterminalname());
							String content = pm.getUserterminalname() + "的设备离开" + pff.getFencingname();
							nLog.setContent(content);
							nLog.setTerminalid(pm.getTerminalid());
							nLog.setTime(pm.getTime());
							mCustodyLog.add(nLog);
							Bundle bundle = new Bundle();
							Termina termina = new Termina();
							termina.setTerminalid(pm.getTerminalid());
							bundle.putSerializable("termina", termina);

							AddNotification(content, bundle);
						}
					}
					
					// Any non-null sosmsg counts, whatever its content.
					if(pm.getSosmsg() != null){//sos求救
						CustodyLog nLog = new CustodyLog();
						nLog.setTerminalname(pm.getUserterminalname());
						String content = pm.getUserterminalname() + "紧急呼叫你";
						nLog.setContent(content);
						nLog.setTerminalid(pm.getTerminalid());
						nLog.setTime(pm.getTime());
						mCustodyLog.add(nLog);
						Bundle bundle = new Bundle();
						Termina termina = new Termina();
						termina.setTerminalid(pm.getTerminalid());
						bundle.putSerializable("termina", termina);

						AddNotification(content, bundle);
					}
			}
			// Called once per poll with the whole list, even when it is empty.
			DBManager.getInstance(this).saveCustodyLogToDB(mCustodyLog);
			return mCustodyLog;
		}
	 private void AddNotification(String strnotifi, Bundle bundle) {
		}
	
	/**
	 * The request body holds userkey, userid and cmd "heart"; it returns null if JSONObject.put
	 * throws.
	 */
	private String getInformationJsonData(){
		String jsonLoginData = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userkey", GlobalParams.userkey);
			json.put("userid", GlobalParams.userid);
			json.put("cmd", "heart");
			jsonLoginData = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonLoginData;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks; without it the Timer thread would keep posting after the
		// service is destroyed.
		if(timer != null){
			timer.cancel();
		}
	}
}
