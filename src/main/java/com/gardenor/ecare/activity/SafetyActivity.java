/*
 * Lists a terminal's safety zones (fences) and lets the user add, edit, refresh and delete them.
 * initData sends a getfencinglist JSON command through TcpAsyncTaskAll, and the reply reaches
 * safezoomListHandler. That handler swaps in the returned list, derives each zone's centre and
 * size from its fencingdesc string, redraws the adapter, and then starts one Baidu reverse-geocode
 * per zone to fill in addresses. Adding and editing open SafetyEditActivity under request code
 * 10086, and a 10087 result triggers a reload. Deleting goes through CancelTerminalDialog and
 * deletesafezoomHandler, which reloads on success; the isDestroy flag makes both handlers ignore
 * replies that arrive after onDestroy.
 */
package com.gardenor.ecare.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.gardenor.ecare.entity.SafeZoom;
import com.gardenor.ecare.extra.view.PullRefreshListView;
import com.gardenor.ecare.util.TcpAsyncTaskAll;
import com.gardenor.icare.old.R;
import com.gardenor.location.activity.SafetyEditActivity;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.utils.ImageUtils;
import com.gardenor.location.utils.MapUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 安全区域界面 */
public class SafetyActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	PullRefreshListView safety_listview; // 安全区域列表
	Context context;
	/**
	 * Replaced wholesale by safezoomListHandler on each successful load. The adapter reads this
	 * field directly, so it always shows the current list. It starts empty, so no rows appear
	 * before the first reply.
	 */
	ArrayList<SafeZoom> safeZooms = new ArrayList<SafeZoom>();
	SafeListViewAdapter safeListViewAdapter;
	/**
	 * Terminal whose zones are shown; it is sent in every request and forwarded to
	 * SafetyEditActivity.
	 */
	private String terminalid;
	WaitDialog waitDialog;
	ImageView title_bar_right_image;
	private TextView fencing_count_tv;
	/**
	 * Set in onDestroy; both handlers check it so late network replies don't touch views of a
	 * finished activity.
	 */
	private boolean isDestroy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safety);
		context = this;
		// Registered with AppManager here and removed again by finishActivity in onDestroy.
		AppManager.getInstatnce().addActivity(this);
		terminalid = getIntent().getStringExtra("terminalid");
		// initView must run first because it creates waitDialog, which the next line shows.
		initView();
		waitDialog.show();
		initData();
	}

	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.security_area));
		ImageView icon_iv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
		icon_iv.setVisibility(View.VISIBLE);
		// The terminal id must be a key of GlobalParams.dict; a missing entry makes get return
		// null and the gender read throw.
		Bitmap imageBitmap = ImageUtils.getImageBitmap(this,
				CommonUtils.getUserTerminalId(terminalid),
				GlobalParams.dict.get(terminalid).gender);
		icon_iv.setImageBitmap(imageBitmap);
		TextView name_tv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		name_tv.setVisibility(View.VISIBLE);
		name_tv.setText(CommonUtils.idToName(terminalid));
		safety_listview = (PullRefreshListView) findViewById(R.id.safety_listview);
		safety_listview.setCanRefresh(true);
		safety_listview
				.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

					@Override
					public void onRefresh() {
						// Marks the reload as user-started so the list handler ends the pull
						// animation with onRefreshComplete instead of only updating the timestamp.
						isUserRefresh = true;
						initData();
					}

					@Override
					public void onLoadMore() {
					}
				});
		// The right title button adds a zone; safezoomListHandler hides it once 10 zones exist.
		title_bar_right_image = (ImageView) findViewById(R.id.title_bar_right_iv);
		title_bar_right_image.setImageResource(R.drawable.selector_title_add_btn);
		title_bar_right_image.setOnClickListener(this);
		fencing_count_tv = (TextView) findViewById(R.id.fencing_count_tv);		
		waitDialog = new WaitDialog(this, R.style.wait_dialog);
		safeListViewAdapter = new SafeListViewAdapter(this);
		safety_listview.setAdapter(safeListViewAdapter);
		safety_listview.setOnItemClickListener(this);
		safety_listview.setOnItemLongClickListener(this);
	}

	private void initData() {
		// Asynchronous: the reply is delivered to safezoomListHandler, which also dismisses
		// waitDialog and ends any pull refresh.
		TcpAsyncTaskAll tcpAsyncTaskAll = new TcpAsyncTaskAll(
				safezoomListHandler, "safezoomlist", context);
		tcpAsyncTaskAll.execute(getsafezoomlist());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			finish();
			break;
		case R.id.title_bar_right_iv:// 添加安全区域
			Intent intent = new Intent(this, SafetyEditActivity.class);
			intent.putExtra("terminalid", terminalid);
			// intenttype 1 opens the editor for a new zone, with empty id, name and description,
			// circle type 1 and notice 3 as defaults.
			intent.putExtra("intenttype", 1);
			intent.putExtra("fencingid", "");
			intent.putExtra("fencingdesc", "");
			intent.putExtra("fencingtype", 1);
			intent.putExtra("fencingname", "");
			intent.putExtra("notice", 3);
			// onActivityResult reloads only when the editor returns result code 10087 for this
			// request code.
			startActivityForResult(intent, 10086);
			break;
		default:
			break;
		}

	}

	/**
	 * 编辑安全区域
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are offset by one from data indexes: position 1 maps to safeZooms.get(0).
		int i = position - 1;
		Intent intent = new Intent(this, SafetyEditActivity.class);
		intent.putExtra("terminalid", terminalid);
		// intenttype 2 means editing; the zone's stored fields are passed so the editor starts
		// from them.
		intent.putExtra("intenttype", 2);
		intent.putExtra("fencingtype", safeZooms.get(i).getFengcingtype());
		intent.putExtra("fencingid", safeZooms.get(i).getFencingid());
		intent.putExtra("fencingdesc", safeZooms.get(i).getFencingdesc());
		intent.putExtra("fencingname", safeZooms.get(i).getFencingname());
		intent.putExtra("notice", safeZooms.get(i).getNotice());
		startActivityForResult(intent, 10086);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10086 && resultCode == 10087) {
			waitDialog.show();
			initData();
		}
	}

	/**
	 * 构建获取安全区域列表的请求
	 */
	private String getsafezoomlist() {
		// Stays null if building the JSON throws, and that null is then returned as the request
		// body.
		String jsonData = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userkey", GlobalParams.userkey);
			jsonObject.put("terminalid", terminalid);
			jsonObject.put("cmd", "getfencinglist");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	/**
	 * 构建删除安全区域的请求
	 */
	private String Deletesafezoom(String fencingid) {
		// Same fields as the list request plus fencingid and userid; returns null if building the
		// JSON fails.
		String jsonData = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userkey", GlobalParams.userkey);
			jsonObject.put("terminalid", terminalid);
			jsonObject.put("fencingid", fencingid);
			jsonObject.put("userid", GlobalParams.userid);
			jsonObject.put("cmd", "deletefencing");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	/** 安全区域列表的适配器 */
	public class SafeListViewAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public SafeListViewAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts the activity's safeZooms field at call time, so replacing that list and
			// calling notifyDataSetChanged is enough to show new data.
			return safeZooms.size();
		}

		@Override
		public Object getItem(int position) {
			return safeZooms.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in the tag, skipping inflation and view
			// lookups.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = layoutInflater.inflate(R.layout.safetylist_item, null);
				viewHolder.safetylist_item_title = (TextView) view
						.findViewById(R.id.safetylist_item_title);
				viewHolder.safetylist_item_info = (TextView) view
						.findViewById(R.id.safetylist_item_info);
				viewHolder.safetylist_item_rect = (TextView) view
						.findViewById(R.id.safetylist_item_rect);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			final SafeZoom safeZoom = safeZooms.get(position);
			viewHolder.safetylist_item_title.setText(safeZoom.getFencingname());
			// The address is written by getAddressResult's callback, which calls
			// notifyDataSetChanged again once it arrives.
			viewHolder.safetylist_item_info.setText(safeZoom.getAddress());
			// Type 1 is a circle shown by its diameter, so a radius of 150 displays 300. Type 2
			// uses the width and height computed in safezoomListHandler, and any other type shows
			// only the polygon label.
			if (safeZoom.getFengcingtype() == 1) {
					viewHolder.safetylist_item_rect
					    .setText(getString(R.string.diameter) + safeZoom.getRadius() * 2 + getString(R.string.meter));
			} else if (safeZoom.getFengcingtype() == 2) {
					viewHolder.safetylist_item_rect.setText(getString(R.string.length)+ safeZoom.width
							+ getString(R.string.meter) + "," + getString(R.string.width)+safeZoom.height+ getString(R.string.meter));
			} else {
				viewHolder.safetylist_item_rect.setText(getString(R.string.polygon));
			}
			return view;
		}

		public class ViewHolder {
			public TextView safetylist_item_title;
			public TextView safetylist_item_info;
			public TextView safetylist_item_rect;
		}
	}

	/**
	 * Confirmation dialog for deleting one zone; confirming sends deletefencing and lets
	 * deletesafezoomHandler reload the list.
	 */
	public class CancelTerminalDialog extends Dialog {
		Context context;
		String fencingid;
		String fencingname;
		Button sureBtn, cancelBtn;
		TextView myTerminal;

		public CancelTerminalDialog(Context context, String fencingname, String fcid) {
			super(context);
			this.context = context;
			this.fencingid = fcid;
			this.fencingname = fencingname;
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
			Window dialogWindow = getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = GlobalParams.dialogWidth;// 设置dialog的宽度
			dialogWindow.setAttributes(lp);
			// Transparent window background so only the layout's own drawing shows around the
			// content.
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		public void initDialogView() {
			myTerminal = (TextView) findViewById(R.id.myTerminal);
			myTerminal.setText(getString(R.string.delete));
			TextView dialog_msg_tv = (TextView) findViewById(R.id.dialog_msg_tv);
			dialog_msg_tv.setText(getString(R.string.confirm_delete));

			sureBtn = (Button) findViewById(R.id.sureBtn);
			sureBtn.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Acts on ACTION_UP, when the finger lifts; returning false leaves the event
					// to the button's normal handling.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						dismiss();
						String Deletesafezoomjson = Deletesafezoom(fencingid);
						// The outcome is delivered to deletesafezoomHandler with arg1 as the
						// result code.
						TcpAsyncTaskAll tcpAsyncTaskAll = new TcpAsyncTaskAll(
								waitDialog, deletesafezoomHandler,
								"resultcode", context);
						tcpAsyncTaskAll.execute(Deletesafezoomjson);
					}
					return false;
				}
			});
			cancelBtn = (Button) findViewById(R.id.cancelBtn);
			cancelBtn.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						dismiss();
					}
					return false;
				}
			});
		}

	}




	/**
	 * True only between a pull-to-refresh and the next list reply.
	 */
	private boolean isUserRefresh;
	/**
	 * Receives list replies: arg1 0 carries an ArrayList<SafeZoom> in obj, and 497 means no
	 * connection. Any other code only dismisses the dialog and updates the refresh time.
	 */
	Handler safezoomListHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (!isDestroy) {
				if (waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				// The timestamp uses the pattern MM-dd HH:mm:ss, prefixed with the refresh_time
				// string.
				String refreshTime = getString(R.string.refresh_time)
						+ new SimpleDateFormat("MM-dd HH:mm:ss")
						.format(new Date());
				if (isUserRefresh) {
					isUserRefresh = false;
					safety_listview.onRefreshComplete(refreshTime);
				} else {
					safety_listview.setRefreshTime(refreshTime);
				}
				switch (msg.arg1) {
				case 0:
					safeZooms = (ArrayList<SafeZoom>) msg.obj;
					// At most 10 zones: with 7 returned, remaining is 3 and the add button stays
					// visible, while at 10 it is hidden. INVISIBLE keeps the button's space in the
					// title bar.
					int remaining = 10-safeZooms.size();//剩余的围栏
					if(remaining>0){
						title_bar_right_image.setVisibility(View.VISIBLE);
					}else{
						title_bar_right_image.setVisibility(View.INVISIBLE);
					}
					fencing_count_tv.setText(remaining+"");
					for (SafeZoom safeZoom : safeZooms) {
						// Circle descriptions are "lat,lng,radius" with coordinates in millionths
						// of a degree, so "1000000,2000000,300" gives LatLng(1.0, 2.0) and radius
						// 300.
						if (safeZoom.getFengcingtype() == 1) {
							String[] split = safeZoom.getFencingdesc()
									.split(",");

							LatLng latLngA = new LatLng(
									Double.valueOf(split[0]) / 1E6,
									Double.valueOf(split[1]) / 1E6);
							safeZoom.setLatLng(latLngA);
							safeZoom.setRadius(Integer.parseInt(split[2]));
						} else {
							// Every non-circle type takes this branch. The points are sorted by
							// MapUtils.sort and split on ';', and at least three points are needed
							// or get(2) throws.
							safeZoom.setFencingdesc(MapUtils.sort(safeZoom
									.getFencingdesc()));
							String[] split = safeZoom.getFencingdesc().split(
									";");
							List<LatLng> asList = new ArrayList<LatLng>();
							for (int i = 0; i < split.length; i++) {
								LatLng latLng = MapUtils.LatLng(split[i]);
								asList.add(latLng);
							}

							// Centre longitude is the midpoint of points 1 and 2, and centre
							// latitude the midpoint of points 0 and 1. Points 1-2 therefore give
							// the width and points 1-0 the height.
							double lngDiff = asList.get(1).longitude
									- asList.get(2).longitude;

							double centerLng = asList.get(2).longitude
									+ (lngDiff / 2);

							double latDiff = asList.get(0).latitude
									- asList.get(1).latitude;
							double centerLat = asList.get(1).latitude
									+ (latDiff / 2);

							LatLng latLng = new LatLng(centerLat, centerLng);
							safeZoom.setLatLng(latLng);

							double widthDistance = DistanceUtil.getDistance(
									asList.get(1), asList.get(2));
							// Rounds to the nearest 10 m: 1234 m gives (int)123.9 * 10 = 1230, and
							// 1236 m gives 1240.
							safeZoom.width = ((int) ((widthDistance / 10) + 0.5)) * 10;

							double heightDistance = DistanceUtil.getDistance(
									asList.get(1), asList.get(0));
							safeZoom.height = ((int) ((heightDistance / 10) + 0.5)) * 10;
							
							// Both sides are capped at 2000 m for display.
							safeZoom.width=safeZoom.width>2000?2000:safeZoom.width;
							safeZoom.height=safeZoom.height>2000?2000:safeZoom.height;
							
						}

					}
					// Redraws with sizes before addresses arrive. Addresses are requested only
					// after the loop because each lookup needs the LatLng set above.
					safeListViewAdapter.notifyDataSetChanged();
					for (int i = 0; i < safeZooms.size(); i++) {
						getAddressResult(safeZooms.get(i));
					}
					break;
				case 497:
					PromptManager.toast(
							getApplicationContext(),
							getString(R.string.app_no_connection));
					break;

				default:
					break;
				}

			}
		}

	};
	
	/**
	 * On a successful delete, reloads the list; that reply goes through safezoomListHandler like
	 * any other.
	 */
	Handler deletesafezoomHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isDestroy) {
				switch (msg.arg1) {
				case 0:
					String safezoomlistjson = getsafezoomlist();
					TcpAsyncTaskAll tcpAsyncTaskAll = new TcpAsyncTaskAll(
							waitDialog, safezoomListHandler, "safezoomlist",
							context);
					tcpAsyncTaskAll.execute(safezoomlistjson);
					break;
				case 497:
					PromptManager.toast(
							SafetyActivity.this.getApplicationContext(),
							getString(R.string.app_no_connection));
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Creates a separate GeoCoder per zone. The lookup is asynchronous, writes into the given
	 * SafeZoom object and then redraws the list. On a null or error result the address is left as
	 * it was.
	 */
	public void getAddressResult(final SafeZoom safezoom) {

		// 创建地理编码检索实例
		final GeoCoder mSearch = GeoCoder.newInstance();

		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			// 反地理编码查询结果回调函数
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// This zone's lookup is done; its coder is released.
				mSearch.destroy();
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					// 详细地址获取失败
					return;
				} else {
					// 详细地址获取成功
					safezoom.setAddress(result.getAddress());
					safeListViewAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		};

		mSearch.setOnGetGeoCodeResultListener(listener);

		ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
		reverseGeoCodeOption.location(safezoom.getLatLng());
		mSearch.reverseGeoCode(reverseGeoCodeOption);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Uses the same one-row offset as onItemClick; returning true consumes the long press, so
		// no item click follows.
		int i = position - 1;
		new CancelTerminalDialog(this, safeZooms.get(i).getFencingname(), safeZooms.get(i).getFencingid()).show();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// From here on, both handlers skip any reply still arriving.
		isDestroy = true;
		AppManager.getInstatnce().finishActivity(this);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent onResume/onPause pair lets the Umeng analytics SDK time this page's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);	
		
	}
}
