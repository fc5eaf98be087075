/*
 * Third sign-up step. It takes the password and enables Next once the trimmed input is longer than
 * five characters. It then hands the password to RegisterActivity.nextPage(3), which either
 * registers or retries a failed later stage.
 */
package com.gardenor.ecare.extra.register;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.gardenor.ecare.extra.pedometer.BasePager;
import com.gardenor.icare.old.R;

public class RegisterStep3Pager extends BasePager implements View.OnClickListener {

	private View next_step_btn;
	private EditText register_password_et;

	public RegisterStep3Pager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View rootView = View.inflate(ct, R.layout.pager_register_step3,
				null);
		next_step_btn = rootView.findViewById(R.id.next_step_btn);
		next_step_btn.setOnClickListener(this);
		register_password_et = (EditText) rootView
				.findViewById(R.id.register_password_et);
		register_password_et.addTextChangedListener(new TextWatcher() {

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
				String inputPassword = s.toString().trim();
				// "abc12" (5 characters) stays disabled and "abc123" (6) enables Next. Spaces at
				// either end are not counted.
				if (inputPassword.length() > 5) {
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
		    String password = register_password_et.getText().toString().trim();
			//隐藏软键盘
		    InputMethodManager intputManager = (InputMethodManager) ct
		    		.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the hand-off, because the activity may move on to the
			// result page.
			intputManager.hideSoftInputFromWindow(register_password_et
					.getWindowToken(), 0);
            ((RegisterActivity) ct).nextPage(3, password);
			break;
		}

	}

	@Override
	public void clear() {
		// Clearing fires the watcher, which disables Next again.
		register_password_et.setText("");
	}

}
