/*
 * Lists the silence periods of one terminal, whose id arrives as the "terminalid" extra, and lets
 * the user add, edit, switch on or off and delete them. Every server request goes through
 * NetUtils.loadData with mHandler as the reply target, and the handler routes each reply by
 * msg.what. A successful list reply replaces silenceResults and redraws MyAdapter. Adds and edits
 * happen in SilenceSettingActivity, which is started for a result, and a result code of 99
 * triggers a reload. The wait dialog is shown before each request and dismissed when a list or
 * update reply arrives, or when a delete fails.
 */
package com.gardenor.ecare.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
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

import com.gardenor.ecare.extra.net.DeleteSilenceParams;
import com.gardenor.ecare.extra.net.QuerySilenceParams;
import com.gardenor.ecare.extra.net.QuerySilenceResult;
import com.gardenor.ecare.extra.net.UpdateSilenceParams;
import com.gardenor.ecare.extra.view.PullRefreshListView;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.utils.ImageUtils;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SilenceActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	
	private PullRefreshListView alarm_listview;
	
	/**
	 * Null until the first successful list reply; the adapter counts null as an empty list.
	 */
	private List<QuerySilenceResult> silenceResults;// 数据集合
	
	/**
	 * Set only by a pull-to-refresh, so the next list reply ends the pull animation instead of
	 * only updating the time label.
	 */
	private boolean isUserRefresh;
	
	private MyAdapter adapter = null;// 适配器
	private TextView alarm_count_tv;// 剩余可设置个数
	
	private WaitDialog waitdialog;
	
	/**
	 * Must be present in GlobalParams.dict, since initView reads the terminal's gender from there.
	 */
	private String terminalid = null;
	/**
	 * Add button, hidden once no more periods can be added.
	 */
	private ImageView title_bar_right_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmlist);
		terminalid = getIntent().getStringExtra("terminalid");
		
		waitdialog = new WaitDialog(this, R.style.wait_dialog);
		initView();
		// The dialog stays up until the first list reply arrives.
		waitdialog.show();
		initData();
	}
	
	private void initView() {

		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		
		title_bar_right_image = (ImageView)findViewById(R.id.title_bar_right_iv);
		title_bar_right_image.setImageResource(R.drawable.selector_title_add_btn);
		title_bar_right_image.setOnClickListener(this);
		
		TextView title_bar_name = (TextView)findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.silence_time));
		
		ImageView icon_iv = (ImageView)findViewById(R.id.title_bar_terminal_icon_iv);
		icon_iv.setVisibility(View.VISIBLE);
		Bitmap imageBitmap = ImageUtils.getImageBitmap(this,
				CommonUtils.getUserTerminalId(terminalid),
				GlobalParams.dict.get(terminalid).gender);
		icon_iv.setImageBitmap(imageBitmap);
		
		TextView name_tv = (TextView)findViewById(R.id.title_bar_terminal_name_tv);
		name_tv.setVisibility(View.VISIBLE);
		name_tv.setText(CommonUtils.idToName(terminalid));
		
		alarm_listview = (PullRefreshListView)findViewById(R.id.alarm_listview);
		alarm_listview.setCanRefresh(true);
		// 刷新事件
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
		adapter = new MyAdapter();
		alarm_listview.setAdapter(adapter);
		// item事件
		alarm_listview.setOnItemClickListener(this);
		alarm_listview.setOnItemLongClickListener(this);
		
		// 剩余可设置个数
		TextView list_type_tv = (TextView) findViewById(R.id.list_type_tv);
		list_type_tv.setText(getString(R.string.last_alarm_count));
		alarm_count_tv = (TextView) findViewById(R.id.alarm_count_tv);
	}
	
	private void initData() {
		// Each load is a fresh query for this terminal with the current user key. Its reply comes
		// back to mHandler, the same target that receives update and delete replies.
		NetUtils.loadData(mHandler, new QuerySilenceParams(GlobalParams.userkey,terminalid), SilenceActivity.this);
	}
	
	/**
	 * Replies are told apart only by msg.what; msg.obj carries the raw JSON string, or null.
	 */
	private MyHandler mHandler = new MyHandler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// 静音时段列表
			case 1025:
				waitdialog.dismiss();
				// The refresh label is stamped when the list reply arrives, with the time as
				// month-day followed by hours, minutes and seconds.
				String refreshTime = getString(R.string.refresh_time)+new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date());
				if (isUserRefresh) {
					isUserRefresh = false;
					alarm_listview.onRefreshComplete(refreshTime);
				} else {
					alarm_listview.setRefreshTime(refreshTime);
				}
				
				String json = (String)msg.obj;
				// A null reply or a nonzero first-level code leaves the old list and count on
				// screen.
				if (json != null) {
					int code = NetUtils.firstParse(json);
					if (code == 0) {
						silenceResults = NetUtils.secondParse(new TypeToken<List<QuerySilenceResult>>(){}.getType(), json);
						adapter.notifyDataSetChanged();
						
						// 显示还可设置的静音时段个数
						int last_alarm_count = 5 - silenceResults.size();
						if (last_alarm_count > 0) {
							title_bar_right_image.setVisibility(View.VISIBLE);
						} else {
							title_bar_right_image.setVisibility(View.INVISIBLE);
						}
						alarm_count_tv.setText(last_alarm_count+"");
					}
				}
				break;
			// This reply closes the wait dialog. An update the server did not save reloads the
			// list, so the switch and the cached isopen show the server's state again.
			case 1027:
				waitdialog.dismiss();
				String reply = (String)msg.obj;
				if (reply == null || NetUtils.firstParse(reply) != 0) {
					initData();
				}
				break;
			case 1028:
				String response = (String)msg.obj;
				if (response != null) {
					int code = NetUtils.firstParse(response);
					// On success the wait dialog is left open, and the reload started here
					// dismisses it when the list arrives.
					if (code == 0) {
						PromptManager.toast(getApplicationContext(), getString(R.string.delete_success));
						initData();
					} else {
						waitdialog.dismiss();
					}
				} else {
					// A null reply is treated as no connection.
					waitdialog.dismiss();
					PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
				}
				break;
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.title_bar_left_iv:
			finish();
			break;
		// 新增静音时段
		case R.id.title_bar_right_iv:
			// A new period is prefilled as 08:00 to 12:00 and switched on. Its week is 62, binary
			// 0111110 with bits 1 to 5 set, which getView shows as Monday to Friday.
			QuerySilenceResult querySilenceResult = new QuerySilenceResult();
			querySilenceResult.begintime = "08:00";
			querySilenceResult.endtime = "12:00";
			querySilenceResult.isopen = 1;
			querySilenceResult.week = 62;
			Intent intent = new Intent(this, SilenceSettingActivity.class);
			intent.putExtra("terminalid", terminalid);
			intent.putExtra("silenceResult", querySilenceResult);
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(this, SilenceSettingActivity.class);
		intent.putExtra("terminalid", terminalid);
		// The list's click position is one past the matching index in silenceResults, hence the
		// subtraction.
		intent.putExtra("silenceResult", silenceResults.get(position-1));
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same one-based position as for a click; the dialog keeps only the silenceid it will
		// delete.
		CancelTerminalDialog cancelTerminalDialog = new CancelTerminalDialog(
				SilenceActivity.this, silenceResults.get(position-1).silenceid);
		cancelTerminalDialog.show();
		// Returning true consumes the long press so it is not also delivered as a click.
		return true;
	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return silenceResults == null ? 0: silenceResults.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call, so each row gets its own switch listener and
			// reuses no state from another row.
			convertView = View.inflate(SilenceActivity.this, R.layout.alarmclock_list_item, null);

			ImageView alarm_checkbox_icon = (ImageView) convertView.findViewById(R.id.alarm_checkbox_icon);
			TextView alarm_textview_time = (TextView) convertView.findViewById(R.id.alarm_textview_time);
			TextView alarm_textview_type = (TextView) convertView.findViewById(R.id.alarm_textview_type);
			TextView alarm_textview_switchstate = (TextView) convertView.findViewById(R.id.alarm_textview_switchstate);
			CheckBox alarm_checkbox_switch = (CheckBox) convertView.findViewById(R.id.alarm_checkbox_switch);

			QuerySilenceResult silenceResult = silenceResults.get(position);
			// The switch is set before its listener is attached below, so drawing a row never
			// sends an update.
			alarm_checkbox_switch.setChecked(silenceResult.isopen == 1);
			alarm_textview_time.setText(silenceResult.begintime + " - "+ silenceResult.endtime);
			
			
			// week is a seven-bit mask, with bit 0 for Sunday through bit 6 for Saturday. 127 is
			// every day, 62 is Monday to Friday, 65 is Sunday plus Saturday, and 0 shows no day
			// text.
			switch (silenceResult.week) {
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
				StringBuilder builder = new StringBuilder();
				// Bits are reversed into weeknum so that index i matches bit i. For example, week
				// 10 is binary 1010, so weeknum[1] and weeknum[3] are '1' and the label reads
				// Monday、Wednesday. Slots that are never filled hold the default char and never
				// match '1'.
				String binaryString = Integer
						.toBinaryString(silenceResult.week);
				char[] weeknum = new char[7];
				for (int i = 0; i < binaryString.length(); i++) {
					weeknum[i] = binaryString.charAt(binaryString.length()-1-i);
				}
				// Each day name after the first is prefixed with the separator 、.
				if (weeknum[0] == '1') {
					if (builder.length() == 0) {
						builder.append(getString(R.string.alarm_week_sunday));
					} else {
						builder.append("、").append(getString(R.string.alarm_week_sunday));
					}
				}
				if (weeknum[1] == '1') {
					if (builder.length() == 0) {
						builder.append(getString(R.string.alarm_week_monday));
					} else {
						builder.append("、").append(getString(R.string.alarm_week_monday));
					}
				}
				if (weeknum[2] == '1') {
					if (builder.length() == 0) {
						builder.append(getString(R.string.alarm_week_tuesday));
					} else {
						builder.append("、").append(getString(R.string.alarm_week_tuesday));
					}
				}
				if (weeknum[3] == '1') {
					if (builder.length() == 0) {
						builder.append(getString(R.string.alarm_week_wednesday));
					} else {
						builder.append("、").append(getString(R.string.alarm_week_wednesday));
					}
				}
				if (weeknum[4] == '1') {
					if (builder.length() == 0) {
						builder.append(getString(R.string.alarm_week_thursday));
					} else {
						builder.append("、").append(getString(R.string.alarm_week_thursday));
					}
				}
				if (weeknum[5] == '1') {
					if (builder.length() == 0) {
						builder.append(getString(R.string.alarm_week_firday));
					} else {
						builder.append("、").append(getString(R.string.alarm_week_firday));
					}
				}
				if (weeknum[6] == '1') {
					if (builder.length() == 0) {
						builder.append(getString(R.string.alarm_week_saturday));
					} else {
						builder.append("、").append(getString(R.string.alarm_week_saturday));
					}
				}
				alarm_textview_type.setText(builder.toString());
				break;
			}
			
			// Open periods use the text1 colour and the open icon; closed ones use text2 and the
			// closed icon, the same styling the switch listener applies when toggled.
			if (silenceResult.isopen == 1) {
				alarm_textview_time.setTextColor(getResources().getColor(
						R.color.text1));
				alarm_textview_type.setTextColor(getResources().getColor(
						R.color.text1));
				alarm_checkbox_icon
						.setBackgroundResource(R.drawable.silence_open);
				alarm_textview_switchstate.setText(getString(R.string.alarm_switch_on));
				alarm_textview_switchstate.setTextColor(getResources().getColor(
						R.color.text1));
			} else {
				alarm_textview_time.setTextColor(getResources().getColor(
						R.color.text2));
				alarm_textview_type.setTextColor(getResources().getColor(
						R.color.text2));
				alarm_checkbox_icon
						.setBackgroundResource(R.drawable.silence_close);
				alarm_textview_switchstate.setText(getString(R.string.alarm_switch_off));
				alarm_textview_switchstate.setTextColor(getResources().getColor(
						R.color.text2));
			}

			alarm_checkbox_switch
					.setOnCheckedChangeListener(new onChangeListener(
							alarm_checkbox_icon, alarm_textview_time,
							alarm_textview_type, alarm_textview_switchstate,
							position));
			return convertView;
		}
		
	}
	
	/**
	 * 静音时段开关状态变化监听
	 * 
	 */
	private class onChangeListener implements CompoundButton.OnCheckedChangeListener {
		ImageView alarm_checkbox_icon;
		TextView alarm_textview_time;
		TextView alarm_textview_type;
		TextView alarm_textview_switchstate;
		int position;

		public onChangeListener(ImageView alarm_checkbox_icon,TextView alarm_textview_type,
				TextView alarm_textview_time,
				TextView alarm_textview_switchstate, int position) {
			this.alarm_checkbox_icon = alarm_checkbox_icon;
			this.alarm_textview_time = alarm_textview_time;
			this.alarm_textview_type = alarm_textview_type;
			this.alarm_textview_switchstate = alarm_textview_switchstate;
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Without a network the toggle is undone and nothing is sent. With one, the row is
			// restyled at once, before the server replies.
			if (NetUtils.checkNet(getApplicationContext())) {
				if (isChecked) {
					alarm_textview_time.setTextColor(getResources().getColor(
							R.color.text1));
					alarm_textview_type.setTextColor(getResources().getColor(
							R.color.text1));
					alarm_checkbox_icon
							.setBackgroundResource(R.drawable.silence_open);
					alarm_textview_switchstate.setText(getString(R.string.alarm_switch_on));
					alarm_textview_switchstate.setTextColor(getResources().getColor(
							R.color.text1));
				} else {
					alarm_textview_time.setTextColor(getResources().getColor(
							R.color.text2));
					alarm_textview_type.setTextColor(getResources().getColor(
							R.color.text2));
					alarm_checkbox_icon
							.setBackgroundResource(R.drawable.silence_close);
					alarm_textview_switchstate.setText(getString(R.string.alarm_switch_off));
					alarm_textview_switchstate.setTextColor(getResources().getColor(
							R.color.text2));
				}
				waitdialog.show();
				
				QuerySilenceResult silenceResult = silenceResults.get(position);
				// Writing isopen into the cached entry keeps the row right if the list redraws
				// before the next reload. An update that fails is corrected by the reload in the
				// handler.
				silenceResult.isopen = isChecked?1:0;
				NetUtils.loadData(mHandler, new UpdateSilenceParams(GlobalParams.userkey, GlobalParams.userid, terminalid, 
						silenceResult.begintime, silenceResult.endtime, silenceResult.isopen, silenceResult.week, silenceResult.silenceid), getApplicationContext());
				
			} else {
				// 无网络
				PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
				// Puts the switch back to its previous state, since no request was sent.
				buttonView.setChecked(!isChecked);
			}
		}
	}
	
	private class CancelTerminalDialog extends Dialog {

		String silenceid;
		
		public CancelTerminalDialog(Context context, String silenceid) {
			super(context);
			this.silenceid = silenceid;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The title feature has to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
			setContentView(R.layout.dialog_cancelterminal);
			setDialogAttributes();
			initDialogView();
		}

		/**
		 * 初始化对话框属性
		 */
		public void setDialogAttributes() {
			Window dialogWindow = this.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = GlobalParams.dialogWidth;
			dialogWindow.setAttributes(lp);
			// A transparent window background leaves only the layout's own drawing visible around
			// the dialog.
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		/**
		 * 初始化界面信息
		 */
		public void initDialogView() {

			TextView myTerminal = (TextView) findViewById(R.id.myTerminal);
			myTerminal.setText(getString(R.string.delete));
			TextView dialog_msg_tv = (TextView) findViewById(R.id.dialog_msg_tv);
			dialog_msg_tv.setText(getString(R.string.confirm_delete));

			findViewById(R.id.sureBtn).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					// Acting on ACTION_UP fires once per tap. Returning false leaves the event to
					// the button's normal touch handling.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						dismiss();
						// The confirm dialog closes first, and the wait dialog then covers the
						// delete until its reply.
						waitdialog.show();
						NetUtils.loadData(mHandler, 
								new DeleteSilenceParams(GlobalParams.userkey, GlobalParams.userid, terminalid, silenceid), 
								getApplicationContext());
					}
					return false;
				}
			});

			findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 设置静音时段返回
		if (requestCode == 1 && resultCode == 99) {
			waitdialog.show();
			initData();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.isDestroy = true;
		// Dismissing here keeps the wait dialog from outliving its window if a request is still
		// pending.
		waitdialog.dismiss();
	}
	
}
