/*
 * General confirm and cancel dialog that shows a title and a message, reports the pressed button
 * to a CommitDialogCallBack, and then dismisses. Outside touches are ignored, but the back key can
 * still close it.
 */
package com.gardenor.ecare.extra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;

/**
 * 通用确认、取消弹出框
 * 
 */
public class MyCommitDialog extends Dialog {

    private CommitDialogCallBack callBack;
    private String title;
    private String msg2;
    /**
     * Styled message; when it is non-null it is shown instead of msg2.
     */
    private SpannableStringBuilder msg1;

    public MyCommitDialog(Context context, String title, String msg, CommitDialogCallBack callBack) {
        super(context);
        this.callBack = callBack;
        this.title = title;
        // The plain message is stored as msg2; the constructor leaves msg1 null.
        this.msg2 = msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancelterminal);
        setDialogAttributes();
        initDialogView();
    }

    public void setDialogAttributes() {
        Window dialogWindow = this.getWindow();
        // The back key still cancels the dialog, and in that case neither callback method runs.
        setCanceledOnTouchOutside(false);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = GlobalParams.dialogWidth;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 初始化字段
     */
    public void initDialogView() {
        TextView myTerminal = (TextView) findViewById(R.id.myTerminal);
        myTerminal.setText(title);
        TextView dialog_msg_tv = (TextView) findViewById(R.id.dialog_msg_tv);
        if(msg1 != null){
        	dialog_msg_tv.setText(msg1);
        }else {
        	dialog_msg_tv.setText(msg2);
		}
        findViewById(R.id.sureBtn).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The callback runs before dismiss, so it sees the dialog while it is still
                    // showing.
                    callBack.onCommit();
                    dismiss();
                }
                // Returning false leaves the touch unconsumed, so the button's own press handling
                // continues.
                return false;
            }
        });
        findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The cancel button reports through onCancel before closing, which a back-key
                    // cancel does not do.
                    callBack.onCancel();
                    dismiss();
                }
                return false;
            }
        });
    }
}
