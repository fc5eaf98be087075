/*
 * An Android screen lets the user choose when an alarm fires: on entering (1), on exiting (2), or
 * both (3). The choice is kept in notice. Tapping one of the three row layouts or changing one of
 * the three radio buttons sets notice and marks the matching radio with setSelected while clearing
 * the other two, so only one radio is shown as chosen. initData loads the caller's "notice" value;
 * on back the current value is returned under the same key with result code 0.
 */
package com.gardenor.ecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenor.icare.old.R;

public class SafeCautionruleAcitvity extends BaseActivity implements View.OnClickListener{
	TextView title_bar_name;
	RelativeLayout bothLayout;
	RelativeLayout enterLayout;
	RelativeLayout exitLayout;
	RadioButton bothRadio;
	RadioButton enterRadio;
	RadioButton exitRadio;
	// 1 = enter, 2 = exit, 3 = both
	int notice = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_safecautionrule );
		initview();
		initData();
	}

	private void initview() {
		title_bar_name = (TextView) findViewById( R.id.title_bar_name );
		title_bar_name.setText("设置报警规则");
		bothLayout = (RelativeLayout) findViewById( R.id.bothLayout );
		enterLayout = (RelativeLayout) findViewById( R.id.enterLayout );
		exitLayout = (RelativeLayout) findViewById( R.id.exitLayout );
		bothLayout.setOnClickListener( this );
		enterLayout.setOnClickListener( this );
		exitLayout.setOnClickListener( this );
		
		bothRadio = (RadioButton) findViewById( R.id.bothRadio );
		// This mark is only temporary: initData runs right after and sets the marks from notice,
		// so with the default value the enter radio ends up marked.
		bothRadio.setSelected( true );
		enterRadio = (RadioButton) findViewById( R.id.enterRadio );
		exitRadio = (RadioButton) findViewById( R.id.exitRadio );
		
		// These listeners handle direct taps on the radios, and onClick handles taps on the rows;
		// both paths write the same notice values and selected marks.
		bothRadio.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					notice =3;
					bothRadio.setSelected( true );
					enterRadio.setSelected( false );
					exitRadio.setSelected( false );
				}
				
			}
		});
		enterRadio.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					notice =1;
					bothRadio.setSelected( false );
					enterRadio.setSelected( true );
					exitRadio.setSelected( false );
				}
				
			}
		});
		exitRadio.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					notice =2;
					bothRadio.setSelected( false );
					enterRadio.setSelected( false );
					exitRadio.setSelected( true );
				}
				
			}
		});
		
		
	}
	private void initData() {
		notice = getIntent().getIntExtra("notice", 1);
		// A value other than 1, 2 or 3 matches no case, so the marks stay as initview left them
		// (both marked) while notice keeps the value that came in.
		switch (notice){
		case 1:
			bothRadio.setSelected( false );
			enterRadio.setSelected( true );
			exitRadio.setSelected( false );
			break;
		case 2:
			bothRadio.setSelected( false );
			enterRadio.setSelected( false );
			exitRadio.setSelected( true );
			break;
		case 3:
			bothRadio.setSelected( true );
			enterRadio.setSelected( false );
			exitRadio.setSelected( false );
			break;
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id){
		// Row to value: bothLayout gives 3, enterLayout gives 1, exitLayout gives 2, the same as
		// the radio listeners.
		case R.id.bothLayout:
			notice =3;
			bothRadio.setSelected( true );
			enterRadio.setSelected( false );
			exitRadio.setSelected( false );
			break;
		case R.id.enterLayout:
			notice =1;
			bothRadio.setSelected( false );
			enterRadio.setSelected( true );
			exitRadio.setSelected( false );
			break;
		case R.id.exitLayout:
			notice=2;
			bothRadio.setSelected( false );
			enterRadio.setSelected( false );
			exitRadio.setSelected( true );
			break;
			
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		// The current notice is returned even if the user changed nothing, so the caller always
		// gets a value back on the first back press; other keys get default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent();
			intent.putExtra("notice", notice);
			setResult(0,intent);
			finish();
			isExit = true;
		} else {
			isExit= super.onKeyDown(keyCode, event);
		}
		 return isExit; 
	}
	

	
}
