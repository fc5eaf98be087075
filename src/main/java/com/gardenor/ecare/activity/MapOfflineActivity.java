/*
 * Offline map manager built on the Baidu MKOfflineMap module. localMapList holds the packages the
 * module already knows, whether downloaded or in progress, and feeds LocalMapAdapter. The hot city
 * list and the search dialog both use HotCityAdapter and hide any city whose cityID is already in
 * localMapList. Starting, updating or deleting a map goes to mOffline; localMapList is then
 * reloaded or edited and refreshHotCityList runs. onGetOfflineMapState reloads the list when the
 * module reports progress or new packages, and mOffline is destroyed together with the activity.
 */
package com.gardenor.ecare.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapOfflineActivity extends BaseActivity implements View.OnClickListener, MKOfflineMapListener {

	EditText searchCityEdit;
	ImageView searchCityImg;
	MKOfflineMap mOffline = null;
	ListView localMapListView;
	/**
	 * Shared by LocalMapAdapter, refreshHotCityList and the search dialog. It is replaced by a
	 * fresh getAllUpdateInfo result on updates, and LocalMapAdapter reads the field itself, so
	 * notifyDataSetChanged after a reassignment shows the new list.
	 */
	ArrayList<MKOLUpdateElement> localMapList;
	LocalMapAdapter localMapAdapter;
	ListView hotCityListView;
	HotCityAdapter hotCityAdapter;

	/**
	 * Prefix for the progress label, read once in onCreate; getView appends the ratio and "%".
	 */
	private String downloading_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapoffline);
		downloading_progress = getString(R.string.downloading_progress);
		initView();
	}

	private void initView() {

		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);

		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.offline_map));

		mOffline = new MKOfflineMap();

		// init registers this activity as the MKOfflineMapListener and runs before every other
		// call on mOffline in this class.
		mOffline.init(this);

		searchCityEdit = (EditText) findViewById(R.id.searchCityEdit);
		searchCityEdit.requestFocus();
		
		searchCityImg = (ImageView) findViewById(R.id.searchCityImg);
		searchCityImg.setOnClickListener(this);

		localMapListView = (ListView) findViewById(R.id.localMapList);
		localMapList = mOffline.getAllUpdateInfo();
		// A null result is replaced by an empty list, so getCount, the resume loop and both
		// filtering loops work with no stored maps.
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}

		localMapAdapter = new LocalMapAdapter();
		localMapListView.setAdapter(localMapAdapter);

		// 继续未完成的下载
		for (MKOLUpdateElement update : localMapList) {
			if (update.ratio != 100) {
				mOffline.start(update.cityID);
			}
		}

		hotCityListView = (ListView) findViewById(R.id.hotCityList);

		hotCityAdapter = new HotCityAdapter();
		hotCityListView.setAdapter(hotCityAdapter);

		// Must come after localMapList is loaded, because the hot cities are filtered against it.
		refreshHotCityList();

		Utils.setListViewHeightBasedOnChildren(localMapListView);
		Utils.setListViewHeightBasedOnChildren(hotCityListView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchCityImg:
			// The input is trimmed first, so text made only of spaces counts as empty and shows
			// the toast instead of searching.
			String searchCity = searchCityEdit.getText().toString().trim();
			if (!"".equals(searchCity)) {
				// A new dialog is built for each search and kept in mySearchDialog, where the
				// download click and the handler find it to close it. A null searchCity result is
				// handled inside the dialog.
				mySearchDialog = new MySearchDialog(this, mOffline.searchCity(searchCity));
				if (!mySearchDialog.isShowing()) {
					mySearchDialog.show();
				}
			} else {
				PromptManager.toast(getApplicationContext(), getString(R.string.input_city_name));
			}
			break;
		case R.id.title_bar_left_iv:
			this.finish();
			break;
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		// Download progress report: the whole list is reloaded so that each row shows the current
		// ratio.
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
			localMapList = mOffline.getAllUpdateInfo();
			localMapAdapter.notifyDataSetChanged();
			Utils.setListViewHeightBasedOnChildren(localMapListView);
			break;
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			// state is the number of new offline packages, not a city id: the list is reloaded to
			// show them.
			localMapList = mOffline.getAllUpdateInfo();
			localMapAdapter.notifyDataSetChanged();
			Utils.setListViewHeightBasedOnChildren(localMapListView);
			Log.d("OfflineMap", String.format("add offlinemap num:%d", state));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the offline module, so its callbacks no longer reach this screen.
		mOffline.destroy();
	}

	// 热门城市中去掉已在本地列表中的城市
	public void refreshHotCityList() {
		ArrayList<MKOLSearchRecord> list = mOffline.getHotCityList();
		// list is the one handed to the adapter, while loopList is a copy that is iterated, so
		// removing from list inside the loop does not disturb the iteration. Example: hot cities
		// 131 and 289 with local map 289 leave only 131 shown.
		ArrayList<MKOLSearchRecord> loopList = new ArrayList<MKOLSearchRecord>();
		loopList.addAll(list);

		for (MKOLUpdateElement update : localMapList) {
			for (MKOLSearchRecord mkolSearchRecord : loopList) {
				if (mkolSearchRecord.cityID == update.cityID) {
					list.remove(mkolSearchRecord);
				}
			}
		}

		hotCityAdapter.setData(list);
		Utils.setListViewHeightBasedOnChildren(hotCityListView);
	}

	/**
	 * Serves both the hot city list and the search dialog. setData keeps the given list reference,
	 * and getCount reports 0 until setData has been called.
	 */
	public class HotCityAdapter extends BaseAdapter {

		private List<MKOLSearchRecord> hotCityList;

		public void setData(List<MKOLSearchRecord> hotCityList) {
			this.hotCityList = hotCityList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return hotCityList == null ? 0 : hotCityList.size();
		}

		@Override
		public Object getItem(int position) {
			return hotCityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view without a holder tag is inflated again instead of reused.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listview_item_hotcity, null);
				holder.cityNameText = (TextView) convertView.findViewById(R.id.cityNameText);
				holder.downloadCityImg = (ImageView) convertView.findViewById(R.id.downloadCityImg);
				holder.mapSizeText = (TextView) convertView.findViewById(R.id.mapSizeText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MKOLSearchRecord record = hotCityList.get(position);
			holder.cityNameText.setText(record.cityName);
			// size is treated as bytes and shown in megabytes to two decimals; for example,
			// 5,242,880 / 1,048,576 gives "5.00M".
			holder.mapSizeText.setText(String.format("%.2f", record.size / (1024.0 * 1024)) + "M");
			holder.downloadCityImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a network only a toast is shown. With one, the download starts,
					// localMapList is reloaded so the city moves into the local list,
					// refreshHotCityList drops it from the hot list, and any open search dialog is
					// closed.
					if (Utils.isNetworkConnected(MapOfflineActivity.this)) {
						mOffline.start(record.cityID);
						PromptManager.toast(getApplicationContext(), getString(R.string.start_download_map));
						localMapList = mOffline.getAllUpdateInfo();
						localMapAdapter.notifyDataSetChanged();
						refreshHotCityList();
						Utils.setListViewHeightBasedOnChildren(localMapListView);
						if (mySearchDialog != null) {
							mySearchDialog.cancelDialog();
						}
					} else {
						PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
					}

				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView cityNameText;
			ImageView downloadCityImg;
			TextView mapSizeText;
		}
	}

	MySearchDialog mySearchDialog;

	/**
	 * Drop-down of search results anchored under the search field; records is the raw searchCity
	 * result and may be null.
	 */
	public class MySearchDialog extends Dialog {

		private ListView mListView;
		HotCityAdapter mAdapter;
		private ArrayList<MKOLSearchRecord> records;

		public MySearchDialog(Activity mContext, ArrayList<MKOLSearchRecord> records) {
			super(mContext);
			this.records = records;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_mapoffline);
			setDialogAttributes();
			initDialogView();
		}

		/**
		 * 设置Dialog的参数与位置
		 */
		public void setDialogAttributes() {
			Window dialogWindow = getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.TOP);
			DisplayMetrics dm = new DisplayMetrics();// 手机屏幕信息类
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Worked example: a 1920 px screen and a 100 px search field whose top is at y 300
			// give a dialog at y 400 that is 1520 px tall and as wide as the field.
			lp.width = searchCityEdit.getWidth();// 设置Dialog的宽度为控件的宽度
			int[] location = new int[2];
			searchCityEdit.getLocationInWindow(location);
			lp.height = dm.heightPixels - location[1] - searchCityEdit.getHeight();
			lp.y = location[1] + searchCityEdit.getHeight();
			dialogWindow.setAttributes(lp);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		/**
		 * 初始化Dialog的界面
		 */
		public void initDialogView() {
			mListView = (ListView) findViewById(R.id.searchListView);
			// myRecords is a filtered copy while records is iterated, so removals do not affect
			// the loop; remove takes the object and drops one match.
			ArrayList<MKOLSearchRecord> myRecords = new ArrayList<MKOLSearchRecord>();
			if (records != null) {
				myRecords.addAll(records);

				for (MKOLUpdateElement update : localMapList) {
					for (MKOLSearchRecord record : records) {
						if (update.cityID == record.cityID) {
							myRecords.remove(record);
						}
					}
				}

				// When every result is already local, or when searchCity returned null (below),
				// the close is posted through handler message 0 instead of being dismissed here,
				// so it runs after the current onCreate has returned.
				if (myRecords.isEmpty()) {
					handler.sendEmptyMessage(0);
					PromptManager.toast(getApplicationContext(), getString(R.string.offline_map_downloaded));
				}

				mAdapter = new HotCityAdapter();
				mAdapter.setData(myRecords);
				mListView.setAdapter(mAdapter);
			} else {
				handler.sendEmptyMessage(0);
				PromptManager.toast(getApplicationContext(), getString(R.string.check_your_input));
			}
		}

		/**
		 * Dismisses only while the dialog is showing, so a call on a closed dialog does nothing.
		 */
		public void cancelDialog() {
			if (isShowing()) {
				dismiss();
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Closes whichever dialog mySearchDialog refers to at that moment; onClick sets it
				// before show.
				mySearchDialog.cancelDialog();
				break;
			}
		};
	};

	public class LocalMapAdapter extends BaseAdapter {

		/**
		 * Obtained when the adapter is built in initView, after setContentView.
		 */
		private LayoutInflater layoutInflater = getLayoutInflater();

		@Override
		public int getCount() {
			return localMapList.size();
		}

		@Override
		public Object getItem(int position) {
			return localMapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.listview_item_localmap, null);
				holder.citynameText = (TextView) convertView.findViewById(R.id.citynameText);
				holder.deleteCityImg = (ImageView) convertView.findViewById(R.id.deleteCityImg);
				holder.statusText = (TextView) convertView.findViewById(R.id.statusText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MKOLUpdateElement mElement = localMapList.get(position);
			holder.citynameText.setText(mElement.cityName);
			// There are three row states: finished with an update available, finished with no
			// update, and still downloading.
			if (mElement.ratio == 100) {// 下载完成
				if (mElement.update) {// 有更新
					holder.statusText.setText(getString(R.string.click_to_update));
					holder.deleteCityImg.setBackgroundResource(R.drawable.down_mapoffline);
					holder.deleteCityImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// An update is done by removing the package and starting it again.
							// localMapList is left as it is here, and the next
							// TYPE_DOWNLOAD_UPDATE callback reloads it.
							mOffline.remove(mElement.cityID);
							mOffline.start(mElement.cityID);
							notifyDataSetChanged();
							Utils.setListViewHeightBasedOnChildren(localMapListView);
						}
					});
				} else {
					holder.statusText.setText(getString(R.string.downloaded));
					holder.deleteCityImg.setBackgroundResource(R.drawable.delete_mapoffline);
					holder.deleteCityImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Deletes the package and drops the row from localMapList;
							// refreshHotCityList then lets the city appear among the hot cities
							// again.
							mOffline.remove(mElement.cityID);
							localMapList.remove(mElement);
							notifyDataSetChanged();
							Utils.setListViewHeightBasedOnChildren(localMapListView);
							refreshHotCityList();
						}
					});
				}

			} else {
				// For example, a ratio of 45 shows the prefix followed by "45%".
				holder.statusText.setText(downloading_progress + mElement.ratio + "%");
				holder.deleteCityImg.setBackgroundResource(R.drawable.delete_mapoffline);
				holder.deleteCityImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deleting during a download goes through the same remove-and-refresh
						// steps as deleting a finished map.
						mOffline.remove(mElement.cityID);
						localMapList.remove(mElement);
						notifyDataSetChanged();
						Utils.setListViewHeightBasedOnChildren(localMapListView);
						refreshHotCityList();
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView citynameText;
			ImageView deleteCityImg;
			TextView statusText;
		}

	}
}
