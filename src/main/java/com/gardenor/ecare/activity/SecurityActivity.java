/*
 * Shows a per-terminal message centre with two tabs, each a list built from local content-provider
 * tables and shown in one shared MessageFragment. The left list gathers charging, low-battery,
 * fence and SOS rows, the right list authorization-result, follow-request and owner-change rows,
 * each sorted newest first. Tapping a tab button or swiping horizontally calls switchFragment,
 * which marks that list read and re-renders it. A ContentObserver registered on the first onResume
 * rebuilds both lists on every change. The handler merges server owner logs into the
 * follow-request table and tracks per-item delete replies, and a bound MainService serves
 * loadMoreData.
 */
package com.gardenor.ecare.activity;

import static com.gardenor.ecare.extra.push.MyContentProvider.AUTHPASS_URI;
import static com.gardenor.ecare.extra.push.MyContentProvider.AUTHPHONE_URI;
import static com.gardenor.ecare.extra.push.MyContentProvider.ISCHAGER_URI;
import static com.gardenor.ecare.extra.push.MyContentProvider.ISLOWBAT_URI;
import static com.gardenor.ecare.extra.push.MyContentProvider.MSG_URI;
import static com.gardenor.ecare.extra.push.MyContentProvider.OWNERCHANGE_URI;
import static com.gardenor.ecare.extra.push.MyContentProvider.PUSHFENCING_URI;
import static com.gardenor.ecare.extra.push.MyContentProvider.SOSMSG_URI;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ecare.extra.net.GetOwnerLogResult;
import com.gardenor.ecare.extra.push.IMainService;
import com.gardenor.ecare.extra.push.MainService;
import com.gardenor.ecare.extra.push.MessageFragment;
import com.gardenor.ecare.extra.push.RefreshListener;
import com.gardenor.ecare.util.ParserUtils;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;
import com.gardenor.location.extra.net.TerminalConfigResult;
import com.gardenor.location.utils.ImageUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class SecurityActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Values of mode, also passed to switchFragment.
	 */
	private static final int left = 1;
	/**
	 * Second tab value; only left and right are ever assigned to mode.
	 */
	private static final int right = 2;
	/**
	 * Current tab; clearing, single deletes, the observer and the 1045 reply all act on the list
	 * this selects.
	 */
	private int mode;
	/**
	 * Device-event messages of types 4 to 7, newest first; initLeftData replaces it with a new
	 * list rather than editing it.
	 */
	private List<CustomData> leftData;
	/**
	 * Account messages of types 1 to 3, newest first, rebuilt the same way by initRightData.
	 */
	private List<CustomData> rightData;
	private View security_terminalread_btn;
	private View security_userread_btn;
	private View security_terminalread_count_rl;
	private View security_userread_count_rl;
	private TextView security_terminalread_count_tv;
	private TextView security_userread_count_tv;
	private ImageView no_message_iv;
	private TextView no_message_tv;
	/**
	 * Raw id from the launching intent, used for names, icons and GlobalParams lookups, while the
	 * provider queries filter on terminalid_push instead.
	 */
	private String terminalid;
	private TerminalConfigResult config;
	private String terminalName;
	/**
	 * Set at the end of onCreate and cleared by the first onResume, so that work runs once per
	 * instance.
	 */
	private boolean needInitData;
	private NotificationManager manager;
	private View content;
	private MessageFragment currentFragment;
	private ImageView title_bar_delete_btn;
	private WaitDialog dialog;
	/**
	 * Gesture state for dispatchTouchEvent: 4 idle (reset on ACTION_UP), 3 tracking a press, 5
	 * vertical drag seen, 2 horizontal swipe already handled.
	 */
	private float startX;
	private int pressedState = 4;
	private float startY;
	/**
	 * When non-null, its items are matched by logid alongside rightData in processOwnerLogResult.
	 */
	private List<CustomData> list;
	/**
	 * Drives the 1045 reply handling: its progress counts accepted delete replies against its max.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Id used in every provider selection; set in onCreate from the decoded suffix and left null
	 * when the suffix is neither "01" nor "02".
	 */
	private String terminalid_push;

	/**
	 * Instead of rebuilding this screen after a restore, reloads the saved user key and id into
	 * GlobalParams, marks the session logged in and hands over to MyMainActivity.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		GlobalParams.userkey = SPUtils.getString(SecurityActivity.this,
				"userkey", null);
		GlobalParams.userid = SPUtils.getString(SecurityActivity.this,
				"userid", null);
		GlobalParams.isLogin = true;
		startActivity(new Intent(this, MyMainActivity.class));
		finish();
	}

	/**
	 * Detects a horizontal swipe over the content area. Example: down at x=200 gives state 3, then
	 * a move to x=60 gives offsetX=-140, past the 120 threshold, so the left tab switches to the
	 * right. State then stays 2, so later moves in the same gesture switch nothing until ACTION_UP
	 * resets it to 4.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isTouchInContent(ev)) {
				startX = ev.getX();
				startY = ev.getY();
				// Presses starting at x of 40 or less, or outside the content, keep the previous
				// state and are never tracked.
				if (startX > 40) {
					pressedState = 3;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (pressedState == 3) {
				float currentX = ev.getX();
				float currentY = ev.getY();
				float offsetX = currentX - startX;
				float offsetY = currentY - startY;
				// The vertical test runs first, so a drag that passes 120 pixels vertically sets
				// state 5 and stops any tab switch for the rest of that gesture.
				if (offsetY > 120 || offsetY < -120) {
					pressedState = 5;
					return super.dispatchTouchEvent(ev);
				}
				if (offsetX > 120 || offsetX < -120) {
					pressedState = 2;
					// Turning the move into ACTION_CANCEL before the final super call tells child
					// views to drop the press, so the list does not also react to the swipe.
					ev.setAction(MotionEvent.ACTION_CANCEL);// 传一个取消的点击事件过去。
					onTouchHorizantal(offsetX);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			pressedState = 4;
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判断点击的位置是否是在可见范围
	 */
	private boolean isTouchInContent(MotionEvent ev) {
		Rect rect = new Rect();
		content.getGlobalVisibleRect(rect);
		return rect.contains((int) ev.getX(), (int) ev.getY());
	}

	/**
	 * Only a leftward swipe from the left tab or a rightward swipe from the right tab changes
	 * anything; any other direction is ignored. The target tab's badge is hidden first and its
	 * button disabled, the same as tapping it in onClick.
	 */
	private void onTouchHorizantal(float offsetX) {
		if (offsetX < 0 && mode == left) {// 向左移动
			security_terminalread_btn.setEnabled(true);
			security_userread_btn.setEnabled(false);
			showRightMsgCount(0);
			switchFragment(right);
		} else if (offsetX > 0 && mode == right) {
			security_terminalread_btn.setEnabled(false);
			security_userread_btn.setEnabled(true);
			showLeftMsgCount(0);
			switchFragment(left);
		}

	}

	/**
	 * Runs on the thread that created it; onDestroy sets isDestroy. Message 1043 carries the
	 * owner-log JSON and 1045 carries one delete reply per item.
	 */
	private MyHandler handler = new MyHandler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1043:

				String json = (String) msg.obj;

				if (json != null) {

					int resultCode = NetUtils.firstParse(json);

					// Only result code 0 gets a second parse into GetOwnerLogResult objects, and
					// an empty list is not processed.
					if (resultCode == 0) {

						List<GetOwnerLogResult> list = NetUtils
								.secondParse(
										new TypeToken<List<GetOwnerLogResult>>() {
										}.getType(), json);

						if (!list.isEmpty()) {
							processOwnerLogResult(list);
						}
					}

				}
				break;
			case 1045:

				String result = (String) msg.obj;
				if (result != null) {// 执行删除本地数据库操作

					int resultCode = NetUtils.firstParse(result);

					// Codes 0 and 7 both count as a finished item; any other code leaves the
					// progress unchanged.
					if (resultCode == 0 || resultCode == 7) {

						progressDialog.setProgress(progressDialog.getProgress() + 1);

						// Example with max 3: the third accepted reply brings progress to 3, so
						// pending rows are removed and the current tab empties; after the first
						// reply, progress 1 updates the message to name item 2.
						if (progressDialog.getProgress() == progressDialog
								.getMax()) {
							// This selection matches on isauth only, not on terminal or user.
							getContentResolver().delete(AUTHPHONE_URI,
									"isauth = ?", new String[] { "0" });
							progressDialog.dismiss();
							title_bar_delete_btn.setVisibility(View.GONE);
							no_message_iv.setVisibility(View.VISIBLE);
							no_message_tv.setVisibility(View.VISIBLE);
							if (mode == left) {
								leftData.clear();
								currentFragment.refresh(leftData);
							} else {
								rightData.clear();
								currentFragment.refresh(rightData);
							}
						}else{
							progressDialog.setMessage("正在删除第"+(progressDialog.getProgress()+1)+"项");
						}

						}

					
				} else {
					// A null reply means the request did not return, so only a no-connection toast
					// is shown.
					PromptManager.toast(getApplicationContext(),
							getString(R.string.app_no_connection));
				}
				break;

			}
		}

	};

	/**
	 * terminalid_push must be computed before initData, because every query filters on it. The
	 * first list render happens in onResume, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);
		terminalid = getIntent().getStringExtra("terminalid");
		// The user key is decrypted with an empty key to get the key used to decrypt the terminal
		// id.
		String deviceId = ParserUtils.decrypt(GlobalParams.userkey, "");
		
		String decode = ParserUtils.decrypt(terminalid, deviceId);
		
		// The decoded id must have at least two characters or substring throws; "01" strips the
		// suffix and re-encrypts the rest, "02" uses the id unchanged.
		String ss = decode.substring(decode.length()-2, decode.length());
		if(ss.equals("01")){
			String string = decode.substring(0, decode.length() - 2);
			terminalid_push = ParserUtils.encrypt(string, deviceId);
			System.out.println("20151105----艾德"+terminalid);
		}else if(ss.equals("02")){
			terminalid_push = terminalid;
			System.out.println("20151105----合营"+terminalid);
		}
			
		config = GlobalParams.configs.get(terminalid);
		terminalName = CommonUtils.idToName(terminalid);
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		initView();
		initData();
		needInitData = true;
		mode = left;
		currentFragment = new MessageFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.security_listview_frame, currentFragment)
				.commit();
		// Only the right badge is set, because the left tab is shown first and onResume marks it
		// read.
		showRightMsgCount(getMsgCount(rightData));
		if (leftData.size() == 0) {
			title_bar_delete_btn.setVisibility(View.GONE);
			no_message_iv.setVisibility(View.VISIBLE);
			no_message_tv.setVisibility(View.VISIBLE);
		}
		// A disabled button marks the current tab, and a disabled view also receives no clicks.
		security_terminalread_btn.setEnabled(false);
		security_userread_btn.setEnabled(true);
		Intent service = new Intent(this, MainService.class);
		// Binding is asynchronous: mService stays null until onServiceConnected runs, and
		// loadMoreData depends on it.
		bindService(service, mConn, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the connection makes onDestroy skip unbindService.
			mConn = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = (IMainService) service;
		}
	};
	private IMainService mService;

	/**
	 * Forwards the request to the bound service; callable only once onServiceConnected has set
	 * mService.
	 */
	public void loadMoreData(RefreshListener refreshListener) {
		mService.loadMoreData(refreshListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the observer registration made in the first onResume.
		getContentResolver().unregisterContentObserver(observer);
		// The bind from onCreate is released even when the service never connected.
		if (mConn != null) {
			unbindService(mConn);
		}
		handler.isDestroy = true;
	}

	/**
	 * Counts unread rows (isread 0); example: flags 0, 1, 0 give 2.
	 */
	private int getMsgCount(List<CustomData> data) {
		int count = 0;
		for (CustomData customData : data) {
			if (customData.isread == 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Both lists are replaced by new instances, so the fragment keeps showing the old ones until a
	 * refresh passes the new lists.
	 */
	private void initData() {
		initLeftData();
		initRightData();
	}

	/**
	 * 初始化左部消息列表
	 */
	private void initLeftData() {

		leftData = new ArrayList<CustomData>();

		List<CustomData> isChagerData = getIsChagerData();
		if (!isChagerData.isEmpty()) {
			leftData.addAll(isChagerData);
		}

		List<CustomData> isLowbatData = getIsLowbatData();
		if (!isLowbatData.isEmpty()) {
			leftData.addAll(isLowbatData);
		}

		List<CustomData> pushFencingData = getPushFencingData();
		if (!pushFencingData.isEmpty()) {
			leftData.addAll(pushFencingData);
		}
		List<CustomData> sosmsgData = getSosmsgData();
		if (!sosmsgData.isEmpty()) {
			leftData.addAll(sosmsgData);
		}

		leftData = sort(leftData);
	}

	/**
	 * 递减排序
	 */
	private List<CustomData> sort(List<CustomData> list) {

		List<CustomData> newList = new ArrayList<CustomData>();

		while (!list.isEmpty()) {

			CustomData max = list.get(0);

			for (int i = 1; i < list.size(); i++) {
				CustomData data = list.get(i);
				if (compareDate(data, max)) {
					max = data;
				}
			}
			newList.add(max);
			list.remove(max);
		}
		return newList;
	}

	/**
	 * Strict comparison, so an equal date never replaces the current maximum.
	 */
	private boolean compareDate(CustomData data, CustomData max) {
		if (data.date > max.date) {
			return true;
		}
		return false;
	}

	/**
	 * Appends authorization-result, follow-request and owner-change rows, then sorts them newest
	 * first.
	 */
	private void initRightData() {
		rightData = new ArrayList<CustomData>();
		List<CustomData> authPassData = getAuthPassData();
		if (!authPassData.isEmpty()) {
			rightData.addAll(authPassData);
		}
		List<CustomData> authPhoneData = getAuthPhoneData();
		if (!authPhoneData.isEmpty()) {
			rightData.addAll(authPhoneData);
		}
		List<CustomData> ownerChangeData = getOwnerChangeData();
		if (!ownerChangeData.isEmpty()) {
			rightData.addAll(ownerChangeData);
		}
		rightData = sort(rightData);
	}

	/**
	 * Builds type 1 rows; ispass 1 gives the passed text, any other value the refused text. A null
	 * cursor yields an empty list.
	 */
	private List<CustomData> getAuthPassData() {
		Cursor query = getContentResolver().query(AUTHPASS_URI,
				new String[] { "_id", "isread", "ispass", "imei", "time", "date" },
				"terminalid = ? and userid = ?", new String[] { terminalid_push,
						GlobalParams.userid }, null);
		ArrayList<CustomData> data = new ArrayList<CustomData>();
		if (query != null) {
			while (query.moveToNext()) {
				CustomData customData = new CustomData();
				customData.type = 1;
				customData._id = query.getString(0);
				customData.isread = query.getInt(1);
				customData.content = terminalName + getString(query.getInt(2) == 1
						? R.string.apply_passed : R.string.apply_refused);
				customData.imei = query.getString(3);
				customData.time = query.getString(4);
				customData.date = query.getLong(5);
				data.add(customData);
			}
			query.close();
		}
		return data;
	}

	/**
	 * Builds type 2 rows; status takes the isauth column so processOwnerLogResult can detect
	 * server changes. The _id ordering is later replaced by the date sort.
	 */
	private List<CustomData> getAuthPhoneData() {
		Cursor query = getContentResolver().query(AUTHPHONE_URI,
				new String[] { "_id", "isread", "isauth", "imei", "time",
						"logid", "phone", "date" },
				"terminalid = ? and userid = ?",
				new String[] { terminalid_push, GlobalParams.userid }, "_id desc");
		
		ArrayList<CustomData> data = new ArrayList<CustomData>();
		
		if (query != null) {

			while (query.moveToNext()) {
				CustomData customData = new CustomData();
				customData.type = 2;
				customData._id = query.getString(0);
				customData.isread = query.getInt(1);
				customData.status = query.getInt(2);
				String phone = query.getString(6);
				customData.content = phone + getString(R.string.followed)
						+ terminalName;
				customData.time = query.getString(4);
				customData.date = query.getLong(7);
				customData.logid = query.getString(5);
				customData.imei = query.getString(3);
				customData.phone = query.getString(6);
				data.add(customData);
			}
			query.close();
			return data;
		}

		return data;
	}
	
	/**
	 * Returns the intent id, not the id used for the queries.
	 */
	public String getTerminalid() {
		return terminalid;
	}

	/**
	 * Builds type 3 rows; the text uses only the terminal name, and the row supplies just id, read
	 * flag and times.
	 */
	private List<CustomData> getOwnerChangeData() {
		Cursor query = getContentResolver().query(OWNERCHANGE_URI,
				new String[] { "_id", "isread", "imei", "time", "date" },
				"terminalid = ? and userid = ?", new String[] { terminalid_push,
						GlobalParams.userid }, null);
		ArrayList<CustomData> data = new ArrayList<CustomData>();
		if (query != null) {

			while (query.moveToNext()) {
				CustomData customData = new CustomData();
				customData.type = 3;
				customData._id = query.getString(0);
				customData.isread = query.getInt(1);
				customData.content = getString(R.string.appointed_amin1)
						+ terminalName + getString(R.string.appointed_admin2);
				customData.time = query.getString(3);
				customData.date = query.getLong(4);
				data.add(customData);
			}
			query.close();
			return data;
		}
		return data;
	}

	/**
	 * Builds type 4 rows; the userterminalname and ischager columns are fetched, but the text uses
	 * terminalName.
	 */
	private List<CustomData> getIsChagerData() {
		Cursor query = getContentResolver().query(ISCHAGER_URI,
				new String[] { "_id", "isread", "userterminalname", "ischager",
						"time", "date" },
				"terminalid = ? and userid = ?", new String[] { terminalid_push,
						GlobalParams.userid }, null);
		ArrayList<CustomData> data = new ArrayList<CustomData>();
		if (query != null) {
			while (query.moveToNext()) {
				CustomData customData = new CustomData();
				customData.type = 4;
				customData._id = query.getString(0);
				customData.isread = query.getInt(1);
				customData.content = terminalName + getString(R.string.need_chager);
				customData.time = query.getString(4);
				customData.date = query.getLong(5);
				data.add(customData);
			}
			query.close();
			return data;
		}
		return data;
	}

	/**
	 * Builds type 5 rows from the low-battery table, the same way as the charging rows.
	 */
	private List<CustomData> getIsLowbatData() {
		Cursor query = getContentResolver().query(ISLOWBAT_URI,
				new String[] { "_id", "isread", "userterminalname", "islowbat",
						"time", "date" },
				"terminalid = ? and userid = ?", new String[] { terminalid_push,
						GlobalParams.userid }, null);
		ArrayList<CustomData> data = new ArrayList<CustomData>();
		if (query != null) {
			while (query.moveToNext()) {
				CustomData customData = new CustomData();
				customData.type = 5;
				customData._id = query.getString(0);
				customData.isread = query.getInt(1);
				customData.content = terminalName + getString(R.string.lowbattery);
				customData.time = query.getString(4);
				customData.date = query.getLong(5);
				data.add(customData);
			}
			query.close();
			return data;
		}
		return data;
	}

	/**
	 * Builds type 6 rows; notice 1 uses the arrived text, any other value the left text, each
	 * followed by the fence name in column 7.
	 */
	private List<CustomData> getPushFencingData() {
		Cursor query = getContentResolver()
				.query(PUSHFENCING_URI,
						new String[] { "_id", "isread", "userterminalname",
								"notice", "time", "pushdesc", "fencingid",
								"fencingname", "date", "origilng", "origilat" },
						"terminalid = ? and userid = ?",
						new String[] { terminalid_push, GlobalParams.userid },
						null);
		ArrayList<CustomData> data = new ArrayList<CustomData>();
		if (query != null) {
			while (query.moveToNext()) {
				CustomData customData = new CustomData();
				customData.type = 6;
				customData._id = query.getString(0);
				customData.isread = query.getInt(1);
				customData.fencingid = query.getString(6);
				customData.origilat = query.getInt(10);
				customData.origilng = query.getInt(9);
				customData.notice = query.getInt(3);
				if(query.getInt(3)==1){
					customData.content = terminalName + getString(R.string.arrived)
							+ query.getString(7);
				}else{
					customData.content = terminalName + getString(R.string.leaved)
							+ query.getString(7);
				}
				
				customData.time = query.getString(4);
				customData.date = query.getLong(8);
				data.add(customData);
			}
			query.close();
			return data;
		}
		return data;
	}

	/**
	 * Builds type 7 rows, keeping the coordinates, which are read as ints like the fence rows.
	 */
	private List<CustomData> getSosmsgData() {
		Cursor query = getContentResolver()
				.query(SOSMSG_URI,
						new String[] { "_id", "isread", "userterminalname",
								"origilng", "origilat", "pushdesc", "time",
								"date" },
						"terminalid = ? and userid = ?",
						new String[] { terminalid_push, GlobalParams.userid },
						null);
		ArrayList<CustomData> data = new ArrayList<CustomData>();
		if (query != null) {
			while (query.moveToNext()) {
				CustomData customData = new CustomData();
				customData.type = 7;
				customData._id = query.getString(0);
				customData.isread = query.getInt(1);
				customData.content = terminalName + getString(R.string.sos_notice_desc);
				customData.time = query.getString(6);
				customData.date = query.getLong(7);
				customData.origilat = query.getInt(4);
				customData.origilng = query.getInt(3);
				data.add(customData);
			}
			query.close();
			return data;
		}
		return data;
	}

	/**
	 * 初始化View
	 */
	private void initView() {

		initTitle();

		security_terminalread_btn = findViewById(R.id.security_terminalread_btn);
		security_terminalread_btn.setOnClickListener(this);
		security_userread_btn = findViewById(R.id.security_userread_btn);
		security_userread_btn.setOnClickListener(this);

		security_terminalread_count_rl = findViewById(R.id.security_terminalread_count_rl);
		security_userread_count_rl = findViewById(R.id.security_userread_count_rl);

		security_terminalread_count_tv = (TextView) findViewById(R.id.security_terminalread_count_tv);
		security_userread_count_tv = (TextView) findViewById(R.id.security_userread_count_tv);

		no_message_iv = (ImageView) findViewById(R.id.no_message_iv);
		no_message_tv = (TextView) findViewById(R.id.no_message_tv);

		content = findViewById(R.id.content);

		// 初始化dialog
		dialog = new WaitDialog(this, R.style.wait_dialog);
		dialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {

		// 标题栏部分
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);

		title_bar_delete_btn = (ImageView) findViewById(R.id.title_bar_right_iv);
		// The delete button starts visible; onCreate and switchFragment hide it whenever the
		// current list is empty.
		title_bar_delete_btn.setVisibility(View.VISIBLE);
		title_bar_delete_btn.setBackgroundResource(R.drawable.select_delete_log);
		title_bar_delete_btn.setOnClickListener(this);

		// 标题
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.msg_center));

		// 终端图标
		ImageView icon_iv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
		icon_iv.setVisibility(View.VISIBLE);
		Bitmap imageBitmap = ImageUtils.getImageBitmap(this,
				CommonUtils.getUserTerminalId(terminalid),
				GlobalParams.dict.get(terminalid).gender);
		icon_iv.setImageBitmap(imageBitmap);

		// 终端名称
		TextView name_tv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		name_tv.setVisibility(View.VISIBLE);
		name_tv.setText(CommonUtils.idToName(terminalid));
	}

	/**
	 * Tapping a tab button does what a swipe does; the current tab's button is disabled, so it
	 * cannot be tapped again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.security_terminalread_btn:
			security_terminalread_btn.setEnabled(false);
			security_userread_btn.setEnabled(true);
			showLeftMsgCount(0);
			switchFragment(left);
			break;
		case R.id.security_userread_btn:
			security_terminalread_btn.setEnabled(true);
			security_userread_btn.setEnabled(false);
			showRightMsgCount(0);
			switchFragment(right);
			break;
		case R.id.title_bar_left_iv:
			finish();
			break;
		case R.id.title_bar_right_iv://清空消息
			showCommitDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示清空确认dialog
	 */
	private void showCommitDialog() {
		// A new confirmation dialog is built each time; only its confirm button clears anything.
		new CancelTerminalDialog(SecurityActivity.this).show();
	}

	/**
	 * Confirmation dialog that clears the list of whichever tab is current when confirm is
	 * released.
	 */
	private class CancelTerminalDialog extends Dialog {

		public CancelTerminalDialog(Context context) {
			super(context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 去除标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.dialog_cancelterminal);
			setDialogAttributes();
			initDialogView();

		}

		/**
		 * 设置窗体大小
		 */
		public void setDialogAttributes() {
			Window dialogWindow = this.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Width comes from GlobalParams and the window background is transparent, so the
			// layout's own background shows.
			lp.width = GlobalParams.dialogWidth; // 宽度
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
		}

		public void initDialogView() {

			TextView myTerminal = (TextView) findViewById(R.id.myTerminal);
			myTerminal.setText(getString(R.string.delete));

			TextView dialog_msg_tv = (TextView) findViewById(R.id.dialog_msg_tv);
			dialog_msg_tv.setText("确定要清空所有信息吗?");
			
			findViewById(R.id.sureBtn).setOnTouchListener(
					new View.OnTouchListener() {

						@Override
						public boolean onTouch(View arg0, MotionEvent event) {
							switch (event.getAction()) {

							// Acts on release only; returning false leaves the event to the view's
							// normal handling.
							case MotionEvent.ACTION_UP:
								
								dismiss();
								if (mode == left) {
									clearLog(leftData);
								} else {
									clearLog(rightData);
								}
								

								break;

							default:
								break;
							}
							return false;
						}
					});

			findViewById(R.id.cancelBtn).setOnTouchListener(
					new View.OnTouchListener() {

						@Override
						public boolean onTouch(View arg0, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_UP:
								dismiss();
								break;

							default:
								break;
							}
							return false;
						}
					});

		}

	}

	/**
	 * 清空日志数据
	 */
	private void clearLog(List<CustomData> list) {

		if (!list.isEmpty()) {

			ArrayList<CustomData> tempList = new ArrayList<CustomData>();
			tempList.addAll(list);

			for (CustomData customData : tempList) {
				Uri uri = null;
				if (customData.type == 1) {
					uri = AUTHPASS_URI;
				} else if (customData.type == 2) {
					uri = AUTHPHONE_URI;
				} else if (customData.type == 3) {
					uri = OWNERCHANGE_URI;
				} else if (customData.type == 4) {
					uri = ISCHAGER_URI;
				} else if (customData.type == 5) {
					uri = ISLOWBAT_URI;
				} else if (customData.type == 6) {
					uri = PUSHFENCING_URI;
				} else {
					uri = SOSMSG_URI;
				}

				getContentResolver().delete(uri, "_id = ?",
						new String[] { customData._id });
			}
			
			title_bar_delete_btn.setVisibility(View.GONE);
			no_message_tv.setVisibility(View.VISIBLE);
			no_message_iv.setVisibility(View.VISIBLE);

			if (mode == left) {
				leftData.clear();
				currentFragment.refresh(leftData);
			} else {
				rightData.clear();
				currentFragment.refresh(rightData);
			}

		}

	}
	/**
	 * Removes one row by _id and drops the matching object from the current tab's list by
	 * identity; the caller handles refreshing the view.
	 */
	public void delete(Uri uri, String _id, CustomData customData) {
		getContentResolver().delete(uri, "_id = ?",
				new String[] { _id });
		
		if (mode == left) {
			leftData.remove(customData);
		} else {
			rightData.remove(customData);
		}
	}

	/**
	 * 将数据设置为已读
	 */
	private void markRead(List<CustomData> list) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("isread", 1);

		for (CustomData customData : list) {

			if (customData.isread == 0) {

				if (customData.type == 1) {
					getContentResolver().update(AUTHPASS_URI, contentValues,
							"_id = ?", new String[] { customData._id });
				} else if (customData.type == 2) {
					getContentResolver().update(AUTHPHONE_URI, contentValues,
							"_id = ?", new String[] { customData._id });
				} else if (customData.type == 3) {
					getContentResolver().update(OWNERCHANGE_URI, contentValues,
							"_id = ?", new String[] { customData._id });
				} else if (customData.type == 4) {
					getContentResolver().update(ISCHAGER_URI, contentValues,
							"_id = ?", new String[] { customData._id });
				} else if (customData.type == 5) {
					getContentResolver().update(ISLOWBAT_URI, contentValues,
							"_id = ?", new String[] { customData._id });
				} else if (customData.type == 6) {
					getContentResolver().update(PUSHFENCING_URI, contentValues,
							"_id = ?", new String[] { customData._id });
				} else if (customData.type == 7) {
					getContentResolver().update(SOSMSG_URI, contentValues,
							"_id = ?", new String[] { customData._id });
				}
			}

		}

	}

	/**
	 * 0 hides the badge, 1 to 99 show the number and 100 or more show "99+"; example: 150 shows
	 * "99+".
	 */
	private void showLeftMsgCount(int count) {
		if (count == 0) {
			security_terminalread_count_rl.setVisibility(View.GONE);
		} else {
			security_terminalread_count_rl.setVisibility(View.VISIBLE);
			if (count < 100) {
				security_terminalread_count_tv.setText("" + count);
			} else {
				security_terminalread_count_tv.setText("99+");
			}
		}
	}

	/**
	 * Same badge rule for the right tab.
	 */
	private void showRightMsgCount(int count) {
		if (count == 0) {
			security_userread_count_rl.setVisibility(View.GONE);
		} else {
			security_userread_count_rl.setVisibility(View.VISIBLE);
			if (count < 100) {
				security_userread_count_tv.setText("" + count);
			} else {
				security_userread_count_tv.setText("99+");
			}
		}
	}

	/**
	 * Built with the handler, so onChange is delivered through it. It reloads both lists,
	 * re-renders the current tab (marking it read) and updates only the other tab's badge.
	 */
	private ContentObserver observer = new ContentObserver(handler) {

		@Override
		public void onChange(boolean selfChange) {
			initData();
			if (mode == left) {
				switchFragment(left);
				showRightMsgCount(getMsgCount(rightData));
			} else {
				switchFragment(right);
				showLeftMsgCount(getMsgCount(leftData));
			}
		}
	};

	/**
	 * Reconciles server owner logs with local follow-request rows by logid. A known logid with a
	 * different status updates isauth and sets isChange; an unknown logid is inserted as a new
	 * unread row. Inserts alone do not set isChange, so this method reloads only after an update.
	 */
	private void processOwnerLogResult(List<GetOwnerLogResult> list) {
		boolean isChange = false;
		List<CustomData> loopList = new ArrayList<SecurityActivity.CustomData>();
		loopList.addAll(rightData);
		if (this.list != null) {
			loopList.addAll(this.list);
		}
		
		for (GetOwnerLogResult getOwnerLogResult : list) {

			boolean isContain = false;

			for (CustomData customData : loopList) {

				if (getOwnerLogResult.logid.equals(customData.logid)) {

					isContain = true;

					if (getOwnerLogResult.status != customData.status) {
						ContentValues contentValues = new ContentValues();
						contentValues.put("isauth", getOwnerLogResult.status);
						getContentResolver().update(AUTHPHONE_URI,
								contentValues, "logid = ?",
								new String[] { getOwnerLogResult.logid });
						isChange = true;
					}
					// Stops at the first matching logid, so at most one local row is compared per
					// server entry.
					break;
				}

			}

			if (!isContain) {

				// Removing '-', ' ' and ':' turns a "yyyy-MM-dd HH:mm:ss" time into the 14-digit
				// "yyyyMMddHHmmss" form stored as date.
				String date = getOwnerLogResult.time.replaceAll("-", "")
						.replaceAll(" ", "").replaceAll(":", "");

				ContentValues contentValues = new ContentValues();
				contentValues.put("isread", 0);
				contentValues.put("isauth", getOwnerLogResult.status);
				contentValues.put("imei", getOwnerLogResult.imei);
				contentValues.put("time", getOwnerLogResult.time);
				contentValues.put("logid", getOwnerLogResult.logid);
				contentValues.put("phone", getOwnerLogResult.phone);
				contentValues.put("userid", GlobalParams.userid);
				contentValues.put("terminalid", getOwnerLogResult.terminalid);
				contentValues.put("date", date);
				getContentResolver().insert(AUTHPHONE_URI, contentValues);
			}
		}

		if (isChange) {
			initRightData();
			if (mode == right) {
				switchFragment(right);
			}
		}

	}

	/**
	 * Applies a local follow-request decision: status 3 deletes the row, 0 is stored as isauth 2
	 * and any other status is stored as is (example: 1 stays 1). It then removes other pending
	 * (isauth 0) rows for the same imei and phone and reloads the right list.
	 */
	public void processLocalAuthPhoneData(String logid, String imei,
			String phone, int status) {
		if (status == 3) {
			getContentResolver().delete(AUTHPHONE_URI, "logid = ?",
					new String[] { logid });
		} else {
			ContentValues contentValues = new ContentValues();
			contentValues.put("isauth", status == 0 ? 2 : status);
			getContentResolver().update(AUTHPHONE_URI, contentValues,
					"logid = ?", new String[] { logid });
		}
		getContentResolver().delete(AUTHPHONE_URI,
				"isauth = ? and imei = ? and phone = ?",
				new String[] { "0", imei, phone });
		initRightData();

		if (mode == right) {
			switchFragment(right);
		}
	}

	/**
	 * Closes the wait dialog created in initView.
	 */
	public void dissmissWaitDialog() {
		dialog.dismiss();
	}

	/**
	 * The mode parameter shadows the field; setting the field first makes later mode checks see
	 * the new tab. Rows are marked read before the refresh, and the empty-state views and delete
	 * button follow the list size.
	 */
	private void switchFragment(int mode) {

		this.mode = mode;
		if (mode == left) {
			markRead(leftData);
			currentFragment.refresh(leftData);

			if (leftData.isEmpty()) {
				no_message_iv.setVisibility(View.VISIBLE);
				no_message_tv.setVisibility(View.VISIBLE);
				title_bar_delete_btn.setVisibility(View.GONE);
			} else {
				no_message_iv.setVisibility(View.INVISIBLE);
				no_message_tv.setVisibility(View.INVISIBLE);
				title_bar_delete_btn.setVisibility(View.VISIBLE);
			}
		} else {
			markRead(rightData);
			currentFragment.refresh(rightData);

			if (rightData.isEmpty()) {
				no_message_iv.setVisibility(View.VISIBLE);
				no_message_tv.setVisibility(View.VISIBLE);
				title_bar_delete_btn.setVisibility(View.GONE);
			} else {
				no_message_iv.setVisibility(View.INVISIBLE);
				no_message_tv.setVisibility(View.INVISIBLE);
				title_bar_delete_btn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * One message row from any of the seven tables; which fields are filled depends on type, and
	 * date is the sort key.
	 */
	public static class CustomData {
		/**
		 * 1 auth pass, 2 auth phone, 3 owner change, 4 charging, 5 low battery, 6 fence, 7 SOS, as
		 * clearLog and markRead map them.
		 */
		public int type;
		public String _id;
		public String content;
		/**
		 * 0 means unread, which getMsgCount and markRead test for.
		 */
		public int isread;
		/**
		 * Filled only for type 2 rows, from isauth.
		 */
		public int status;
		/**
		 * Filled only for type 2 rows; the key used to match server owner logs.
		 */
		public String logid;
		public long date;
		public String imei;
		public String phone;
		public String time;
		public String fencingid;
		/**
		 * Set only for type 6 rows; 1 means arrival at the fence.
		 */
		public int notice;
		public int origilat;
		public int origilng;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause, paired with the call in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Only the first resume marks the left list read, renders it and registers the observer;
		// later resumes depend on the observer to keep the lists current.
		if (needInitData) {
			needInitData = false;
			markRead(leftData);
			currentFragment.refresh(leftData);
			getContentResolver().registerContentObserver(MSG_URI, true,
					observer);
		}
	}

}
