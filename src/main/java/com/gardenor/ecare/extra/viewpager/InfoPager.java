/*
 * Shows a terminal's profile fields and lets the hosting TerminalSettingCenterActivity edit them:
 * initView copies terminalInfo into text views, each row click hands the matching view to an
 * activity dialog, and getTerminalInfo reads the edited text back into the same terminalInfo
 * object.
 */
package com.gardenor.ecare.extra.viewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gardenor.ecare.activity.TerminalSettingCenterActivity;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.net.QueryUserTerminalInfoResult;

public class InfoPager extends BasePager implements View.OnClickListener {
	private TextView birthday_tv;
	private TextView mobile_tv;
	private TextView raletion_tv;
	private TextView name_tv;
	private TextView gender_tv;
	private TextView height_tv;
	private TextView weight_tv;

	/**
	 * Uses the BasePager constructor that stores terminalInfo before initView runs, since initView
	 * reads it.
	 */
	public InfoPager(Context ct, QueryUserTerminalInfoResult terminalInfo) {
		super(ct, terminalInfo);
	}

	/**
	 * Only the displayed name changes; getTerminalInfo never reads name_tv back.
	 */
	public void refreshName(String name){
		name_tv.setText(name);
	}
	public QueryUserTerminalInfoResult getTerminalInfo() {
		terminalInfo.birthday = birthday_tv.getText().toString();
		terminalInfo.mobile = mobile_tv.getText().toString();
		terminalInfo.relation = raletion_tv.getText().toString();
		// Text equal to the localized "male" string maps to 1 and any other text, even an unset
		// one, to 2.
		terminalInfo.gender = ct.getString(R.string.male).equals(
				gender_tv.getText().toString()) ? 1 : 2;
		// A parse failure is caught without a message, and the fields not yet assigned keep their
		// earlier values: if height fails, weight is left unchanged too.
		try {
			String string = height_tv.getText().toString();
			// Text written by initView, such as "170cm", parses to 170; text without the suffix
			// yields 0, matching initView, which leaves the view untouched for 0.
			if (string.endsWith("cm")) {
				terminalInfo.height = Integer.parseInt(string.substring(0,
						string.length() - 2));
			} else {
				terminalInfo.height = 0;
			}
			string = weight_tv.getText().toString();
			if (string.endsWith("kg")) {
				terminalInfo.weight = Integer.parseInt(string.substring(0,
						string.length() - 2));
			} else {
				terminalInfo.weight = 0;
			}
		} catch (Exception e) {
		}
		return terminalInfo;
	}

	@Override
	public View initView() {
		View view = LayoutInflater.from(ct).inflate(R.layout.pager_info, null);
		view.findViewById(R.id.birthday_rl).setOnClickListener(this);
		view.findViewById(R.id.mobile_rl).setOnClickListener(this);
		view.findViewById(R.id.raletion_rl).setOnClickListener(this);
		view.findViewById(R.id.weight_rl).setOnClickListener(this);
		view.findViewById(R.id.height_rl).setOnClickListener(this);
		view.findViewById(R.id.gender_rl).setOnClickListener(this);
		birthday_tv = (TextView) view.findViewById(R.id.birthday_tv);
		birthday_tv.setText(terminalInfo.birthday);
		mobile_tv = (TextView) view.findViewById(R.id.mobile_tv);
		mobile_tv.setText(terminalInfo.mobile);
		raletion_tv = (TextView) view.findViewById(R.id.raletion_tv);
		raletion_tv.setText(terminalInfo.relation);
		name_tv = (TextView) view.findViewById(R.id.name_tv);
		name_tv.setText(terminalInfo.name);
		gender_tv = (TextView) view.findViewById(R.id.gender_tv);
		// Gender values other than 1 and 2 leave the layout's own text in place.
		if (terminalInfo.gender == 1) {
			gender_tv.setText(ct.getString(R.string.male));
		} else if (terminalInfo.gender == 2) {
			gender_tv.setText(ct.getString(R.string.female));
		}
		height_tv = (TextView) view.findViewById(R.id.height_tv);
		if (terminalInfo.height != 0) {
			height_tv.setText(terminalInfo.height + "cm");
		}
		weight_tv = (TextView) view.findViewById(R.id.weight_tv);
		if (terminalInfo.weight != 0) {
			weight_tv.setText(terminalInfo.weight + "kg");
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// ct must be a TerminalSettingCenterActivity; each row passes its TextView so the activity
		// can write the chosen value straight into it.
		switch (v.getId()) {
		case R.id.birthday_rl:
			((TerminalSettingCenterActivity) ct).showDateDialog(birthday_tv);
			break;
		case R.id.gender_rl:
			((TerminalSettingCenterActivity) ct).setGender(gender_tv);
			break;
		case R.id.height_rl:
			((TerminalSettingCenterActivity) ct).setHeight(height_tv);
			break;
		case R.id.weight_rl:
			((TerminalSettingCenterActivity) ct).setWeight(weight_tv);
			break;
		case R.id.mobile_rl:
			((TerminalSettingCenterActivity) ct).showEditDialog(
					4, mobile_tv);
			break;
		case R.id.raletion_rl:
			((TerminalSettingCenterActivity) ct).showEditDialog(
					2, raletion_tv);
			break;
		default:
			break;
		}

	}

}
