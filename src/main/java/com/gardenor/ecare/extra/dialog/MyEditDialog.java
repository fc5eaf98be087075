/*
 * Edits a relation text for a watch in a dialog. The field is prefilled with the current text, its
 * hint is built around the watch name, and typing passes through MyInputFilter. Confirming passes
 * the trimmed, non-empty text to the EditDialogCallBack; empty input shows a toast and keeps the
 * dialog open. onCreate wires the view first and then forces the soft keyboard up for the field.
 */
package com.gardenor.ecare.extra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyInputFilter;
import com.gardenor.location.extra.PromptManager;

/**
 * 修改监护关系所弹出的对话框
 * 
 */
public class MyEditDialog extends Dialog {

	/**
	 * Watch name, inserted into the field's hint.
	 */
	private String terminalName;//哪一个手表
	private EditDialogCallBack callBack;
	private String title;
	/**
	 * Prefilled text; it must be non-null because initDialogView reads its length.
	 */
	private String content;
    private EditText myEdit;
    private InputMethodManager inputMethodManager;

    public MyEditDialog(Context context, String title, String terminalName, EditDialogCallBack callBack, String content) {
        super(context);
        this.callBack = callBack;
        this.terminalName = terminalName;
        this.title = title;
        this.content = content;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_myedit1);
        setDialogAttributes();
        initDialogView();
        // Needs myEdit, which initDialogView has just assigned.
        inputMethodManager.showSoftInput(myEdit, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 设置对话框的位置、宽高
     */
    public void setDialogAttributes() {
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = GlobalParams.dialogWidth;
        dialogWindow.setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 对话框内容设置
     */
    public void initDialogView() {
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(title);
        myEdit = (EditText) findViewById(R.id.myEdit);
        myEdit.setText(content);
        // Moves the cursor to the end of the prefilled text.
        myEdit.setSelection(content.length());
        // The hint is relation_with1, then the watch name, then relation_with2, joined without
        // separators.
        myEdit.setHint(getContext().getString(R.string.relation_with1) + terminalName + getContext().getString(R.string.relation_with2));
        // Replaces any filters set in the layout with MyInputFilter alone.
        myEdit.setFilters(new InputFilter[] { new MyInputFilter() });
        findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Hides the keyboard through the field's window token before the dialog goes
                    // away.
                    inputMethodManager.hideSoftInputFromWindow(myEdit.getWindowToken(), 0);
                    dismiss();
                }
                return false;
            }
        });
        findViewById(R.id.sureBtn).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String str = myEdit.getText().toString().trim();
                    // The text is trimmed first, so whitespace-only input counts as empty and
                    // triggers the toast.
                    if (!"".equals(str)) {
                        // The callback runs before the keyboard is hidden and the dialog closes.
                        callBack.inputOver(str);
                        inputMethodManager.hideSoftInputFromWindow(myEdit.getWindowToken(), 0);
                        dismiss();
                    } else {
                        PromptManager.toast(getContext(), getContext().getString(R.string.input_empty));
                    }

                }
                // Returning false lets the button's default touch handling proceed.
                return false;
            }
        });
    }
}
