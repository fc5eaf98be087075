package com.gardenor.location.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.utils.Constant;
import com.gardenor.location.utils.ResourceUtils;

/**
 * 地点搜索: geocodes the typed place in the current city and returns its "lat" and "lng".
 */
public class SearchActivity extends Activity implements View.OnClickListener,
		OnGetGeoCoderResultListener {
	private EditText search_et;
	private GeoCoder mSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this,
				"gardenor_location_activity_search"));
		findViewById(ResourceUtils.getId(this, "title_bar_left_iv"))
				.setOnClickListener(this);
		((TextView) findViewById(ResourceUtils.getId(this, "title_bar_title_tv")))
				.setText(getString(ResourceUtils.getStringId(this,
						"gardenor_location_search")));
		search_et = (EditText) findViewById(ResourceUtils.getId(this, "search_et"));
		findViewById(ResourceUtils.getId(this, "search_btn")).setOnClickListener(
				this);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getId(this, "title_bar_left_iv")) {
			finish();
		} else if (v.getId() == ResourceUtils.getId(this, "search_btn")) {
			String address = search_et.getText().toString().trim();
			if (!"".equals(address)) {
				mSearch.geocode(new GeoCodeOption().city(Constant.currentCity)
						.address(address));
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
				|| result.getLocation() == null) {
			PromptManager.toast(this, getString(ResourceUtils.getStringId(this,
					"gardenor_location_search_not_found")));
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("lat", result.getLocation().latitude);
		intent.putExtra("lng", result.getLocation().longitude);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

	}
}
