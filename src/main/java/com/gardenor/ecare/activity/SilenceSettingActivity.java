/*
 * Edits one silence period for a terminal, or creates one when the passed record has no silenceid,
 * using the QuerySilenceResult from the intent as working state. initView copies its begin and end
 * times into four wheels and its week bitmask into seven day checkboxes, then registers listeners.
 * From then on each day toggle adds or subtracts that day's bit in the record directly. The save
 * button checks the wheels, writes HH:mm strings back into the record and sends a save or update
 * request. The reply reaches mHandler, which on success returns result code 99 and closes the
 * screen.
 */
package com.gardenor.ecare.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ecare.extra.net.QuerySilenceResult;
import com.gardenor.ecare.extra.net.SaveSilenceParams;
import com.gardenor.ecare.extra.net.UpdateSilenceParams;
import com.gardenor.icare.old.R;
import com.gardenor.location.datepicker.NumericWheelAdapter;
import com.gardenor.location.datepicker.WheelView;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.TimeUtils;
import com.gardenor.location.utils.ImageUtils;

//对静默详情的修改或添加界面
public class SilenceSettingActivity extends BaseActivity implements View.OnClickListener , CompoundButton.OnCheckedChangeListener{

	/**
	 * Terminal id from the intent; used for the title bar and sent with the save or update
	 * request.
	 */
	private String terminalid;
	private WaitDialog waitDialog;
	private WheelView wheelView_changeHour;
	private WheelView wheelView_changeMinute;
	private WheelView wheelView_changeHour2;
	private WheelView wheelView_changeMinute2;
	private CheckBox checkbox_allweek;
	private CheckBox checkbox_monday;
	private CheckBox checkbox_tuesday;
	private CheckBox checkbox_wednesday;
	private CheckBox checkbox_thursday;
	private CheckBox checkbox_firday;
	private CheckBox checkbox_saturday;
	private CheckBox checkbox_sunday;
	/**
	 * Record shown and edited in place: begintime and endtime hold "hour:minute" strings, and week
	 * is a bitmask with bit 0 for Sunday up to bit 6 for Saturday. Its fields are read before any
	 * check, so the intent must carry this extra.
	 */
	private QuerySilenceResult silenceResult;
	private MyHandler mHandler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			// Handles the replies to both request types; the wait dialog shown in onClick is
			// closed first, whatever the reply.
			waitDialog.dismiss();
			String result = (String) msg.obj;
			if(result != null) {
				// A return of 0 means success. The switch on msg.what only picks the toast text,
				// and both paths then hand result code 99 back to the caller.
				int ret = NetUtils.firstParse(result);
				if(ret == 0) {
					switch(msg.what) {
					case 1026:		//添加静默
						PromptManager.toast(getApplicationContext(), getString(R.string.add_success));
						break;
					case 1027:	//修改静默
						PromptManager.toast(getApplicationContext(), getString(R.string.modify_success));
						break;
					default:
						break;
					}
					setResult(99);
					finish();
				}
			} else {
				// A null body is taken as no connection; the screen stays open, so the user can
				// press save again.
				PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_silence_setting);
		Intent intent = getIntent();
		terminalid = intent.getStringExtra("terminalid");
		silenceResult = intent.getParcelableExtra("silenceResult");
		waitDialog = new WaitDialog(this, R.style.wait_dialog);
		initView();
	}

	private void initView() {
		// 返回
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.set_silence));

		// 设置头像
		ImageView icon_iv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
		icon_iv.setVisibility(View.VISIBLE);
		Bitmap imageBitmap = ImageUtils.getImageBitmap(this, CommonUtils.getUserTerminalId(terminalid), GlobalParams.dict.get(terminalid).gender);
		icon_iv.setImageBitmap(imageBitmap);

		TextView name_tv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		name_tv.setVisibility(View.VISIBLE);
		name_tv.setText(CommonUtils.idToName(terminalid));

		//开始时间滚轮
		int textSize = DensityUtil.adjustFontSize();
		// Times are split on ':' and each part is parsed as an int, so "07:30" gives hour 7 and
		// minute 30. A part that is not a number throws NumberFormatException.
		String[] timeArray1 = silenceResult.begintime.split(":");
		wheelView_changeHour = (WheelView) findViewById(R.id.wheelView_changeHour);
		wheelView_changeMinute = (WheelView) findViewById(R.id.wheelView_changeMinute);

		// The adapter starts at 0, so a wheel's item index equals the hour it shows. This lets
		// setCurrentItem take the parsed hour directly, and lets onClick read getCurrentItem as
		// the hour.
		NumericWheelAdapter adapter = new NumericWheelAdapter(0,23);
		wheelView_changeHour.setAdapter(adapter );
		wheelView_changeHour.setCyclic(true);
		wheelView_changeHour.setCurrentItem(Integer.parseInt(timeArray1[0]));
		wheelView_changeHour.setLabel(getString(R.string.hour));
		wheelView_changeHour.setTextSizeAndItemCount(textSize, 3);

		NumericWheelAdapter adapter2 = new NumericWheelAdapter(0,59);
		wheelView_changeMinute.setAdapter(adapter2);
		wheelView_changeMinute.setCyclic(true);
		wheelView_changeMinute.setLabel(getString(R.string.minute));
		wheelView_changeMinute.setCurrentItem(Integer.parseInt(timeArray1[1]));
		wheelView_changeMinute.setTextSizeAndItemCount(textSize, 3);

		//结束时间滚轮
		String[] timeArray2 = silenceResult.endtime.split(":");
		wheelView_changeHour2 = (WheelView) findViewById(R.id.wheelView_changeHour2);
		wheelView_changeMinute2 = (WheelView) findViewById(R.id.wheelView_changeMinute2);

		NumericWheelAdapter adapter3 = new NumericWheelAdapter(0,23);
		wheelView_changeHour2.setAdapter(adapter3);
		wheelView_changeHour2.setCyclic(true);
		wheelView_changeHour2.setCurrentItem(Integer.parseInt(timeArray2[0]));
		wheelView_changeHour2.setLabel(getString(R.string.hour));
		wheelView_changeHour2.setTextSizeAndItemCount(textSize, 3);

		NumericWheelAdapter adapter4 = new NumericWheelAdapter(0,59);
		wheelView_changeMinute2.setAdapter(adapter4 );
		wheelView_changeMinute2.setCyclic(true);
		wheelView_changeMinute2.setLabel(getString(R.string.minute));
		wheelView_changeMinute2.setCurrentItem(Integer.parseInt(timeArray2[1]));
		wheelView_changeMinute2.setTextSizeAndItemCount(textSize, 3);

		//对checkbox的处理
		checkbox_allweek = (CheckBox) findViewById(R.id.checkbox_allweek);
		checkbox_monday = (CheckBox) findViewById(R.id.checkbox_monday);
		checkbox_tuesday = (CheckBox) findViewById(R.id.checkbox_tuesday);
		checkbox_wednesday = (CheckBox) findViewById(R.id.checkbox_wednesday);
		checkbox_thursday = (CheckBox) findViewById(R.id.checkbox_thursday);
		checkbox_firday = (CheckBox) findViewById(R.id.checkbox_firday);
		checkbox_saturday = (CheckBox) findViewById(R.id.checkbox_saturday);
		checkbox_sunday = (CheckBox) findViewById(R.id.checkbox_sunday);

		// The all-week box is checked only when all seven bits are set: 1+2+4+8+16+32+64 = 127.
		if(silenceResult.week == 127){
			checkbox_allweek.setChecked(true);
		}

		String week = Integer.toBinaryString(silenceResult.week);		//将星期数转为binary string
		char [] weeknum = new char[7];
		for(int i=0;i<week.length();i++){						//低位在前，第0位为周日
			weeknum[i] = week.charAt(week.length()-1-i);
		}
		if(weeknum[0] == '1'){
			checkbox_sunday.setChecked(true);
		}
		if(weeknum[1] == '1'){
			checkbox_monday.setChecked(true);
		}
		if(weeknum[2] == '1'){
			checkbox_tuesday.setChecked(true);
		}
		if(weeknum[3] == '1'){
			checkbox_wednesday.setChecked(true);
		}
		if(weeknum[4] == '1'){

			checkbox_thursday.setChecked(true);
		}
		if(weeknum[5] == '1'){

			checkbox_firday.setChecked(true);
		}
		if(weeknum[6] == '1'){

			checkbox_saturday.setChecked(true);
		}
		// Listeners are attached only after the boxes show the stored mask. Attached earlier, the
		// setChecked calls above would add each set bit a second time.
		checkbox_allweek.setOnCheckedChangeListener(this);
		checkbox_monday.setOnCheckedChangeListener(this);
		checkbox_tuesday.setOnCheckedChangeListener(this);
		checkbox_wednesday.setOnCheckedChangeListener(this);
		checkbox_thursday.setOnCheckedChangeListener(this);
		checkbox_firday.setOnCheckedChangeListener(this);
		checkbox_saturday.setOnCheckedChangeListener(this);
		checkbox_sunday.setOnCheckedChangeListener(this);


		findViewById(R.id.save_btn).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			finish();
			break;
		case R.id.save_btn:					//只有这个按钮需要添加or覆盖silenceResult中属性设置
			// getCurrentItem gives an index, which equals the hour or minute because every adapter
			// starts at 0.
			int beginHour = wheelView_changeHour.getCurrentItem();
			int beginMinute = wheelView_changeMinute.getCurrentItem();
			int endHour = wheelView_changeHour2.getCurrentItem();
			int endMinute = wheelView_changeMinute2.getCurrentItem();
			// Only same-day ranges are accepted. 22:00 to 07:00 is rejected here, and 08:30 to
			// 08:30 is rejected by the minute check below, because the end must be strictly later.
			if(beginHour>endHour){						//1.  保证结束时间要在开始时间之后
				PromptManager.toast(getApplicationContext(), getString(R.string.endtime_later_than_starttime));
				break;
			}
			if(beginHour==endHour) {
				if(beginMinute>=endMinute) {
					PromptManager.toast(getApplicationContext(), getString(R.string.endtime_later_than_starttime));
					break;
				}
			}
			// Rebuild both times as zero-padded HH:mm; for example, hour 7 and minute 5 become
			// "07:05".
			if(beginHour<10){															//给小时和分钟添加前置0
				silenceResult.begintime = "0"+beginHour;
			} else {
				silenceResult.begintime = ""+beginHour;
			}
			if(beginMinute<10){
				silenceResult.begintime += ":0"+beginMinute;
			} else {
				silenceResult.begintime += ":"+beginMinute;
			}

			if(endHour<10){
				silenceResult.endtime = "0"+endHour;
			} else {
				silenceResult.endtime = ""+endHour;
			}
			if(endMinute<10){
				silenceResult.endtime += ":0"+endMinute;
			}else {
				silenceResult.endtime += ":"+endMinute;
			}

			// week为0时，改为下一天的星期值
			if(0 == silenceResult.week) {
				int nextDayOfWeek = TimeUtils.getNextDayOfWeek();
				silenceResult.week = nextDayOfWeek;
			}

			waitDialog.show();
			if(silenceResult.silenceid == null) {			//silenceid==null表示此静默为新建而非修改
				// Both requests post their reply to mHandler. Only UpdateSilenceParams carries
				// silenceid, which names the record to overwrite.
				NetUtils.loadData(mHandler, new SaveSilenceParams(
						GlobalParams.userkey, GlobalParams.userid, terminalid,
						silenceResult.begintime, silenceResult.endtime,
						silenceResult.isopen, silenceResult.week), this);
			} else {									//本次为修改静默
				NetUtils.loadData(mHandler, new UpdateSilenceParams(
						GlobalParams.userkey, GlobalParams.userid,terminalid,
						silenceResult.begintime, silenceResult.endtime,
						silenceResult.isopen, silenceResult.week, silenceResult.silenceid), this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// CompoundButton fires this listener only when a box's state changes. So checking all-week
		// reaches the day cases below only for days not yet checked, and each of those adds its
		// own bit. Starting from week 5, Monday and Wednesday through Saturday add 2+8+16+32+64,
		// giving 127.
		case R.id.checkbox_allweek:				//全选，所有天都选中或取消
			checkbox_monday.setChecked(isChecked);
			checkbox_tuesday.setChecked(isChecked);
			checkbox_wednesday.setChecked(isChecked);
			checkbox_thursday.setChecked(isChecked);
			checkbox_firday.setChecked(isChecked);
			checkbox_saturday.setChecked(isChecked);
			checkbox_sunday.setChecked(isChecked);
			break;
		// Each day case adds its bit when checked and subtracts it when cleared, so week stays
		// equal to the sum of the checked days' bits: Sunday is 1, doubling up to Saturday at 64.
		case R.id.checkbox_sunday:
			if(isChecked == false){
				silenceResult.week -= 1;
			} else {
				silenceResult.week += 1;
			}
			break;
		case R.id.checkbox_monday:
			if(isChecked == false){
				silenceResult.week -= 2;
			} else {
				silenceResult.week += 2;
			}
			break;
		case R.id.checkbox_tuesday:
			if(isChecked == false){
				silenceResult.week -= 4;
			} else {
				silenceResult.week += 4;
			}
			break;
		case R.id.checkbox_wednesday:
			if(isChecked == false){
				silenceResult.week -= 8;
			} else {
				silenceResult.week += 8;
			}
			break;
		case R.id.checkbox_thursday:
			if(isChecked == false){
				silenceResult.week -= 16;
			} else {
				silenceResult.week += 16;
			}
			break;
		case R.id.checkbox_firday:
			if(isChecked == false){
				silenceResult.week -= 32;
			} else {
				silenceResult.week += 32;
			}
			break;
		case R.id.checkbox_saturday:
			if(isChecked == false){
				silenceResult.week -= 64;
			} else {
				silenceResult.week += 64;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.isDestroy = true;
	}

}
