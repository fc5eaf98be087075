/*
 * Forwards each lifecycle callback shown here to a BPMDViewController and carries out its
 * fence-list loads. getFencingList passes the request parameters and the handler to
 * NetUtils.loadData, and the reply comes back as message 1010. The reply is parsed in two steps,
 * and the resulting list of FencingListResult goes to the controller's processData. A null reply
 * shows a no-connection toast instead.
 */
package com.gardenor.ecare.activity;

import android.os.Bundle;
import android.os.Message;

import com.gardenor.ecare.extra.net.FencingListParams;
import com.gardenor.ecare.extra.net.FencingListResult;
import com.gardenor.ecare.extra.viewcontroller.BPMDViewController;
import com.gardenor.ecare.extra.viewcontroller.BasePMDViewController;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PushMsgDetailActivity extends BaseActivity{
	private BasePMDViewController mViewController;
	private MyHandler handler=new MyHandler(){

		@Override
		public void handleMessage(Message msg) {
		
			switch (msg.what) {
			// Reply to a load started by getFencingList; msg.obj holds the raw response text, and
			// null is treated as no connection.
			case 1010:
				String result = (String) msg.obj;
				if (result!=null) {
					int retCode = NetUtils.firstParse(result);
					// Only a first-parse code of 0 leads to the list parse; any other code is
					// dropped without a prompt.
					if (retCode == 0) {
						List<FencingListResult> fencingresult = NetUtils.secondParse(new TypeToken<List<FencingListResult>>(){}.getType(), result);
						mViewController.processData(fencingresult);
					}
				}else{
					PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	public void getFencingList(FencingListParams fencingListParams){
		NetUtils.loadData(handler, fencingListParams,this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller must exist before any forwarding call below, so it is created here, right
		// after the superclass call.
		mViewController=new BPMDViewController(this);
		mViewController.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mViewController.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mViewController.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.isDestroy=true;
		mViewController.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mViewController.onLowMemory();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mViewController.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mViewController.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mViewController.onSaveInstanceState(outState);
	}
	
}
