/*
 * Lets the user rename a contact in a dialog prefilled with the current name. Confirming with text
 * passes the trimmed text to the EditDialogCallBack. Confirming with an empty field instead passes
 * the name that ContactUtils returns for the stored phone number. A text watcher keeps the confirm
 * button's label in step with that choice, showing the sync label while the field is empty and the
 * ok label otherwise. Both buttons hide the keyboard before dismissing.
 */
package com.gardenor.ecare.extra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenor.ecare.extra.ContactUtils;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;

/**
 * 修改联系人名称
 * 输入名称为空时，名称同步手机通讯录中的；若输入了名称就以输入为准
 */
public class ContactEditDialog extends Dialog {
	
	private EditDialogCallBack callBack;
	private String title;
	private String content;
    private EditText mEdit;
    private InputMethodManager inputMethodManager;
    /**
     * Used only for the contact lookup when the field is confirmed empty.
     */
    private String phone;
    /**
     * Kept as a field because the text watcher relabels it whenever the field changes.
     */
    private Button sureBtn;
    public ContactEditDialog(Context context, String title, EditDialogCallBack callBack, String content, String phone) {
        super(context);
        this.callBack = callBack;
        this.title = title;
        this.content = content;
        this.phone = phone;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_contact_edit);
        setDialogAttributes();
        initDialogView();
    }
    /**
     * 设置对话框的位置、宽高
     */
    private void setDialogAttributes() {
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = GlobalParams.dialogWidth;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 对话框内容设置
     */
    public void initDialogView() {
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(title);
        findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // mEdit is assigned further down in initDialogView, but this handler only runs
                    // on a later tap, so it is set by then.
                    inputMethodManager.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                    dismiss();
                }
                return false;
            }
        });
        sureBtn = (Button) findViewById(R.id.sureBtn);
        sureBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String str = mEdit.getText().toString().trim();
                    // Whitespace-only text counts as empty here: typing two spaces shows the ok
                    // label, yet confirming takes the contact-sync branch.
                    if(!TextUtils.isEmpty(str)){
	                    callBack.inputOver(str);
	                    inputMethodManager.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
	                    dismiss();
	                }else{//名称同步手机通讯录
	                	// Both branches call the callback and dismiss, so confirm never leaves the
	                	// dialog open.
	                	callBack.inputOver(ContactUtils.getContactName(getContext() , phone));
	                    inputMethodManager.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
	                    dismiss();
	                }
                }
                return false;
            }
        });
        mEdit = (EditText) findViewById(R.id.mEdit);
        // The initial text is set before the watcher is attached, so the watcher does not fire for
        // it; with non-empty content the button keeps its layout label.
        if(!TextUtils.isEmpty(content)){
            mEdit.setText(content);
            // Places the cursor after the last character of the prefilled name.
            mEdit.setSelection(content.length());
        }else{
        	sureBtn.setText(getContext().getString(R.string.sync_contacts));
        }
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checks the raw length without trimming, unlike the confirm handler.
                if(editable.length() == 0){
                    sureBtn.setText(getContext().getString(R.string.sync_contacts));
                }else{
                    sureBtn.setText(getContext().getString(R.string.ok));
                }
            }
        });
    }
}
