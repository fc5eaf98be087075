/*
 * Second sign-up step. It accepts the verification code and shows a resend button whose label
 * carries the countdown that RegisterActivity drives through refreshLasttime. Next forwards the
 * code to nextPage(2), and resend disables the button and asks the activity for a new code.
 */
package com.gardenor.ecare.extra.register;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenor.ecare.extra.pedometer.BasePager;
import com.gardenor.icare.old.R;

public class RegisterStep2Pager extends BasePager implements View.OnClickListener {

	private View next_step_btn;
	private Button get_validcode_btn;
	private TextView username_tv;
	private EditText register_validcode_et;

	public RegisterStep2Pager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View rootView = View.inflate(ct, R.layout.pager_register_step2,
				null);
		next_step_btn = rootView.findViewById(R.id.next_step_btn);
		next_step_btn.setOnClickListener(this);
		get_validcode_btn = (Button) rootView
				.findViewById(R.id.get_validcode_btn);
		get_validcode_btn.setOnClickListener(this);
		username_tv = (TextView) rootView.findViewById(R.id.username_tv);
		register_validcode_et = (EditText) rootView
				.findViewById(R.id.register_validcode_et);
		register_validcode_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The code must be exactly six digits after trimming. For example, "123456"
				// enables Next, while "12345" or "12345a" disables it.
				if (s.toString().trim().matches("\\d{6}")) {
					next_step_btn.setEnabled(true);
				} else {
					next_step_btn.setEnabled(false);
				}
			}
		});
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:
			String validcode = register_validcode_et.getText().toString().trim();
            ((RegisterActivity) ct).nextPage(2, validcode);
			break;

		case R.id.get_validcode_btn:
			// The button stays disabled until refreshLasttime receives 0.
			get_validcode_btn.setText(ct.getString(R.string.sending));
			get_validcode_btn.setEnabled(false);
			((RegisterActivity) ct).getValidCodeAgain();
			break;
		}
	}

	@Override
	public void clear() {
		register_validcode_et.setText("");
		// This puts the button back in the disabled sending state, the same state the next
		// countdown starts from.
		get_validcode_btn.setText(ct.getString(R.string.sending));
		get_validcode_btn.setEnabled(false);
	}

	public void setUsername(String username) {
		username_tv.setText(username);
	}

	/**
	 * Example: 59 shows the resend label followed by "(59)" and leaves the button disabled. 0
	 * shows the plain label and re-enables it.
	 */
	public void refreshLasttime(int lasttime) {
		if (lasttime > 0) {
			get_validcode_btn.setText(ct.getString(R.string.re_send)
					+ "(" + lasttime + ")");
		} else {
			get_validcode_btn.setText(ct.getString(R.string.re_send));
			get_validcode_btn.setEnabled(true);
		}
	}

}
