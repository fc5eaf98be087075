/*
 * Shows the alarms stored for one terminal in a pull-to-refresh list and lets the user add, edit,
 * switch on or off and delete them. Each server call builds a JSON command string (queryalarm,
 * updatealarm or deletealarm) and hands it to TcpAsyncTaskAll together with a Handler, and that
 * handler reads the outcome from msg.arg1. A successful update or delete, a pull gesture and
 * result code 99 from AlarmSettingActivity all end in a new queryalarm. Its reply replaces the
 * shared alarms list, which the adapter reads directly. After onDestroy sets isDestroy, all three
 * handlers ignore replies that arrive late.
 */
package com.gardenor.ecare.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ecare.entity.Alarm;
import com.gardenor.ecare.extra.view.PullRefreshListView;
import com.gardenor.ecare.util.TcpAsyncTaskAll;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.utils.ImageUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闹钟列表界面
 * 
 */
public class AlarmListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Read by the adapter, the row listeners and the JSON builders. A queryalarm reply replaces
	 * the whole list rather than editing it in place.
	 */
	ArrayList<Alarm> alarms = new ArrayList<Alarm>();
	/**
	 * One wait dialog serves every request. It is shown before the first load, on a switch toggle
	 * and on return from settings, and is closed by getAlarmlistHandler or by a failed update.
	 */
	WaitDialog waitdialog;
	/**
	 * Taken from the launching intent. It is sent in every request and passed on to
	 * AlarmSettingActivity.
	 */
	private String terminalid;
	PullRefreshListView alarm_listview;
	AlarmListviewAdapter alarmListviewAdapter;
	ImageView title_bar_right_image;
	private TextView alarm_count_tv;// 剩余闹钟个数
	Context context;
	/**
	 * Set in onDestroy so that handlers drop replies that come back after the screen has closed.
	 */
	private boolean isDestroy;
	/**
	 * True only between a pull gesture and its reply. This lets the reply end the pull animation
	 * instead of only updating the time label.
	 */
	private boolean isUserRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmlist);
		context = this;
		waitdialog = new WaitDialog(this, R.style.wait_dialog);
		terminalid = getIntent().getStringExtra("terminalid");
		// initView must run before initData, because the reply handler uses alarm_listview, the
		// adapter and alarm_count_tv, which initView creates.
		initView();
		waitdialog.show();
		initData();
	}

	String[] weeknum = new String[7];

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	Handler getAlarmlistHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isDestroy) {
				return;
			}
			if (waitdialog.isShowing()) {
				waitdialog.dismiss();
			}
			// The refresh label is updated for every reply, whatever its code, using month-day and
			// hour:minute:second.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
			String currentTime = sdf.format(new Date());
			String refreshTime = getString(R.string.refresh_time) + currentTime;
			if (isUserRefresh) {
				isUserRefresh = false;
				alarm_listview.onRefreshComplete(refreshTime);
			} else {
				alarm_listview.setRefreshTime(refreshTime);
			}
			// Only code 0 changes the list. With any other code, alarms and the counter stay as
			// they were; only the dialog is closed and the refresh time is set.
			switch (msg.arg1) {
			case 0:
				// 正常请求数据
				alarms = (ArrayList<Alarm>) msg.obj;
				System.out.println("DEV---闹钟列表---" + alarms.toString());
				alarmListviewAdapter.notifyDataSetChanged();
				// Five is the number of alarm slots counted here. With 3 alarms the counter shows
				// 2 and the add button stays visible; with 5 it shows 0 and the button is hidden,
				// so onClick can no longer be reached to add one.
				int alarm_count = 5 - alarms.size();
				if (alarm_count > 0) {
					title_bar_right_image.setVisibility(View.VISIBLE);
				} else {
					title_bar_right_image.setVisibility(View.INVISIBLE);
				}
				alarm_count_tv.setText(alarm_count + "");
				break;
			}
		}

	};

	/**
	 * position is an index into alarms, not a ListView position. Only isopen changes: time and
	 * week are copied from the current entry, and ringid is always sent as 1. Returns null if a
	 * JSONException is caught.
	 */
	private String getUpdateAlarmJson(int position, int isopne) {
		String jsonData = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userkey", GlobalParams.userkey);
			jsonObject.put("userid", GlobalParams.userid);
			jsonObject.put("alarmid", alarms.get(position).getAlarmid());
			jsonObject.put("terminalid", terminalid);
			jsonObject.put("ringid",1);
			jsonObject.put("isopen", isopne);
			jsonObject.put("time", alarms.get(position).getTime());
			jsonObject.put("week", alarms.get(position).getWeek());
			jsonObject.put("cmd", "updatealarm");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	/**
	 * Needs only the user key and the terminal. It is used by the first load, by pull refresh, and
	 * by the reloads after an update, a delete or a return from settings.
	 */
	private String getAlarmListJson() {
		String jsonData = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userkey", GlobalParams.userkey);
			jsonObject.put("terminalid", terminalid);
			jsonObject.put("cmd", "queryalarm");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("DEV---闹钟请求数据----134---getAlarmListJson");
		return jsonData;
	}

	/**
	 * Takes the alarm id captured when the dialog was opened, not a list position.
	 */
	private String getDeleteAlarmJson(String alarmid) {
		String jsonData = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userkey", GlobalParams.userkey);
			jsonObject.put("userid", GlobalParams.userid);
			jsonObject.put("terminalid", terminalid);
			jsonObject.put("alarmid", alarmid);
			jsonObject.put("cmd", "deletealarm");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	Handler DeleteAlarmHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isDestroy) {
				return;
			}
			// Code 0 reloads the list and passes the wait dialog this time. Code 497 only reports
			// failure. Any other code shows nothing.
			switch (msg.arg1) {
			case 0:
				TcpAsyncTaskAll tcpAsyncTaskAll = new TcpAsyncTaskAll(
						waitdialog, getAlarmlistHandler, "AlarmList", context);
				tcpAsyncTaskAll.execute(getAlarmListJson());
				PromptManager.toast(getApplicationContext(),
						getString(R.string.delete_success));
				break;
			case 497:
				PromptManager.toast(getApplicationContext(),
						getString(R.string.delete_failed));
				break;
			}

		}
	};

	Handler UpdateAlarmHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isDestroy) {
				return;
			}
			switch (msg.arg1) {
			// On success the list is reloaded, and getAlarmlistHandler dismisses the wait dialog
			// shown by the checkbox listener. Any other code closes the dialog here and redraws
			// the rows from the unchanged alarms, undoing the switched row.
			case 0:
				TcpAsyncTaskAll tcpAsyncTaskAll = new TcpAsyncTaskAll(
						getAlarmlistHandler, "AlarmList", context);
				tcpAsyncTaskAll.execute(getAlarmListJson());
				PromptManager.toast(context, getString(R.string.modify_success));
				break;
			default:
				waitdialog.dismiss();
				alarmListviewAdapter.notifyDataSetChanged();
				break;
			}

		}
	};

	/**
	 * 请求闹钟列表数据
	 */

	private void initData() {
		// No dialog is passed here. Callers that want the wait dialog show it first (onCreate,
		// onActivityResult), and getAlarmlistHandler dismisses it if it is showing.
		TcpAsyncTaskAll tcpAsyncTaskAll = new TcpAsyncTaskAll(
				getAlarmlistHandler, "AlarmList", context);
		tcpAsyncTaskAll.execute(getAlarmListJson());
	}

	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		title_bar_right_image = (ImageView) findViewById(R.id.title_bar_right_iv);
		title_bar_right_image
				.setBackgroundResource(R.drawable.selector_title_add_btn);
		title_bar_right_image.setOnClickListener(this);
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.alarm));
		ImageView icon_iv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
		icon_iv.setVisibility(View.VISIBLE);
		// Looks up terminalid in GlobalParams.dict and passes that entry's gender, together with
		// the terminal id, to build the title icon.
		Bitmap bmpIcon = ImageUtils.getImageBitmap(this,
				CommonUtils.getUserTerminalId(terminalid),
				GlobalParams.dict.get(terminalid).gender);
		icon_iv.setImageBitmap(bmpIcon);
		TextView name_tv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		name_tv.setVisibility(View.VISIBLE);
		name_tv.setText(CommonUtils.idToName(terminalid));
		alarm_listview = (PullRefreshListView) findViewById(R.id.alarm_listview);
		alarm_listview.setCanRefresh(true);
		// The pull callback sets isUserRefresh before sending the request so the reply finishes
		// the header animation. Load-more does nothing.
		alarm_listview.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onRefresh() {
				isUserRefresh = true;
				initData();
			}

			@Override
			public void onLoadMore() {

			}
		});
		alarmListviewAdapter = new AlarmListviewAdapter(this);
		alarm_listview.setAdapter(alarmListviewAdapter);
		alarm_listview.setOnItemClickListener(this);
		alarm_listview.setOnItemLongClickListener(this);
		alarm_count_tv = (TextView) findViewById(R.id.alarm_count_tv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			finish();
			break;
		case R.id.title_bar_right_iv:
			Intent intent = new Intent(this, AlarmSettingActivity.class);
			// alarmType 2 opens the settings screen without an alarmid, prefilled with the current
			// time and the next day (as TimeUtils.getNextDayOfWeek gives it); onItemClick uses 1
			// and passes the existing alarm's fields.
			intent.putExtra("alarmType", 2);
			Calendar ca = Calendar.getInstance();
			int hour = ca.get(Calendar.HOUR_OF_DAY);
			int minute = ca.get(Calendar.MINUTE);
			// Calendar gives 1 for Sunday through 7 for Saturday, and each value becomes a single
			// bit of the mask that getView reads (bit 0 is Sunday, bit 6 is Saturday). For
			// example, Tuesday (3) becomes 8, which is bit 3, and Saturday (7) wraps around to 1.
			int week = ca.get(Calendar.DAY_OF_WEEK);
			// 将当前星期转换为闹钟星期的位掩码
			switch (week) {
			case 1:
				week = 2;
				break;
			case 2:
				week = 4;
				break;
			case 3:
				week = 8;
				break;
			case 4:
				week = 16;
				break;
			case 5:
				week = 32;
				break;
			case 6:
				week = 64;
				break;
			case 7:
				week = 1;
				break;
			}
			// Only the minute is zero-padded. 9:05 becomes "9:05" and 14:30 stays "14:30"; the
			// hour is never padded.
			if (minute < 10) {
				intent.putExtra("time", hour + ":0" + minute);
			} else {
				intent.putExtra("time", hour + ":" + minute);
			}
			intent.putExtra("week", week);
			intent.putExtra("terminalid", terminalid);
			// Request code 1 is the value onActivityResult checks for.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Subtracts one for the refresh header, as onItemClick does. The dialog keeps the alarm
		// id, so a reload before confirming does not change which alarm is deleted. Returning true
		// consumes the long press, so no item click follows it.
		new CancelTerminalDialog(this, alarms.get(position - 1).getAlarmid())
				.show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表首项为下拉刷新头部
		final int index = position - 1;
		Intent intent = new Intent(this, AlarmSettingActivity.class);
		intent.putExtra("alarmType", 1);
		// All fields come from the entry at the header-adjusted index, so the settings screen
		// opens with that alarm's current values.
		intent.putExtra("time", alarms.get(index).getTime());
		intent.putExtra("week", alarms.get(index).getWeek());
		intent.putExtra("terminalid", terminalid);
		intent.putExtra("isopen", alarms.get(index).getIsopen());
		intent.putExtra("ringid", alarms.get(index).getRingid());
		intent.putExtra("alarmid", alarms.get(index).getAlarmid());
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 99 on request 1 triggers a reload with the wait dialog. A cancel or any
		// other code leaves the list as it is.
		if (requestCode == 1 && resultCode == 99) {
			waitdialog.show();
			initData();
		}
	}

	/**
	 * Confirmation dialog for deleting one alarm. It uses the dialog_cancelterminal layout and
	 * replaces its title and message with delete text.
	 */
	public class CancelTerminalDialog extends Dialog {
		String alarmid;

		public CancelTerminalDialog(Context context, String alarmid) {
			super(context);
			this.alarmid = alarmid;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to come before setContentView, or Android throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_cancelterminal);
			setDialogAttributes();
			initDialogView();
		}

		public void setDialogAttributes() {
			Window dialogWindow = getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			// The width comes from GlobalParams.dialogWidth. The transparent window background
			// lets only the layout's own background show.
			lp.width = GlobalParams.dialogWidth;

			dialogWindow.setAttributes(lp);

			dialogWindow.setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
		}

		public void initDialogView() {
			TextView myTerminal = (TextView) findViewById(R.id.myTerminal);
			myTerminal.setText(getString(R.string.delete));

			TextView dialog_msg_tv = (TextView) findViewById(R.id.dialog_msg_tv);
			dialog_msg_tv.setText(getString(R.string.confirm_delete));

			findViewById(R.id.sureBtn).setOnTouchListener(
					new android.view.View.OnTouchListener() {

						@Override
						public boolean onTouch(View arg0, MotionEvent event) {
							// Acts on ACTION_UP only, so one tap sends one delete. The dialog
							// closes first, then deletealarm goes out with the captured id and its
							// reply goes to DeleteAlarmHandler. Returning false leaves the event
							// to the button's normal handling.
							if (event.getAction() == MotionEvent.ACTION_UP) {
								dismiss();
								TcpAsyncTaskAll tcpAsyncTaskAll = new TcpAsyncTaskAll(
										waitdialog, DeleteAlarmHandler,
										"resultcode", context);
								tcpAsyncTaskAll
										.execute(getDeleteAlarmJson(alarmid));
							}
							return false;
						}
					});
			findViewById(R.id.cancelBtn).setOnTouchListener(
					new android.view.View.OnTouchListener() {

						@Override
						public boolean onTouch(View arg0, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								dismiss();
							}
							return false;
						}
					});
		}
	}

	/**
	 * 闹钟列表的适配器
	 */
	public class AlarmListviewAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;

		public AlarmListviewAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The count follows alarms directly. The click handlers index alarms themselves rather
			// than going through getItem.
			return alarms.size();
		}

		public Object getItem(int item) {
			return null;
		}

		public long getItemId(int id) {
			return 0;
		}

		// 每个条目都重新加载布局
		@SuppressWarnings("deprecation")
		public View getView(int position, View view, ViewGroup parent) {
			// Because every call makes a new row and a new listener, no listener from an earlier
			// position can stay attached to a reused CheckBox.
			view = layoutInflater.inflate(R.layout.alarmclock_list_item, null);
			ImageView alarm_checkbox_icon = (ImageView) view
					.findViewById(R.id.alarm_checkbox_icon);
			TextView alarm_textview_time = (TextView) view
					.findViewById(R.id.alarm_textview_time);
			TextView alarm_textview_type = (TextView) view
					.findViewById(R.id.alarm_textview_type);
			TextView alarm_textview_switchstate = (TextView) view
					.findViewById(R.id.alarm_textview_switchstate);
			CheckBox alarm_checkbox_switch = (CheckBox) view
					.findViewById(R.id.alarm_checkbox_switch);
			// The box is checked here before the listener is attached below, so drawing a row
			// never sends an update.
			alarm_checkbox_switch.setChecked((alarms.get(position).getIsopen() == 1) ? true
					: false);
			alarm_textview_time.setText(alarms.get(position).getTime());
			// week is a 7-bit mask, with bit 0 for Sunday through bit 6 for Saturday. Fixed labels
			// are used for 0 (empty), 127 (all bits), 62 (bits 1 to 5) and 65 (bits 0 and 6).
			switch (alarms.get(position).getWeek()) {
			case 0:
				alarm_textview_type.setText("");
				break;
			case 127:
				alarm_textview_type.setText(getString(R.string.alarm_allweek));
				break;
			case 62:
				alarm_textview_type.setText(getString(R.string.alarm_workday));
				break;
			case 65:
				alarm_textview_type.setText(getString(R.string.alarm_weekend));
				break;
			default:
				StringBuilder strBuilder = new StringBuilder();
				String weekstr = Integer.toBinaryString(alarms.get(position)
						.getWeek());
				char[] weeknum = new char[7];
				for (int i = 0; i < weekstr.length(); i++) {
					// 从最后一位反转读取二进制的秀闹钟数字
					weeknum[i] = weekstr.charAt(weekstr.length() - 1 - i);
				}
				if (weeknum[0] == '1') {
					if (strBuilder.length() == 0) {
						strBuilder
								.append(getString(R.string.alarm_week_sunday));
					} else {
						strBuilder.append("、").append(
								getString(R.string.alarm_week_sunday));
					}
				}
				if (weeknum[1] == '1') {
					if (strBuilder.length() == 0) {
						strBuilder
								.append(getString(R.string.alarm_week_monday));
					} else {
						strBuilder.append("、").append(
								getString(R.string.alarm_week_monday));
					}
				}
				if (weeknum[2] == '1') {
					if (strBuilder.length() == 0) {
						strBuilder
								.append(getString(R.string.alarm_week_tuesday));
					} else {
						strBuilder.append("、").append(
								getString(R.string.alarm_week_tuesday));
					}
				}
				if (weeknum[3] == '1') {
					if (strBuilder.length() == 0) {
						strBuilder
								.append(getString(R.string.alarm_week_wednesday));
					} else {
						strBuilder.append("、").append(
								getString(R.string.alarm_week_wednesday));
					}
				}
				if (weeknum[4] == '1') {
					if (strBuilder.length() == 0) {
						strBuilder
								.append(getString(R.string.alarm_week_thursday));
					} else {
						strBuilder.append("、").append(
								getString(R.string.alarm_week_thursday));
					}
				}
				if (weeknum[5] == '1') {
					if (strBuilder.length() == 0) {
						strBuilder.append(getString(R.string.alarm_week_firday));
					} else {
						strBuilder.append("、").append(
								getString(R.string.alarm_week_firday));
					}
				}
				if (weeknum[6] == '1') {
					if (strBuilder.length() == 0) {
						strBuilder
								.append(getString(R.string.alarm_week_saturday));
					} else {
						strBuilder.append("、").append(
								getString(R.string.alarm_week_saturday));
					}
				}
				alarm_textview_type.setText(strBuilder.toString());
				break;
			}
			// Colors, icon and on/off text follow isopen, using the same styles onCheckedChanged
			// applies on a toggle.
			if (alarms.get(position).getIsopen() == 1) {
				alarm_textview_time.setTextColor(getResources().getColor(
						R.color.text1));
				alarm_textview_type.setTextColor(getResources().getColor(
						R.color.text1));
				alarm_checkbox_icon
						.setBackgroundResource(R.drawable.alerm_selcect);
				alarm_textview_switchstate
						.setText(getString(R.string.alarm_switch_on));
				alarm_textview_switchstate.setTextColor(getResources().getColor(
						R.color.text1));
			} else {
				alarm_textview_time.setTextColor(getResources().getColor(
						R.color.text2));
				alarm_textview_type.setTextColor(getResources().getColor(
						R.color.text2));
				alarm_checkbox_icon.setBackgroundResource(R.drawable.alerm);
				alarm_textview_switchstate
						.setText(getString(R.string.alarm_switch_off));
				alarm_textview_switchstate.setTextColor(getResources().getColor(
						R.color.text2));
			}
			alarm_checkbox_switch
					.setOnCheckedChangeListener(new onChangeListener(
							alarm_checkbox_icon, alarm_textview_time,
							alarm_textview_type, alarm_textview_switchstate,
							position));
			return view;
		}
	}

	/**
	 * Listener for one row's switch. It keeps that row's views so it can restyle them immediately,
	 * before the server answers, and keeps the row's position to build the update.
	 */
	private class onChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		ImageView alarm_checkbox_icon;
		TextView alarm_textview_time;
		TextView alarm_textview_type;
		TextView alarm_textview_switchstate;
		int position;

		public onChangeListener(ImageView alarm_checkbox_icon,
				TextView alarm_textview_type, TextView alarm_textview_time,
				TextView alarm_textview_switchstate, int position) {
			this.alarm_checkbox_icon = alarm_checkbox_icon;
			this.alarm_textview_time = alarm_textview_time;
			this.alarm_textview_type = alarm_textview_type;
			this.alarm_textview_switchstate = alarm_textview_switchstate;
			this.position = position;
		}

		// Called when the check state of a compound button has changed.
		@SuppressLint("ResourceAsColor")
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// With a network, the row is restyled, the wait dialog is shown and updatealarm is
			// sent with isopen 1 or 0; UpdateAlarmHandler then either reloads or redraws the old
			// state. Without a network, a toast is shown and the box is set back.
			if (NetUtils.checkNet(getApplicationContext())) {
				if (isChecked) {
					alarm_textview_time.setTextColor(getResources().getColor(
							R.color.text1));
					alarm_textview_type.setTextColor(getResources().getColor(
							R.color.text1));
					alarm_checkbox_icon
							.setBackgroundResource(R.drawable.alerm_selcect);
					alarm_textview_switchstate
							.setText(getString(R.string.alarm_switch_on));
					alarm_textview_switchstate
							.setTextColor(getResources().getColor(R.color.text1));
					// 数据上传
					waitdialog.show();
					// position is the adapter position, which is the same index into alarms that
					// getView used, with no header offset.
					String jsondata = getUpdateAlarmJson(position, 1);
					TcpAsyncTaskAll tcpAsyncTaskAll = new TcpAsyncTaskAll(
							UpdateAlarmHandler, "resultcode", context);
					tcpAsyncTaskAll.execute(jsondata);
				} else {
					alarm_textview_time.setTextColor(getResources().getColor(
							R.color.text2));
					alarm_textview_type.setTextColor(getResources().getColor(
							R.color.text2));
					alarm_checkbox_icon.setBackgroundResource(R.drawable.alerm);
					alarm_textview_switchstate.setText(getString(R.string.alarm_switch_off));
					alarm_textview_switchstate.setTextColor(getResources().getColor(R.color.text2));
					// 数据上传
					waitdialog.show();
					String jsondata = getUpdateAlarmJson(position, 0);
					TcpAsyncTaskAll tcpAsyncTaskAll = new TcpAsyncTaskAll(
							UpdateAlarmHandler, "resultcode", context);
					tcpAsyncTaskAll.execute(jsondata);
				}
			}else{
				PromptManager.toast(getApplicationContext(),
						getString(R.string.app_no_connection));
				// The row's styling was left untouched in this branch, so only the box has to be
				// set back to its previous state.
				buttonView.setChecked(!isChecked);
			}
		}
	}
}
