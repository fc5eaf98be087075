/*
 * Edits or adds one alarm for a terminal. The caller passes time, weekday mask, on/off state and
 * ids as Intent extras; the screen shows them on an hour wheel, a minute wheel and seven day
 * checkboxes plus an all-week box. onCheckedChanged keeps one weight field per ticked day, and
 * initData ticks boxes from the incoming mask, so the weights match it before any user input. Save
 * sums the weights into week, formats the wheels as HH:mm and sends an updatealarm or savealarm
 * JSON request through TcpAsyncTaskAll; the matching Handler reads msg.arg1 and, on 0, returns
 * result 99 and closes.
 */
package com.gardenor.ecare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ecare.util.TcpAsyncTaskAll;
import com.gardenor.icare.old.R;
import com.gardenor.location.datepicker.NumericWheelAdapter;
import com.gardenor.location.datepicker.WheelView;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.TimeUtils;
import com.gardenor.location.utils.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/* 上一个页面传进来的参数 */
	int intentAlarmType;// 闹钟类型
	/**
	 * Must be a key of GlobalParams.dict, because initView reads that entry's gender without a
	 * null check; it is also sent as terminalid in both requests.
	 */
	String terminalid;
	/**
	 * Expected as two integers joined by ':'; initView splits it and parses each half, so a null
	 * or differently shaped value throws before the screen is shown.
	 */
	String intentTime;// 时间 如18：00
	/**
	 * Read as a bitmask with bit 0 for Sunday up to bit 6 for Saturday; initData expects it within
	 * 0..127 so its binary digits fit the seven weeknum slots.
	 */
	int intentWeek;// 什么时候响 如0111110
	int intentIsopen;// 闹钟开关
	int intentRingid;// 闹铃id
	String intentalarmid; // 闹铃id

	/**
	 * Set in onDestroy; both Handlers check it so a reply that arrives after the screen is gone
	 * neither toasts nor calls finish.
	 */
	private boolean isDestroy;
	CheckBox checkbox_allweek;
	CheckBox checkbox_monday;
	CheckBox checkbox_tuesday;
	CheckBox checkbox_wednesday;
	CheckBox checkbox_thursday;
	CheckBox checkbox_firday;
	CheckBox checkbox_saturday;
	CheckBox checkbox_sunday;
	WaitDialog waitdialog;

	/* 计算响铃时间的数据* */
	int numSun;
	/**
	 * These hold the weight each ticked box adds to week, as set in onCheckedChanged: Sunday box 1
	 * (numSun), Monday 2, Tuesday 4, Wednesday 8, Thursday 16 (numThu), Friday 32 (numFir),
	 * Saturday 64 (numSat).
	 */
	int numMon;
	int numTue;
	int numWed;
	int numThu;
	int numFir;
	int numSat;

	/**
	 * Sum of the ticked day weights, computed only when save is pressed; when it comes out 0,
	 * onClick replaces it according to the mode.
	 */
	int week;
	int hours;
	int minute;

	int type = 0;
	/* 默认时间 */
	String time = "07:00";
	boolean isAllweek = true;

	Context context;
	String Savejson;
	WheelView wheelView_changeMinute;
	WheelView wheelView_changeSecond;
	/**
	 * Index 0 is Sunday through index 6 Saturday, each slot "1" or "0"; initData fills it from
	 * intentWeek's binary digits and leaves "0" in slots above the highest set bit.
	 */
	String[] weeknum = { "0", "0", "0", "0", "0", "0", "0" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmsetting);
		waitdialog = new WaitDialog(this, R.style.wait_dialog);
		// 上一个页面传进来的参数
		Intent intent = getIntent();
		intentAlarmType = intent.getIntExtra("alarmType", 0); // 1是更改闹钟 2是新增一个闹钟
		terminalid = intent.getStringExtra("terminalid");
		intentTime = intent.getStringExtra("time"); // 时间，如18:00
		intentWeek = intent.getIntExtra("week", 0);// 如0111110
		intentIsopen = intent.getIntExtra("isopen", 0); // 闹钟开关
		intentRingid = intent.getIntExtra("ringid", 1);
		intentalarmid = intent.getStringExtra("alarmid");

		// initView must run first: it registers the checkbox listeners, and initData relies on
		// those listeners firing to set the day weights.
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.save_btn).setOnClickListener(this);
		this.context = this;
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.alarm_settings));
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);

		// 设置图标和用户名显示在title上
		ImageView icon_iv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
		icon_iv.setVisibility(View.VISIBLE);
		Bitmap mBitmap = ImageUtils.getImageBitmap(this,
				CommonUtils.getUserTerminalId(terminalid),
				GlobalParams.dict.get(terminalid).gender);
		icon_iv.setImageBitmap(mBitmap);
		// 用户名
		TextView name_tv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		name_tv.setVisibility(View.VISIBLE);
		name_tv.setText(CommonUtils.idToName(terminalid));
		// 动态调整大小
		int screenWidth = DensityUtil.adjustFontSize();

		String[] timeArray = intentTime.split(":");
		wheelView_changeMinute = (WheelView) findViewById(R.id.wheelView_changeMinute);
		// The field named wheelView_changeMinute holds hours 0..23 and wheelView_changeSecond
		// holds minutes 0..59; because both ranges start at 0, the parsed number is also the item
		// index, so "18:05" selects item 18 and item 5.
		wheelView_changeMinute.setAdapter(new NumericWheelAdapter(0, 23));
		wheelView_changeMinute.setCyclic(true);
		wheelView_changeMinute.setCurrentItem(Integer.parseInt(timeArray[0]));
		wheelView_changeMinute.setLabel(getString(R.string.hour));
		wheelView_changeMinute.setTextSizeAndItemCount(screenWidth, 5); // 动态调整

		wheelView_changeSecond = (WheelView) findViewById(R.id.wheelView_changeSecond);
		wheelView_changeSecond.setAdapter(new NumericWheelAdapter(0, 59));
		wheelView_changeSecond.setCyclic(true);
		wheelView_changeSecond.setLabel(getString(R.string.minute));
		wheelView_changeSecond.setCurrentItem(Integer.parseInt(timeArray[1]));
		wheelView_changeSecond.setTextSizeAndItemCount(screenWidth, 5); // 动态调整

		checkbox_allweek = (CheckBox) findViewById(R.id.checkbox_allweek);
		checkbox_allweek.setOnCheckedChangeListener(this);
		checkbox_monday = (CheckBox) findViewById(R.id.checkbox_monday);
		checkbox_monday.setOnCheckedChangeListener(this);
		checkbox_tuesday = (CheckBox) findViewById(R.id.checkbox_tuesday);
		checkbox_tuesday.setOnCheckedChangeListener(this);
		checkbox_wednesday = (CheckBox) findViewById(R.id.checkbox_wednesday);
		checkbox_wednesday.setOnCheckedChangeListener(this);
		checkbox_thursday = (CheckBox) findViewById(R.id.checkbox_thursday);
		checkbox_thursday.setOnCheckedChangeListener(this);
		checkbox_firday = (CheckBox) findViewById(R.id.checkbox_firday);
		checkbox_firday.setOnCheckedChangeListener(this);
		checkbox_saturday = (CheckBox) findViewById(R.id.checkbox_saturday);
		checkbox_saturday.setOnCheckedChangeListener(this);
		checkbox_sunday = (CheckBox) findViewById(R.id.checkbox_sunday);
		checkbox_sunday.setOnCheckedChangeListener(this);

	}

	/**
	 * 更新闹钟回调
	 */
	Handler UpdateAlarmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isDestroy) {
				// Only result 0 is acted on; any other code leaves the screen open and shows
				// nothing.
				switch (msg.arg1) {
				case 0:
					PromptManager.toast(context,
							getString(R.string.modify_success));
					setResult(99); // 通知调用方刷新数据
					finish();
					break;
				}
			}
		};
	};

	/**
	 * 添加闹钟回调
	 */
	Handler SaveAlarmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isDestroy) {
				switch (msg.arg1) {
				case 0:
					PromptManager.toast(context,
							getString(R.string.add_success));
					setResult(99); // 通知调用方刷新数据
					finish();
					break;
				// 497 only shows the no-connection toast and keeps the screen open; codes other
				// than 0 and 497 are ignored.
				case 497: // 无网络连接
					PromptManager.toast(getApplicationContext(),
							getString(R.string.app_no_connection));
					break;
				}

			}
		};
	};

	private void initData() {
		// Ticking the all-week box fires onCheckedChanged, which ticks all seven days; the per-day
		// loop below then sets the same states again.
		if (intentWeek == 127) { // 表示多选框全选
			checkbox_allweek.setChecked(true);
		}
		// intentWeek的二进制位，1表示提醒日，0表示无提醒，最低位为周日
		String binaryWeek = Integer.toBinaryString(intentWeek);

		int i;
		// Writes the digits right to left, so the lowest bit lands in weeknum[0]. Example: 62
		// gives "111110"; i=0 puts '1' in weeknum[5] and i=5 puts '0' in weeknum[0], so Monday to
		// Friday end up ticked and Sunday and Saturday do not.
		for (i = 0; i < binaryWeek.length(); i++) {
			weeknum[binaryWeek.length() - (i + 1)] = String.valueOf(binaryWeek.charAt(i));
		}
		// setChecked(true) on an unticked box fires onCheckedChanged and so sets that day's
		// weight; setChecked(false) on a box already unticked changes nothing, so its weight stays
		// 0.
		for (i = 0; i < weeknum.length; i++) {
			switch (i) {
			case 0: {
				if (weeknum[0].equals("1")) {
					checkbox_sunday.setChecked(true);
				} else {
					checkbox_sunday.setChecked(false);
				}
				break;
			}
			case 1: {
				if (weeknum[1].equals("1")) {
					checkbox_monday.setChecked(true);
				} else {
					checkbox_monday.setChecked(false);
				}
				break;
			}
			case 2: {
				if (weeknum[2].equals("1")) {
					checkbox_tuesday.setChecked(true);
				} else {
					checkbox_tuesday.setChecked(false);
				}
				break;
			}
			case 3: {
				if (weeknum[3].equals("1")) {
					checkbox_wednesday.setChecked(true);
				} else {
					checkbox_wednesday.setChecked(false);
				}
				break;
			}
			case 4: {
				if (weeknum[4].equals("1")) {
					checkbox_thursday.setChecked(true);
				} else {
					checkbox_thursday.setChecked(false);
				}
				break;
			}
			case 5: {
				if (weeknum[5].equals("1")) {
					checkbox_firday.setChecked(true);
				} else {
					checkbox_firday.setChecked(false);
				}
				break;
			}
			case 6: {
				if (weeknum[6].equals("1")) {
					checkbox_saturday.setChecked(true);
				} else {
					checkbox_saturday.setChecked(false);
				}
				break;
			}

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			// Example: Monday, Wednesday and Friday ticked give 2 + 8 + 32 = 42; all seven give
			// 127.
			week = numSun + numMon + numTue + numWed + numThu + numFir + numSat;

			hours = wheelView_changeMinute.getCurrentItem();
			minute = wheelView_changeSecond.getCurrentItem();
			String strhours, strminute;
			// Pads single digits so the request always carries two-digit fields, e.g. hours 7 and
			// minute 5 become "07:05".
			if (hours < 10) {
				strhours = "0" + hours;
			} else
				strhours = "" + hours;
			if (minute < 10) {
				strminute = "0" + minute;
			} else
				strminute = "" + minute;

			time = strhours + ":" + strminute;

			// Only alarmType 1 and 2 send anything; any other value makes save do nothing.
			if (intentAlarmType == 1) {// 修改
				// With no day ticked, an update sends whatever TimeUtils.getNextDayOfWeek returns
				// as the week value.
				if (week == 0) {
					week = TimeUtils.getNextDayOfWeek();
				}
				String updateJson = getUpdateAlarmJson();
				// The Handler passed here is the one that reads the outcome from msg.arg1, and the
				// wait dialog goes to the same task.
				TcpAsyncTaskAll tcpAsyncTaskAll = new TcpAsyncTaskAll(
						waitdialog, UpdateAlarmHandler, "resultcode", context);
				tcpAsyncTaskAll.execute(updateJson);
			} else if (intentAlarmType == 2) { // 添加闹钟
				// With no day ticked, an add falls back to the mask the caller passed in.
				if (week == 0) {
					week = intentWeek;
				}
				Savejson = getSavaAlarmJson();
				TcpAsyncTaskAll tcpAsyncTaskAll = new TcpAsyncTaskAll(
						waitdialog, SaveAlarmHandler, "resultcode", context);
				tcpAsyncTaskAll.execute(Savejson);
			}

			break;
		case R.id.title_bar_left_iv:// 点击回退按钮
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any Handler message processed after this point is ignored.
		isDestroy = true;
	}

	/**
	 * 修改闹钟请求参数 intentAlarmType=1
	 */
	private String getUpdateAlarmJson() {
		JSONObject jsonObject;
		String jsonData = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("userkey", GlobalParams.userkey);
			jsonObject.put("userid", GlobalParams.userid);
			jsonObject.put("alarmid", intentalarmid);
			jsonObject.put("terminalid", terminalid);
			jsonObject.put("ringid", 1); // 目前只支持1
			// isopen keeps the caller's value, while ringid is fixed at 1 and intentRingid is not
			// sent.
			jsonObject.put("isopen", intentIsopen);
			jsonObject.put("time", time); // 界面上显示的时间
			jsonObject.put("week", week);
			jsonObject.put("cmd", "updatealarm");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put throws JSONException, jsonData stays null and that null is what onClick hands
		// to the task.
		return jsonData;
	}

	/**
	 * * 添加闹钟的参数 intentAlarmType=2 userid、 userkey、 week、 terminalid、 ringid、 isopen、 time
	 */
	private String getSavaAlarmJson() {
		JSONObject jsonObject;
		String jsonData = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("userkey", GlobalParams.userkey);
			jsonObject.put("userid", GlobalParams.userid);
			jsonObject.put("week", week);
			jsonObject.put("terminalid", terminalid);
			jsonObject.put("ringid", 1); // 目前只支持1
			// A new alarm is always sent switched on, whatever isopen the caller passed.
			jsonObject.put("isopen", 1);
			jsonObject.put("time", time); // 界面上显示的时间
			jsonObject.put("cmd", "savealarm");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.checkbox_allweek:
			// Each setChecked here that changes a box fires this method again for that day, so
			// ticking all-week sets all seven weights (sum 127) and unticking it zeroes them.
			if (isChecked) {
				checkbox_monday.setChecked(true);
				checkbox_tuesday.setChecked(true);
				checkbox_wednesday.setChecked(true);
				checkbox_thursday.setChecked(true);
				checkbox_firday.setChecked(true);
				checkbox_saturday.setChecked(true);
				checkbox_sunday.setChecked(true);
				checkbox_allweek
						.setTextColor(getResources().getColor(R.color.app_blue));
			} else {
				checkbox_monday.setChecked(false);
				checkbox_tuesday.setChecked(false);
				checkbox_wednesday.setChecked(false);
				checkbox_thursday.setChecked(false);
				checkbox_firday.setChecked(false);
				checkbox_saturday.setChecked(false);
				checkbox_sunday.setChecked(false);
				checkbox_allweek
						.setTextColor(getResources().getColor(R.color.text2));
			}
			break;
		case R.id.checkbox_sunday:
			// Checked days turn app_blue and store their weight; unchecked ones turn text2 and
			// store 0. The weight only matters when save sums it.
			if (isChecked) {
				checkbox_sunday
						.setTextColor(getResources().getColor(R.color.app_blue));
				numSun = 1;
			} else {
				checkbox_sunday
						.setTextColor(getResources().getColor(R.color.text2));
				numSun = 0;
			}
			break;
		case R.id.checkbox_monday:
			if (isChecked) {
				checkbox_monday
						.setTextColor(getResources().getColor(R.color.app_blue));
				numMon = 2;
			} else {
				checkbox_monday
						.setTextColor(getResources().getColor(R.color.text2));
				numMon = 0;
			}
			break;
		case R.id.checkbox_tuesday:
			if (isChecked) {
				checkbox_tuesday
						.setTextColor(getResources().getColor(R.color.app_blue));
				numTue = 4;
			} else {
				checkbox_tuesday
						.setTextColor(getResources().getColor(R.color.text2));
				numTue = 0;
			}
			break;
		case R.id.checkbox_wednesday:
			if (isChecked) {
				checkbox_wednesday
						.setTextColor(getResources().getColor(R.color.app_blue));
				numWed = 8;
			} else {
				checkbox_wednesday
						.setTextColor(getResources().getColor(R.color.text2));
				numWed = 0;
			}
			break;
		case R.id.checkbox_thursday:
			if (isChecked) {
				checkbox_thursday
						.setTextColor(getResources().getColor(R.color.app_blue));
				numThu = 16;
			} else {
				checkbox_thursday
						.setTextColor(getResources().getColor(R.color.text2));
				numThu = 0;
			}
			break;
		case R.id.checkbox_firday:
			if (isChecked) {
				checkbox_firday
						.setTextColor(getResources().getColor(R.color.app_blue));
				numFir = 32;
			} else {
				checkbox_firday
						.setTextColor(getResources().getColor(R.color.text2));
				numFir = 0;
			}
			break;
		case R.id.checkbox_saturday:
			if (isChecked) {
				checkbox_saturday
						.setTextColor(getResources().getColor(R.color.app_blue));
				numSat = 64;
			} else {
				checkbox_saturday
						.setTextColor(getResources().getColor(R.color.text2));
				numSat = 0;
			}
			break;
		}

	}

}
