package com.gardenor.ecare.extra.viewcontroller;

import android.os.Bundle;

import com.gardenor.ecare.activity.PushMsgDetailActivity;
import com.gardenor.ecare.extra.net.FencingListParams;
import com.gardenor.ecare.extra.net.FencingListResult;
import com.gardenor.location.viewcontroller.ViewController;

import java.util.List;

/**
 * Base of the push message detail views. The hooks do nothing by default, so subclasses override
 * only the ones they need.
 */
public class BasePMDViewController extends ViewController {

	public BasePMDViewController(PushMsgDetailActivity context, int mainViewId) {
		super(context, mainViewId);
	}

	public void onCreate(Bundle savedInstanceState) {

	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onDestroy() {

	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void onLowMemory() {

	}

	public void onStart() {

	}

	public void onStop() {

	}

	/**
	 * The host sends the request and hands the reply to processData.
	 */
	protected void getFencingList(FencingListParams fencingListParams) {
		((PushMsgDetailActivity) context).getFencingList(fencingListParams);
	}

	public void processData(List<FencingListResult> data) {

	}
}
