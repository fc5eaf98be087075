/*
 * First sign-up step. Next is enabled only when the trimmed username matches a regex from
 * resources and the agreement is checked, and clicking it passes the username to
 * RegisterActivity.nextPage(1). A text watcher and a checkbox listener both drive Next and share
 * the inputOK flag. The agreement text opens AgreementActivity.
 */
package com.gardenor.ecare.extra.register;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.gardenor.ecare.activity.AgreementActivity;
import com.gardenor.ecare.extra.pedometer.BasePager;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;

/**
 * 第一步注册，输入用户名
 *
 */
public class RegisterStep1Pager extends BasePager implements View.OnClickListener {

    private View next_step_btn;
    private EditText register_username_et;
    private CheckBox agreement_cb;
    /**
     * Records whether the last text matched the regex, so the checkbox listener enables Next only
     * for valid input.
     */
    private boolean inputOK;

    public RegisterStep1Pager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View rootView = View.inflate(ct, R.layout.pager_register_step1, null);
        next_step_btn = rootView.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        rootView.findViewById(R.id.agreement_tv).setOnClickListener(this);
        register_username_et = (EditText) rootView.findViewById(R.id.register_username_et);
        register_username_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                String inputNumber = s.toString().trim();
                // This reads agreement_cb, which is assigned further down. That works because the
                // watcher runs only on later edits. A match enables Next only if the box is
                // already checked, while a mismatch always disables it.
                if (inputNumber.matches(ct.getString(R.string.regex_username))) {
                    inputOK = true;
                    if(agreement_cb.isChecked()){
                        next_step_btn.setEnabled(true);
                    }
                } else {
                    inputOK = false;
                    next_step_btn.setEnabled(false);
                }
            }
        });

        agreement_cb = (CheckBox) rootView.findViewById(R.id.agreement_cb);
        // 这些渠道不显示协议选择
        if( "中性".equals(GlobalParams.channel) ||
                "中性长连接-在哪儿".equals(GlobalParams.channel) ||
                "富士康-Wcare".equals(GlobalParams.channel)){
            // For three channel values the agreement row is hidden and no check listener is
            // attached, so enabling Next then rests on the checkbox state the layout gives it.
            rootView.findViewById(R.id.agreement_ll).setVisibility(View.INVISIBLE);
        }
        else{
            agreement_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(inputOK){
                        // Unchecking always disables Next here. Checking enables it only when the
                        // username already matched.
                        next_step_btn.setEnabled(isChecked);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn:
            	String username = register_username_et.getText().toString().trim();
            	((RegisterActivity) ct).nextPage(1, username);
                break;
            case R.id.agreement_tv:
                ct.startActivity(new Intent(ct, AgreementActivity.class));
                break;
        }
    }

    @Override
    public void clear() {
        // Clearing fires the text watcher, which disables Next because the empty text fails the
        // regex.
        register_username_et.setText("");
    }

}
