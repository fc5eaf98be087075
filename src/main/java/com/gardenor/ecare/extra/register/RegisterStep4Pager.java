/*
 * Final sign-up page. It shows the new account and password, with one button whose label is set by
 * setData. Clicking passes that label to RegisterActivity.nextPage(4), which compares it with the
 * add-watch label to choose the activity result.
 */
package com.gardenor.ecare.extra.register;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardenor.ecare.extra.pedometer.BasePager;
import com.gardenor.icare.old.R;

public class RegisterStep4Pager extends BasePager implements View.OnClickListener {

	private Button next_step_btn;
	private TextView register_username_tv;
	private TextView register_password_tv;

	public RegisterStep4Pager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View rootView = View.inflate(ct, R.layout.pager_register_step4,
				null);
		next_step_btn = (Button) rootView.findViewById(R.id.next_step_btn);
		next_step_btn.setOnClickListener(this);
		register_username_tv = (TextView) rootView
				.findViewById(R.id.register_username_tv);
		register_password_tv = (TextView) rootView
				.findViewById(R.id.register_password_tv);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:
            ((RegisterActivity) ct).nextPage(4, next_step_btn.getText().toString());
			break;
		}
	}

	/**
	 * The label must match the activity's ADD_ACT text for nextPage(4) to return 200; any other
	 * label gives 100. Account and password are shown after their resource prefixes.
	 */
	public void setData(String btnName, String username, String password) {
		next_step_btn.setText(btnName);
		register_username_tv.setText(ct.getString(R.string.your_account)
				+ username);
		register_password_tv.setText(ct.getString(R.string.your_password)
				+ password);
	}

}
