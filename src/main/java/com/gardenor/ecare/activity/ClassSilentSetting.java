/*
 * Screen for setting a timed class silence period. It has a start picker and an end picker, each
 * made of a half-day wheel, a wheel holding 0 to 12 and a wheel holding 0 to 59. A row below opens
 * AlarmRepetitionActivity. initView builds and fills every wheel and wires the two click
 * listeners, while onClick handles only the row.
 */
package com.gardenor.ecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenor.ecare.adapter.ArrayWheelAdapter;
import com.gardenor.ecare.adapter.NumericWheelAdapter;
import com.gardenor.ecare.view.WheelView;
import com.gardenor.icare.old.R;

/**
 * 设置定时静默
 */
public class ClassSilentSetting extends BaseActivity implements View.OnClickListener {
    ImageView title_bar_menu_btn;

    TextView title_bar_name;// 标题

    LinearLayout classSilent_changeweek;

    WheelView from_wheelView_changeHalfDay;
    WheelView from_wheelView_changeMinute;
    WheelView from_wheelView_changeSecond;

    WheelView to_wheelView_changeHalfDay;
    WheelView to_wheelView_changeMinute;
    WheelView to_wheelView_changeSecond;

    /**
     * Labels for both half-day wheels, shared by the start and end pickers and used as they stand.
     */
    private String[] halfDays = new String[] { "A.M", "B.M" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_classsilentsetting);
	initView();
	initData();
    }

    private void initView() {
	title_bar_menu_btn = (ImageView) findViewById(R.id.title_bar_menu_btn);
	title_bar_menu_btn.setOnClickListener(this);

	title_bar_name = (TextView) findViewById(R.id.title_bar_name);
	title_bar_name.setText("设置上课静默");

	from_wheelView_changeHalfDay = (WheelView) findViewById(R.id.from_wheelView_changeHalfDay);
	from_wheelView_changeHalfDay.setAdapter(new ArrayWheelAdapter<String>(halfDays));
	from_wheelView_changeMinute = (WheelView) findViewById(R.id.from_wheelView_changeMinute);
	// Despite its name, this wheel holds the values 0 to 12; the 0 to 59 wheel below carries the
	// minutes. setCyclic(true) is set on every numeric wheel but on neither half-day wheel.
	from_wheelView_changeMinute.setAdapter(new NumericWheelAdapter(0, 12));
	from_wheelView_changeMinute.setCyclic(true);
	from_wheelView_changeSecond = (WheelView) findViewById(R.id.from_wheelView_changeSecond);
	// The minutes 0 to 59, also cyclic.
	from_wheelView_changeSecond.setAdapter(new NumericWheelAdapter(0, 59));
	from_wheelView_changeSecond.setCyclic(true);

	// The end picker is built the same way as the start picker above, with its own adapter
	// instances.
	to_wheelView_changeHalfDay = (WheelView) findViewById(R.id.to_wheelView_changeHalfDay);
	to_wheelView_changeHalfDay.setAdapter(new ArrayWheelAdapter<String>(halfDays));
	to_wheelView_changeMinute = (WheelView) findViewById(R.id.to_wheelView_changeMinute);
	to_wheelView_changeMinute.setAdapter(new NumericWheelAdapter(0, 12));
	to_wheelView_changeMinute.setCyclic(true);
	to_wheelView_changeSecond = (WheelView) findViewById(R.id.to_wheelView_changeSecond);
	to_wheelView_changeSecond.setAdapter(new NumericWheelAdapter(0, 59));
	to_wheelView_changeSecond.setCyclic(true);

	classSilent_changeweek = (LinearLayout) findViewById(R.id.classSilent_changeweek);
	classSilent_changeweek.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.classSilent_changeweek:
	    // Opens the repetition screen with startActivity rather than for a result, so nothing
	    // chosen there is handed back to this screen.
	    Intent intent = new Intent(ClassSilentSetting.this, AlarmRepetitionActivity.class);
	    startActivity(intent);
	    break;
	default:
	    break;
	}
    }

}
