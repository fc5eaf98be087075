/*
 * Dialog that collects a relation label and a phone number for a terminal, checks them and hands
 * them to EditDialogCallBack2. onCreate sizes the window and wires the buttons. setContent then
 * prefills the fields, so call it only after the dialog has been shown, when the EditText fields
 * exist. Confirm calls inputOver with a null name and dismisses; cancel only hides the keyboard
 * and dismisses. The contact-picker button works only when the title equals the add_member string,
 * and its result goes to the hosting activity, not to this dialog.
 */
package com.gardenor.ecare.extra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyInputFilter;
import com.gardenor.location.extra.PromptManager;

public class MyEditDialog2 extends Dialog {
	private EditDialogCallBack2 callBack;
	private EditText mEdit1;
	private EditText mEdit2;
	private String title;
	private InputMethodManager inputMethodManager;
	/**
	 * Held as an Activity because startActivityForResult is called on it, so a picked contact
	 * arrives in that activity's onActivityResult.
	 */
	private Activity mContext;
	private String terminalName;
	private Button sureBtn;
	private View getContactInfo_btn;

	public MyEditDialog2(Activity context, EditDialogCallBack2 callBack,
			InputMethodManager inputMethodManager, String terminalName,
			String title) {
		super(context);
		this.callBack = callBack;
		this.inputMethodManager = inputMethodManager;
		this.mContext = context;
		this.terminalName = terminalName;
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_myedit2);
		setDialogAttributes();
		initDialogView();
	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Uses the shared GlobalParams.dialogWidth; the transparent background lets the layout's
		// own shape show instead of the default dialog frame.
		lp.width = GlobalParams.dialogWidth;
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
	}

	public void initDialogView() {
		TextView dialog_title_tv = (TextView) findViewById(R.id.dialog_title_tv);
		dialog_title_tv.setText(title);
		mEdit1 = (EditText) findViewById(R.id.myEdit1);
		// The hint is the relation_with1 text, then the terminal name, then the relation_with2
		// text, joined with no separator.
		mEdit1.setHint(getContext().getString(R.string.relation_with1)
				+ terminalName
				+ getContext().getString(R.string.relation_with2));
		mEdit1.setFilters(new InputFilter[] { new MyInputFilter() });
		mEdit2 = (EditText) findViewById(R.id.myEdit2);
		findViewById(R.id.cancelBtn).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						// Acting on ACTION_UP and returning false leaves the event to the view's
						// own handling, so press feedback still shows.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							inputMethodManager
									.hideSoftInputFromWindow(
											mEdit1.getWindowToken(), 0);
							dismiss();
						}
						return false;
					}
				});
		sureBtn = (Button) findViewById(R.id.sureBtn);
		sureBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					String phone = mEdit2.getText().toString().trim();
					String relation = mEdit1.getText().toString().trim();
					// Both values are trimmed first, so input of only spaces counts as empty and
					// shows the input_empty toast.
					if (phone.length() == 0 || relation.length() == 0)
						PromptManager.toast(getContext(), getContext()
								.getString(R.string.input_empty));
					else if (phone.matches("\\d{3,16}")) {
						callBack.inputOver(relation, null, phone);
						inputMethodManager.hideSoftInputFromWindow(
								mEdit1.getWindowToken(), 0);
						dismiss();
					} else {
						PromptManager.toast(getContext(), getContext()
								.getString(R.string.error_phonenumber_input));
					}

				}
				return false;
			}
		});
		getContactInfo_btn = findViewById(R.id.getContactInfo_btn);
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
		// between titles.
		if (!getContext().getString(R.string.add_member).equals(title)) {
			getContactInfo_btn.setVisibility(View.INVISIBLE);
		} else
			getContactInfo_btn.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setData(ContactsContract.Contacts.CONTENT_URI);
						if (intent
								.resolveActivity(mContext.getPackageManager()) != null)
							mContext.startActivityForResult(intent, 100);
						else
							PromptManager.toast(getContext(), getContext()
									.getString(R.string.permission_error));
					}
					return false;
				}
			});
	}

	/**
	 * The phone is always written, but the relation only when it is non-empty, so a null or empty
	 * relation leaves the field and its hint as they are.
	 */
	public void setContent(String relation, String phone) {
		mEdit2.setText(phone);
		if (!TextUtils.isEmpty(relation))
			mEdit1.setText(relation);
		mEdit1.requestFocus();
	}

}
