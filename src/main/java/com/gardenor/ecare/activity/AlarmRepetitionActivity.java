/*
 * Presents seven weekday rows, each with a check image, and toggles that image's visibility when
 * its row is tapped; the back arrow in the title bar closes the screen. onCreate inflates the
 * layout, binds every row and image in initView, then calls initData. Each day's tap state lives
 * in its own boolean field, so the rows are independent of one another and the state lasts only as
 * long as the activity instance.
 */
package com.gardenor.ecare.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenor.icare.old.R;

public class AlarmRepetitionActivity extends BaseActivity implements View.OnClickListener{

	RelativeLayout sunday_layout;
	RelativeLayout monday_layout;
	RelativeLayout tuesday_layout;
	RelativeLayout wednesday_layout;
	RelativeLayout thursday_layout;
	RelativeLayout friday_layout;
	RelativeLayout saturday_layout;
	
	/**
	 * Each flag starts false. A false flag means the next tap on that row hides its image, and a
	 * true flag means the next tap shows it again, so true records that the last tap hid the
	 * image.
	 */
	boolean IsChange_sunday;
	boolean IsChange_monday;
	boolean IsChange_tuesday;
	boolean IsChange_wednesday;
	boolean IsChange_thursday;
	boolean IsChange_friday;
	boolean IsChange_saturday;

	ImageView monday_image;
	ImageView tuesday_image;
	ImageView wednesday_image;
	ImageView thursday_image;
	ImageView friday_image;
	ImageView saturday_image;
	ImageView sunday_image;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmrepetition);
		initView();
		initData();
	}

	private void initView() {
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.repetition));
		ImageView title_bar_menu_btn = (ImageView) findViewById(R.id.title_bar_left_iv);
		title_bar_menu_btn.setOnClickListener(this);
		
		// onClick uses these image fields directly, so each must be found here; an id missing from
		// the layout would leave the field null and make that row's tap throw.
		sunday_image = (ImageView) findViewById(R.id.sunday_image);
		monday_image = (ImageView) findViewById(R.id.monday_image);
		tuesday_image= (ImageView) findViewById(R.id.tuesday_image);
		wednesday_image= (ImageView) findViewById(R.id.wednesday_image);
		thursday_image = (ImageView) findViewById(R.id.thursday_image);
		friday_image = (ImageView) findViewById(R.id.friday_image);
		saturday_image= (ImageView) findViewById(R.id.saturday_image);
		

		
		sunday_layout= (RelativeLayout) findViewById(R.id.sunday_layout);
		sunday_layout.setOnClickListener(this);
		monday_layout = (RelativeLayout) findViewById(R.id.monday_layout);
		monday_layout.setOnClickListener(this);
		tuesday_layout = (RelativeLayout) findViewById(R.id.tuesday_layout);
		tuesday_layout.setOnClickListener(this);
		wednesday_layout = (RelativeLayout) findViewById(R.id.wednesday_layout);
		wednesday_layout.setOnClickListener(this);
		thursday_layout = (RelativeLayout) findViewById(R.id.thursday_layout);
		thursday_layout.setOnClickListener(this);
		friday_layout = (RelativeLayout) findViewById(R.id.friday_layout);
		friday_layout.setOnClickListener(this);
		saturday_layout= (RelativeLayout) findViewById(R.id.saturday_layout);
		saturday_layout.setOnClickListener(this);
	}
		
	/**
	 * Sets nothing, so every row starts with its flag false and its image as the layout draws it.
	 */
	private void initData()
	{
				
	}
	@Override
	public void onClick(View v) {
		// Every day case follows the same toggle: starting with the flag false, the first tap sets
		// the image INVISIBLE and the flag true, the second sets it VISIBLE and the flag false,
		// and so on. The back-arrow case calls finish() without setting a result.
		switch (v.getId()) {
		case R.id.sunday_layout:
		if(IsChange_sunday)
		{
			sunday_image.setVisibility(View.VISIBLE);
			IsChange_sunday=false;
		}else
		{
			sunday_image.setVisibility(View.INVISIBLE);
			IsChange_sunday=true;
		}
		break;
		case R.id.monday_layout:
		if(IsChange_monday)
		{
			monday_image.setVisibility(View.VISIBLE);
			IsChange_monday=false;
		}else
		{
			monday_image.setVisibility(View.INVISIBLE);
			IsChange_monday=true;
		}
		break;
		case R.id.tuesday_layout:
		if(IsChange_tuesday)
		{
			tuesday_image.setVisibility(View.VISIBLE);
			IsChange_tuesday=false;
		}else
		{
			tuesday_image.setVisibility(View.INVISIBLE);
			IsChange_tuesday=true;
		}
		break;
		case R.id.wednesday_layout:
		if(IsChange_wednesday)
		{
			wednesday_image.setVisibility(View.VISIBLE);
			IsChange_wednesday=false;
		}else
		{
			wednesday_image.setVisibility(View.INVISIBLE);
			IsChange_wednesday=true;
		}
		break;
		case R.id.thursday_layout:
		if(IsChange_thursday)
		{
			thursday_image.setVisibility(View.VISIBLE);
			IsChange_thursday=false;
		}else
		{
			thursday_image.setVisibility(View.INVISIBLE);
			IsChange_thursday=true;
		}
		break;
		case R.id.friday_layout:
		if(IsChange_friday)
		{
			friday_image.setVisibility(View.VISIBLE);
			IsChange_friday=false;
		}else
		{
			friday_image.setVisibility(View.INVISIBLE);
			IsChange_friday=true;
		}
		break;
		case R.id.saturday_layout:
		if(IsChange_saturday)
		{
			saturday_image.setVisibility(View.VISIBLE);
			IsChange_saturday=false;
		}else
		{
			saturday_image.setVisibility(View.INVISIBLE);
			IsChange_saturday=true;
		}
		break;

		case R.id.title_bar_left_iv:
			finish();
			break;
		default:
			break;
		}
	}
}
