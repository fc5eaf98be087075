/*
 * Builds the terminal settings page, whose rows call actions on the hosting
 * TerminalSettingCenterActivity. The isowner flag decides whether the power-off, change-owner and
 * SMS rows with their dividers are shown; the silence, search and delete rows are always active.
 * Because initView runs inside the BasePager constructor, isowner is still 0 there and the owner
 * rows start hidden; refresh then sets the flag and shows or hides them.
 */
package com.gardenor.ecare.extra.viewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gardenor.ecare.activity.TerminalSettingCenterActivity;
import com.gardenor.icare.old.R;

public class SettingPager extends BasePager implements
		android.view.View.OnClickListener {
	private View poweroff_rl;
	private View change_owner_rl;
	private View poweroff_divider;
	private View change_owner_divider;
	private View sms_setting_rl;
	private View sms_setting_divider;
	private CheckBox sms_setting_cb;
	// The tap is undone at once and only sends the request; the activity flips the box when the
	// server agrees.
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.setChecked(!isChecked);
			((TerminalSettingCenterActivity) ct).smsCheckedChanged(buttonView, isChecked);
		}
	};

	@Override
	public View initView() {
		View view = LayoutInflater.from(ct).inflate(R.layout.pager_setting,
				null);
		poweroff_rl = view.findViewById(R.id.poweroff_rl);
		change_owner_rl = view.findViewById(R.id.change_owner_rl);
		poweroff_divider = view.findViewById(R.id.poweroff_divider);
		change_owner_divider = view
				.findViewById(R.id.change_owner_divider);
		sms_setting_rl = view.findViewById(R.id.sms_setting_rl);
		sms_setting_divider = view.findViewById(R.id.sms_setting_divider);
		sms_setting_cb = (CheckBox) view.findViewById(R.id.sms_setting_cb);
		if (isowner == 1) {
			poweroff_rl.setOnClickListener(this);
			change_owner_rl.setOnClickListener(this);
			
			// The box is set before its listener is attached, so the initial state does not reach
			// the listener.
			boolean smsIsOpen = ((TerminalSettingCenterActivity)ct).smsIsOpen();
			sms_setting_cb.setChecked(smsIsOpen);
			sms_setting_cb.setOnCheckedChangeListener(listener);
		} else {
			poweroff_rl.setVisibility(View.GONE);
			change_owner_rl.setVisibility(View.GONE);
			poweroff_divider.setVisibility(View.GONE);
			change_owner_divider.setVisibility(View.GONE);
			sms_setting_rl.setVisibility(View.GONE);
			sms_setting_divider.setVisibility(View.GONE);
		}
		view.findViewById(R.id.silence_rl).setOnClickListener(this);
		view.findViewById(R.id.search_rl).setOnClickListener(this);
		view.findViewById(R.id.delete_terminal_rl).setOnClickListener(this);
		return view;

	}

	/**
	 * 0 hides the owner rows; any other value shows them, wires their clicks and reloads the SMS
	 * box from the activity. Repeated calls are fine, since each call sets every affected view.
	 */
	public void refresh(int flag) {
		isowner = flag;
		if (isowner == 0){
			poweroff_rl.setVisibility(View.GONE);
			poweroff_divider.setVisibility(View.GONE);
			change_owner_rl.setVisibility(View.GONE);
			change_owner_divider.setVisibility(View.GONE);
			sms_setting_rl.setVisibility(View.GONE);
			sms_setting_divider.setVisibility(View.GONE);
			
		}else{
			poweroff_rl.setOnClickListener(this);
			change_owner_rl.setOnClickListener(this);	
			
			boolean smsIsOpen = ((TerminalSettingCenterActivity)ct).smsIsOpen();
			// The listener is detached while the box is set from the activity's state; left
			// attached, this programmatic change would reach the listener, which reverts the box
			// and calls smsCheckedChanged.
			sms_setting_cb.setOnCheckedChangeListener(null);
			sms_setting_cb.setChecked(smsIsOpen);
			sms_setting_cb.setOnCheckedChangeListener(listener);
			
			poweroff_rl.setVisibility(View.VISIBLE);
			poweroff_divider.setVisibility(View.VISIBLE);
			change_owner_rl.setVisibility(View.VISIBLE);
			change_owner_divider.setVisibility(View.VISIBLE);
			sms_setting_rl.setVisibility(View.VISIBLE);
			sms_setting_divider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every case assumes ct is a TerminalSettingCenterActivity; the power-off and change-owner
		// rows receive clicks only once the owner flag has been nonzero.
		switch (v.getId()) {
		case R.id.delete_terminal_rl:
			((TerminalSettingCenterActivity) ct).showDeleteTerminalDialog();
			break;
		case R.id.change_owner_rl:
			((TerminalSettingCenterActivity) ct).changeOwner();
			break;
		case R.id.search_rl:
			((TerminalSettingCenterActivity) ct).searchTerminal();
			break;
		case R.id.poweroff_rl:
			((TerminalSettingCenterActivity) ct).shutDownTerminal();
			break;
		case R.id.silence_rl:
			((TerminalSettingCenterActivity) ct).jumpToSilenceActivity();
			break;
		default:
			break;
		}

	}

	/**
	 * Protected, so pages are made from this package or subclasses; it calls initView through
	 * BasePager.
	 */
	protected SettingPager(Context ct) {
		super(ct);
	}
}
