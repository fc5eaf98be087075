/*
 * Shows the settings screen for one watch terminal, where the user can switch an SMS confirmation
 * setting, hand ownership to another watcher, or delete the watch. onCreate takes the terminal and
 * the other watchers' phone numbers from the launching Intent, and any cached config from
 * GlobalParams.configs. Each request goes out through NetUtils.loadData, and its reply comes back
 * to mHandler under a message code. The deleteTerminal flag links the list dialog to the handler:
 * when it is set, a successful transfer (1038) is followed by a delete request (1007). The caller
 * learns the outcome through setResult, with an "operation" extra of "refresh" or "finish".
 */
package com.gardenor.ecare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ecare.extra.ContactUtils;
import com.gardenor.ecare.extra.dialog.CommitDialogCallBack;
import com.gardenor.ecare.extra.dialog.MyCommitDialog;
import com.gardenor.ecare.extra.net.ChangeTerminalOwnerParams;
import com.gardenor.ecare.extra.net.DeleteTerminalParams;
import com.gardenor.ecare.extra.net.TerminalConfigParams;
import com.gardenor.ecare.extra.net.UpdateConfirmStateParams;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;
import com.gardenor.location.extra.net.TerminalConfigResult;
import com.gardenor.location.extra.net.TerminalListResult;
import com.gardenor.location.utils.ImageUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class NewTerminalSettingActivity2 extends BaseActivity implements View.OnClickListener{
	private TerminalListResult terminal;
	private WaitDialog waitDialog;
	/**
	 * Set from the list dialog's mode; when true, a successful transfer reply goes on to delete
	 * the watch. It is cleared after every 1038 reply and whenever changeOwner cannot go ahead.
	 */
	private boolean deleteTerminal;
	/**
	 * Phone numbers from the "watcher" extra, indexed the same as the list dialog's rows; initView
	 * and onClick read its length, so it must be non-null.
	 */
	private String[] otherWatchers;
	private TerminalConfigResult terminalConfig;
	private CheckBox sms_setting_cb;
	private TextView cb_desc_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_terminal_setting2);
		//初始化数据
		terminal = getIntent().getParcelableExtra("terminal");
		// Null when no config is cached yet; initData then fetches it, and changeOwner will not
		// transfer without it, because the request needs its imei.
		terminalConfig = GlobalParams.configs.get(terminal.terminalid);
		otherWatchers = getIntent().getStringArrayExtra("watcher");
		//初始化view
		initView();
		//加载数据
		if(terminal.isowner == 1){
			initData();
		}
		
	}
	private void initData() {
		// Nothing cached, so ask the server; the reply arrives as 1005 and fills in the checkbox
		// there.
		if(terminalConfig == null){
			waitDialog.show();
			NetUtils.loadData(mHandler, new TerminalConfigParams(GlobalParams.userkey, terminal.terminalid), this);
		}else{
			// The listener is detached while the state is set in code, so that setChecked does not
			// send an update request.
			sms_setting_cb.setOnCheckedChangeListener(null);
			sms_setting_cb.setChecked(terminalConfig.confirmstate == 1 ? true : false);
			sms_setting_cb.setOnCheckedChangeListener(listener);
			if (terminalConfig.confirmstate == 1) {
				cb_desc_tv.setText(getString(R.string.permit));
			}else{
				cb_desc_tv.setText(getString(R.string.not_permit));
			}
		}
		
	}
	private void initView() {
		initTitle();
		waitDialog = new WaitDialog(this, R.style.wait_dialog);
		findViewById(R.id.delete_terminal_rl).setOnClickListener(this);
		sms_setting_cb = (CheckBox)findViewById(R.id.sms_setting_cb);
		cb_desc_tv = (TextView)findViewById(R.id.cb_desc_tv);
		if (terminal.isowner == 1) {
			// The transfer row is only usable when someone else watches the terminal; otherwise it
			// is hidden.
			if(otherWatchers.length > 0){
				findViewById(R.id.change_owner_rl).setOnClickListener(this);
			}else{
				findViewById(R.id.change_owner_rl).setVisibility(View.GONE);
			}
		}else{
			findViewById(R.id.change_owner_rl).setVisibility(View.GONE);
			findViewById(R.id.add_watch_switch_rl).setVisibility(View.GONE);
		}
	}
	
	private void initTitle() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.settings));
		//头像
		ImageView  icon_iv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
		icon_iv.setVisibility(View.VISIBLE);
		// Assumes GlobalParams.dict holds an entry for this terminal id, since its gender is read
		// directly.
		Bitmap imageBitmap = ImageUtils.getImageBitmap(this, CommonUtils.getUserTerminalId(terminal.terminalid), GlobalParams.dict.get(terminal.terminalid).gender);
		icon_iv.setImageBitmap(imageBitmap);
		//昵称
		TextView name_tv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		name_tv.setVisibility(View.VISIBLE); 
		name_tv.setText(CommonUtils.idToName(terminal.terminalid));
	}
	/**
	 * Replies come in msg.obj as the response string, or null when there was no connection; a
	 * firstParse result of 0 counts as success.
	 */
	private MyHandler mHandler = new MyHandler(){
		@Override
		public void handleMessage(Message msg) {
			String response;
			int resultCode;
			switch (msg.what) {
			//删除、转让
			case 1038:
				response = (String) msg.obj;
				if(response != null){
					resultCode = NetUtils.firstParse(response);
					if (resultCode == 0 ) {
						if(deleteTerminal){
							NetUtils.loadData(mHandler, new DeleteTerminalParams(
									GlobalParams.userkey, GlobalParams.userid, terminal.terminalid), getApplicationContext());
						}else{
							waitDialog.dismiss();
							//刷新
							Intent data = new Intent();
							data.putExtra("operation", "refresh");
							setResult(RESULT_OK, data);
							//结束
							finish();
						}
					}else{
						waitDialog.dismiss();
					}
				}else{
					PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
					waitDialog.dismiss();
				}
				// Cleared whatever the outcome, so a later plain transfer is not turned into a
				// deletion.
				deleteTerminal = false;
				break;
				//删除手表
			case 1007:
				waitDialog.dismiss();
				response = (String) msg.obj;
				if(response != null){
					resultCode = NetUtils.firstParse(response);
					if (resultCode == 0 ) {
						Intent data = new Intent();
						data.putExtra("operation", "finish");
						setResult(RESULT_OK, data);
						finish();
					}
				}else{
					PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
				}
				break;
				//短信确认设置
			case 1059:
				response = (String) msg.obj;
				if(response != null){
					resultCode = NetUtils.firstParse(response);
					if (resultCode == 0 ) {
						sms_setting_cb.setOnCheckedChangeListener(null);
						sms_setting_cb.setChecked(!(sms_setting_cb.isChecked()));
						sms_setting_cb.setOnCheckedChangeListener(listener);
						if (sms_setting_cb.isChecked()) {
							GlobalParams.configs.get(terminal.terminalid).confirmstate = 1;
							cb_desc_tv.setText(getString(R.string.permit));
						}else{
							GlobalParams.configs.get(terminal.terminalid).confirmstate = 0;
							cb_desc_tv.setText(getString(R.string.not_permit));
						}
					}
				}else{
					PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
				}
				waitDialog.dismiss();
				break;
				//终端配置
			case 1005:
				waitDialog.dismiss();
				response = (String) msg.obj;
				if(response != null){
					resultCode = NetUtils.firstParse(response);
					if (resultCode == 0 ) {
						terminalConfig = NetUtils.secondParse(TerminalConfigResult.class, response);
						GlobalParams.configs.put(terminal.terminalid, terminalConfig);
						SPUtils.saveString(getApplicationContext(), "TerminalConfigParams"+CommonUtils.getUserTerminalId(terminal.terminalid),
								new Gson().toJson(terminalConfig));
						sms_setting_cb.setOnCheckedChangeListener(null);
						sms_setting_cb.setChecked(terminalConfig.confirmstate == 1 ? true : false);
						sms_setting_cb.setOnCheckedChangeListener(listener);
						if (terminalConfig.confirmstate == 1) {
							cb_desc_tv.setText(getString(R.string.permit));
						}else{
							cb_desc_tv.setText(getString(R.string.not_permit));
						}
					}
				}else{
					PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// With other watchers, deletion first hands ownership to a chosen one and then deletes
		// (list dialog in delete mode); with none, a confirm dialog deletes straight away.
		case R.id.delete_terminal_rl:
			if(otherWatchers.length > 0){
				showListDialog(true);
			}else{
				// 无其他关注人
				showDeleteTerminalDialog();
			}
			break;
		case R.id.change_owner_rl:
			showListDialog(false);
			break;
			//左上角返回
		case R.id.title_bar_left_iv:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 显示列表对话框，同时应用于转让和删除手表（有其他关注人的情况下）
	 * @param delete 判断删除还是转让的标志
	 */
	private void showListDialog(boolean delete) {
		// Display names line up by index with otherWatchers, so a clicked position maps back to a
		// number.
		List<String> names = getContactName();
		final Dialog dialog = new Dialog(this, R.style.list_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = GlobalParams.dialogWidth; 
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		ListView listView = (ListView) view.findViewById(R.id.dialog_listview);
		listView.setAdapter(new MyUserListAdapter(names));
		final boolean dele = delete; 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dialog.dismiss();
				// The mode is saved before changeOwner so the 1038 handler knows whether to delete
				// afterwards.
				deleteTerminal = dele;
				//转让
				changeOwner(otherWatchers[position]);
			}
		});
		view.findViewById(R.id.dialog_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		// Both modes start with a transfer, so the title is the same either way.
		title.setText(getString(R.string.transfer_admin));
		
		dialog.show();
	}
	/**
	 * Lists watcher display names for the transfer and delete dialog; row position equals index in
	 * otherWatchers.
	 */
	private class MyUserListAdapter extends BaseAdapter{
		private List<String> list;
		public MyUserListAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; the click listener uses the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			TextView name_tv;
			// A new row caches its TextView in the tag, and recycled rows read it back instead of
			// searching again.
			if (convertView == null) {
				view = View.inflate(getApplicationContext(), R.layout.change_owner_list_item, null);
				name_tv = (TextView) view.findViewById(R.id.dialog_listview_textview);
				view.setTag(name_tv);
			}else{
				view = convertView;
				name_tv = (TextView) view.getTag();
			}
			name_tv.setText(list.get(position));
			return view;
		}
		
	}
	/**
	 * 获取其他关注人的名称
	 */
	private List<String> getContactName() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < otherWatchers.length; i++) {
			String contactName = ContactUtils.getContactName(this, otherWatchers[i]);
			// A number with no saved contact name is shown as the raw number itself.
			if("".equals(contactName)){
				contactName = otherWatchers[i];
			}
			names.add(contactName);
		}
		return names;
	}
	/**
	 * 删除手表（无其他关注人的情况下）
	 */
	private void showDeleteTerminalDialog() {
		String terminalName = CommonUtils.idToName(terminal.terminalid);
		new MyCommitDialog(
				this,
				getString(R.string.delete_watch),
				getString(R.string.confirm_delete_watch)
						+ terminalName + "?",
				new CommitDialogCallBack() {
					@Override
					public void onCommit() {
						waitDialog.show();
						NetUtils.loadData(mHandler, new DeleteTerminalParams(
								GlobalParams.userkey, GlobalParams.userid, terminal.terminalid), getApplicationContext());
					}
					
					@Override
					public void onCancel() {
					}
				}).show();
		
	}
	/**
	 * 转让手表
	 */
	private void changeOwner(final String phonenumber) {
		// Transfer needs the config's imei. Without it the user is asked to retry, the config is
		// requested (reply 1005) so a later tap can go ahead, and delete mode is cleared.
		if (terminalConfig != null) {
			new MyCommitDialog(
					this,
					getString(R.string.transfer_admin),
					getString(R.string.confirm_transfer_admin) + phonenumber
							+ " ?",
					new CommitDialogCallBack() {
						@Override
						public void onCommit() {
							waitDialog.show();
							// 转让
							NetUtils.loadData(
									mHandler,
									new ChangeTerminalOwnerParams(
											GlobalParams.userkey,
											GlobalParams.userid,
											terminal.terminalid,
											terminalConfig.imei, phonenumber),
									getApplicationContext());
						}

						@Override
						public void onCancel() {
						}
					}).show();
		} else {
			PromptManager.toast(getApplicationContext(),
					getString(R.string.try_again_later));
			NetUtils.loadData(mHandler,
					new TerminalConfigParams(GlobalParams.userkey,
							terminal.terminalid), getApplicationContext());
			deleteTerminal = false;
		}
	}
	@Override
	protected void onDestroy() {
		// Sets the handler's isDestroy flag before teardown.
		mHandler.isDestroy = true;
		super.onDestroy();
	}
	/**
	 * Shared by initData and the 1005/1059 handlers, which detach and reattach it around
	 * setChecked calls made in code.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Undoes the user's tap at once, so the box shows the saved state until the 1059 reply
			// flips it.
			sms_setting_cb.setChecked(!isChecked);
			waitDialog.show();
			// Sends the requested state: 1 if the user checked the box, 0 if the user unchecked
			// it.
			NetUtils.loadData(mHandler,new UpdateConfirmStateParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid, isChecked ? 1 : 0), getApplicationContext());
		}
	};
	
}
