/*
 * Dialog that collects a relation, a name and a phone number and passes them to
 * EditDialogCallBack2.inputOver. onCreate resolves the sync_contacts and ok labels, sizes the
 * window and wires the buttons. setContent then prefills the fields and relies on all of these, so
 * it belongs after the dialog is shown. Confirm fills an empty name through ContactUtils from the
 * typed phone, then applies the same empty-field and 3-to-16-digit checks as MyEditDialog2. The
 * contact-picker button is always wired here, and setContent hides it when asked to watch the
 * name.
 */
package com.gardenor.ecare.extra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.gardenor.ecare.extra.ContactUtils;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.PromptManager;

public class MyEditDialog3 extends Dialog {
	private EditDialogCallBack2 callBack;
	private EditText mEdit1;
	private EditText mEdit2;
	private EditText mEdit3;
	private String title;
	private InputMethodManager inputMethodManager;
	private Activity mContext;
	private Button sureBtn;
	private View getContactInfo_btn;
	/**
	 * Read once in onCreate; setContent and its TextWatcher switch the confirm button's label
	 * between these two strings.
	 */
	private String syncContacts;
	private String ok;

	public MyEditDialog3(Activity context, String title,
			EditDialogCallBack2 callBack, InputMethodManager inputMethodManager) {
		super(context);
		this.callBack = callBack;
		this.title = title;
		this.inputMethodManager = inputMethodManager;
		this.mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView; a window feature requested after content is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_myedit3);
		syncContacts = getContext().getString(R.string.sync_contacts);
		ok = getContext().getString(R.string.ok);
		setDialogAttributes();
		initDialogView();
	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = GlobalParams.dialogWidth;
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
	}

	public void initDialogView() {
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(title);
		mEdit1 = (EditText) findViewById(R.id.myEdit);
		mEdit2 = (EditText) findViewById(R.id.myEdit2);
		mEdit3 = (EditText) findViewById(R.id.myEdit3);

		findViewById(R.id.cancelBtn).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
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
					// The fields map as mEdit1 to relation, mEdit2 to name and mEdit3 to phone.
					String phone = mEdit3.getText().toString().trim();
					String name = mEdit2.getText().toString().trim();
					String relation = mEdit1.getText().toString().trim();
					// A blank name is looked up by phone through ContactUtils. The name is never
					// checked afterwards, so whatever that lookup returns is passed on.
					if (TextUtils.isEmpty(name)) {
						name = ContactUtils.getContactName(getContext(), phone);
					}
					if (phone.length() == 0 || relation.length() == 0)
						PromptManager.toast(getContext(), getContext()
								.getString(R.string.input_empty));
					else if (phone.matches("\\d{3,16}")) {
						callBack.inputOver(relation, name, phone);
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
		getContactInfo_btn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setData(ContactsContract.Contacts.CONTENT_URI);
					// The picked contact comes back to the hosting activity's onActivityResult
					// with request code 100. Checking for a handler first avoids
					// ActivityNotFoundException when no app can pick a contact.
					if (intent.resolveActivity(mContext.getPackageManager()) != null)
						mContext.startActivityForResult(intent, 100);
					else
						PromptManager.toast(getContext(), getContext()
								.getString(R.string.permission_error));
				}
				return false;
			}
		});
	}

	public void setContent(String relation, String name, String phone,
			boolean addWatch) {

		// A null relation leaves the field untouched; otherwise the cursor is put at the end of
		// the inserted text.
		if (relation != null) {
			mEdit1.setText(relation);
			mEdit1.setSelection(relation.length());
		}
		// Name and phone are written even when null or empty, which clears those fields.
		mEdit2.setText(name);
		mEdit3.setText(phone);
		mEdit1.requestFocus();
		// With addWatch only the confirm button's label changes; its touch handler stays the same
		// and still fills an empty name from ContactUtils.
		if (addWatch) {
			getContactInfo_btn.setVisibility(View.INVISIBLE);
			if (TextUtils.isEmpty(name)) {
				sureBtn.setText(syncContacts);
			}
			// An empty name offers syncing from contacts instead of a plain confirm
			mEdit2.addTextChangedListener(new TextWatcher() {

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
					// Runs after every edit of the name: an empty field shows sync_contacts, any
					// character shows ok. Each call to setContent with addWatch adds another
					// watcher, and each one repeats the same relabel.
					if (s.length() == 0) {
						sureBtn.setText(syncContacts);
					} else {
						sureBtn.setText(ok);
					}
				}
			});
		}
	}

}
