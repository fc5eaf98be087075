/*
 * Shows a tools screen for the terminal named by the "terminalid" intent extra: power off, search,
 * alarm and silence lists, and an SMS on/off switch. The power-off and SMS rows are made visible
 * only when the shared terminal list marks the current user as that terminal's owner. The SMS box
 * starts from the config cached in GlobalParams.configs. When nothing is cached, it starts from a
 * config request whose reply (what 1005) fills both the cache and the saved preferences. Toggling
 * the box shows a wait dialog and sends a request, and the reply (what 1053) flips the box and
 * updates the cached smsopen flag.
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

import com.gardenor.ecare.extra.dialog.CommitDialogCallBack;
import com.gardenor.ecare.extra.dialog.MyCommitDialog;
import com.gardenor.ecare.extra.net.SearchParams;
import com.gardenor.ecare.extra.net.SetSMSOpenParams;
import com.gardenor.ecare.extra.net.ShutDownParams;
import com.gardenor.ecare.extra.net.TerminalConfigParams;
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
import com.umeng.analytics.MobclickAgent;

public class NewTerminalSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Id of the terminal being configured; it is read once in onCreate and passed to every request
	 * and child screen.
	 */
	private String terminalid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_terminal_setting);

		terminalid = getIntent().getStringExtra("terminalid");
		// This may be null when no config has been cached yet, and initData then fetches it.
		terminalConfig = GlobalParams.configs.get(terminalid);

		// initView must run before initData, which reads sms_rl's visibility and uses the wait
		// dialog created there.
		initView();
		initData();
	}

	private void initData() {

		// The SMS switch is only wired up when initView made its row visible for an owner.
		if (sms_rl.getVisibility() == View.VISIBLE) {

			sms_setting_cb = (CheckBox) findViewById(R.id.sms_setting_cb);

			if (terminalConfig == null) {

				waitdialog.show();
				NetUtils.loadData(mHandler, new TerminalConfigParams(
						GlobalParams.userkey, terminalid), this);
			} else {

				// Detaching the listener keeps this programmatic setChecked from sending a
				// SetSMSOpen request.
				sms_setting_cb.setOnCheckedChangeListener(null);
				sms_setting_cb.setChecked(terminalConfig.smsopen == 1);
				sms_setting_cb.setOnCheckedChangeListener(listener);
			}
		}
	}

	private void initView() {

		initTitle();

		waitdialog = new WaitDialog(this, R.style.wait_dialog);

		View shut_down_rl = findViewById(R.id.shut_down_rl);
		sms_rl = findViewById(R.id.sms_rl);

		// Scans the shared list for this terminal; the first matching entry with isowner 1 reveals
		// both owner-only rows and ends the loop.
		for (TerminalListResult item : GlobalParams.terminalList) {
			if (item.terminalid.equals(terminalid)) {
				if (item.isowner == 1) {

					shut_down_rl.setVisibility(View.VISIBLE);
					sms_rl.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		// The click listener is attached only when the row was made visible.
		if (shut_down_rl.getVisibility() == View.VISIBLE) {
			shut_down_rl.setOnClickListener(this);
		}
		findViewById(R.id.search_terminal_rl).setOnClickListener(this);
		findViewById(R.id.alarm_list_rl).setOnClickListener(this);
		findViewById(R.id.silence_list_rl).setOnClickListener(this);

	}

	private void initTitle() {

		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.tools));

		ImageView icon_iv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
		icon_iv.setVisibility(View.VISIBLE);
		// The avatar is chosen from the user-terminal id and the gender stored for this terminal
		// in GlobalParams.dict.
		Bitmap imageBitmap = ImageUtils.getImageBitmap(this,
				CommonUtils.getUserTerminalId(terminalid),
				GlobalParams.dict.get(terminalid).gender);
		icon_iv.setImageBitmap(imageBitmap);

		TextView name_tv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		name_tv.setVisibility(View.VISIBLE);
		name_tv.setText(CommonUtils.idToName(terminalid));
	}

	private WaitDialog waitdialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shut_down_rl:
			// Power-off needs confirmation: the request is sent only from onCommit, and cancelling
			// does nothing.
			new MyCommitDialog(this, getString(R.string.power_off),
					getString(R.string.send_power_off_command),
					new CommitDialogCallBack() {

						@Override
						public void onCommit() {
							NetUtils.loadData(mHandler, new ShutDownParams(
									GlobalParams.userkey, GlobalParams.userid,
									terminalid), getApplicationContext());
						}

						@Override
						public void onCancel() {

						}
					}).show();
			break;
		case R.id.search_terminal_rl:

			// Search sends its request right away, after a long toast and without a wait dialog.
			PromptManager.longToast(getApplicationContext(),
					getString(R.string.search_watch_help));

			NetUtils.loadData(mHandler, new SearchParams(GlobalParams.userkey,
					GlobalParams.userid, terminalid), this);

			break;

		case R.id.alarm_list_rl:

			Intent alarmIntent = new Intent(this, AlarmListActivity.class);
			alarmIntent.putExtra("terminalid", terminalid);
			startActivity(alarmIntent);

			break;

		case R.id.silence_list_rl:

			Intent silenceIntent = new Intent(this, SilenceActivity.class);
			silenceIntent.putExtra("terminalid", terminalid);
			startActivity(silenceIntent);

			break;

		case R.id.title_bar_left_iv:

			finish();
			break;
		default:
			break;
		}
	}

	private MyHandler mHandler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// terminal config response
			case 1005:
				// The dialog is dismissed before parsing, so it also closes on null or failed
				// replies.
				waitdialog.dismiss();

				String jsonStr = (String) msg.obj;

				// A null body is reported as no connection, and a first-parse result other than 0
				// is ignored without a message.
				if (jsonStr != null) {

					int firstParse = NetUtils.firstParse(jsonStr);
					if (firstParse == 0) {

						terminalConfig = NetUtils.secondParse(
								TerminalConfigResult.class, jsonStr);

						GlobalParams.configs
								.put(terminalid, terminalConfig);

						// The config is also stored as JSON under "TerminalConfigParams" plus the
						// user-terminal id, alongside the in-memory cache.
						SPUtils.saveString(
								getApplicationContext(),
								"TerminalConfigParams"
										+ CommonUtils
												.getUserTerminalId(terminalid),
										new Gson().toJson(terminalConfig));

						sms_setting_cb.setOnCheckedChangeListener(null);
						sms_setting_cb.setChecked(terminalConfig.smsopen == 1);
						sms_setting_cb.setOnCheckedChangeListener(listener);
					}

				} else {
					PromptManager.toast(getApplicationContext(),
							getString(R.string.app_no_connection));
				}

				break;

			// SMS switch response
			case 1053:
				waitdialog.dismiss();

				String SMSJsonStr = (String) msg.obj;

				if (SMSJsonStr != null) {

					int firstParse = NetUtils.firstParse(SMSJsonStr);
					if (firstParse == 0) {

						sms_setting_cb.setOnCheckedChangeListener(null);
						// On success the box flips from its reverted state to the state the user
						// chose, with the listener detached so no new request is sent.
						sms_setting_cb.setChecked(!sms_setting_cb.isChecked());
						sms_setting_cb.setOnCheckedChangeListener(listener);

						// The new check state decides the cached smsopen value (1 or 0) and which
						// toast appears.
						if (sms_setting_cb.isChecked()) {

							GlobalParams.configs.get(terminalid).smsopen = 1;
							PromptManager.toast(getApplicationContext(),
									getString(R.string.sms_open_desc));
						} else {

							GlobalParams.configs.get(terminalid).smsopen = 0;
							PromptManager.toast(getApplicationContext(),
									getString(R.string.sms_close_desc));
						}
					}

				} else {
					PromptManager.toast(getApplicationContext(),
							getString(R.string.app_no_connection));
				}

				break;

			}
		}
	};

	/**
	 * After a load this is the same object as the GlobalParams.configs entry for this terminal.
	 */
	private TerminalConfigResult terminalConfig;
	private CheckBox sms_setting_cb;
	private View sms_rl;

	/**
	 * Handles user toggles; code elsewhere that sets the box detaches this listener first.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// revert until the server confirms the change
			sms_setting_cb.setChecked(!isChecked);

			waitdialog.show();
			// Requests the state the user picked: checking the box sends 1 and unchecking sends 0.
			// The box itself changes only when the 1053 reply succeeds.
			NetUtils.loadData(mHandler, new SetSMSOpenParams(
					GlobalParams.userkey, terminalid, !isChecked ? 0 : 1),
					getApplicationContext());
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics session tracking, paired with the call in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Marks the handler through isDestroy before the activity is torn down.
		mHandler.isDestroy = true;
		super.onDestroy();
	}

}
