/*
 * Shows when the service of the terminal passed in the intent expires, reading the expiry string
 * from GlobalParams.dict and rewriting it with Chinese date units.
 */
package com.gardenor.ecare.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyLogger;

public class ServiceRenewActivity extends BaseActivity implements View.OnClickListener {
	
	    TextView ServiceText,title_bar_name;
	    private String terminalid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_servicerenew);
		
		initView();	
		
		initData();
	}
	
	
	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		title_bar_name = (TextView) findViewById(R.id.title_bar_name);
		title_bar_name.setText("服务续费");
		ServiceText = (TextView) findViewById(R.id.ServiceText);
	}


	public void initData(){
		
		terminalid=getIntent().getStringExtra("terminalid");
		MyLogger.jLog().i(terminalid);
		String str=GlobalParams.dict.get(terminalid).expire;
		// Only hyphenated values are reformatted: the first hyphen becomes 年, the second 月, and 日
		// is appended; a value without hyphens is shown unchanged.
		if(str.indexOf("-")!=-1){
			
			str=str.replaceFirst("-", "年").replaceFirst("-", "月");
			str+="日";
		}
		ServiceText.setText(CommonUtils.idToName(terminalid)+"的服务截至"+str);
	}
	

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click closes the page.
		finish();
	}



}
