/*
 * Shows one pushed alert on a Baidu map. onCreate fills the title bar and message text from the
 * launching intent, marks the reported position and asks a GeoCoder for its address. For fence
 * alerts it also requests the terminal's fence list; processData picks the fence whose id came in
 * the intent and draws it as a circle or polygon. The lifecycle overrides forward to the MapView
 * and release the GeoCoder.
 */
package com.gardenor.ecare.extra.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.gardenor.ecare.activity.PushMsgDetailActivity;
import com.gardenor.ecare.extra.net.FencingListParams;
import com.gardenor.ecare.extra.net.FencingListResult;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.BitmapDescriptorHolder;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.utils.ImageUtils;
import com.gardenor.location.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class BPMDViewController extends BasePMDViewController {
	private MapView mMapView;
	private Context context;
	private BaiduMap mBaiduMap;
	private TextView pushmsg_detail_address_tv;
	/**
	 * Alert kind read from the intent's "type" extra; 7, 61 and 62 are the values acted on, and
	 * any other leaves the layout's title and shows no location.
	 */
	private int type;
	/**
	 * Set only for types 61 and 62, and read by processData to find the matching fence.
	 */
	private String fencingid;
	private String terminalid;
	private GeoCoder geoCoder;

	public BPMDViewController(PushMsgDetailActivity context) {
		super(context, R.layout.activity_pushmsgdetail);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must come first: it reads type and terminalid and looks up mBaiduMap, all of
		// which initData uses.
		initView();
		initData();
	}

	private void initView() {

		TextView title = (TextView) findViewById(R.id.title_bar_title_tv);
		View pushmsg_detail_desc_iv = findViewById(R.id.pushmsg_detail_desc_iv);
		TextView pushmsg_detail_desc_tv = (TextView) findViewById(R.id.pushmsg_detail_desc_tv);
		type = getIntent().getIntExtra("type", 0);

		String desc = getIntent().getStringExtra("desc");
		String time = getIntent().getStringExtra("time");
		// Expects "time" to hold a space followed by a token with a colon: a second token
		// "08:30:15" is cut at its last colon, giving "08:30" plus two spaces before desc.
		String[] timearray = time.split(" ");
		time = timearray[1].substring(0, timearray[1].lastIndexOf(":"))
				+ "  ";
		if (type == 7) {
			title.setText("SOS报警");
			pushmsg_detail_desc_iv.setBackgroundResource(R.drawable.sosmsg);
		} else if (type == 61) {
			title.setText(context.getString(R.string.arrived_notice));
			pushmsg_detail_desc_iv
					.setBackgroundResource(R.drawable.pushfencing_come);
		} else if (type == 62) {
			title.setText(context.getString(R.string.leave_notice));
			pushmsg_detail_desc_iv
					.setBackgroundResource(R.drawable.pushfencing_gone);
		}
		pushmsg_detail_desc_tv.setText(time + desc);
		findViewById(R.id.title_bar_left_iv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		terminalid = getIntent().getStringExtra("terminalid");
		ImageView icon_iv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
		icon_iv.setVisibility(View.VISIBLE);
		// terminalid must be a key of GlobalParams.dict, since its gender is read to pick the
		// avatar.
		Bitmap imageBitmap = ImageUtils.getImageBitmap(context,
				CommonUtils.getUserTerminalId(terminalid),
				GlobalParams.dict.get(terminalid).gender);
		icon_iv.setImageBitmap(imageBitmap);
		TextView name_tv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		name_tv.setVisibility(View.VISIBLE);
		name_tv.setText(CommonUtils.idToName(terminalid));
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.pushmsg_detail_mapview);
		// Index 3 is removed before index 2 so both calls hit the children they target; removing 2
		// first would shift the former child 3 down to 2.
		mMapView.removeViewAt(3);
		mMapView.removeViewAt(2);
		mBaiduMap = mMapView.getMap();
		pushmsg_detail_address_tv = (TextView) findViewById(R.id.pushmsg_detail_address_tv);
	}

	private void initData() {
		Intent intent = getIntent();
		int origilng = intent.getIntExtra("origilng", 0);
		int origilat = intent.getIntExtra("origilat", 0);
		// Both extras are integers in millionths of a degree, and 0 is used when one is absent.
		if (type == 7) {
			showLocation(origilat, origilng);
		} else if (type == 61 || type == 62) {
			fencingid = intent.getStringExtra("fencingid");
			// The fence list is requested after the marker is placed; its reply arrives in
			// processData, which draws the fence over the same map.
			showLocation(origilat, origilng);
			FencingListParams fencingListParams = new FencingListParams(
					GlobalParams.userkey, terminalid);
			getFencingList(fencingListParams);
		}
	}

	/**
	 * 显示最新位置
	 */
	private void showLocation(int lat, int lng) {
		BitmapDescriptor icon = BitmapDescriptorHolder
				.getTrack_image(context);
		LatLng latlng = MapUtils.baiduLatLng(new LatLng(lat / 1E6, lng / 1E6));
		// 将GPS设备采集的原始GPS坐标转换成百度坐标

		MarkerOptions overlay = new MarkerOptions().position(latlng).icon(icon)
				.anchor(0.5f, 1.0f);
		// The anchor puts the bottom centre of the icon on the point, and the map is then centred
		// on it at zoom level 16.
		mBaiduMap.addOverlay(overlay);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, 16));// 移动中心

		// 逆地理编码
		getGeoCode(latlng);
	}

	/**
	 * 逆地理编码
	 */
	private void getGeoCode(LatLng latlng) {
		// A new GeoCoder is made per call and kept for onDestroy. The address arrives later,
		// through the listener.
		geoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// The address text changes only on a successful reply; on a null or failed one it
				// keeps whatever it held.
				if (result != null
						&& result.error == SearchResult.ERRORNO.NO_ERROR
						&& pushmsg_detail_address_tv != null) {

					pushmsg_detail_address_tv.setText(result.getAddress());
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {

				}
			}
		};
		geoCoder.setOnGetGeoCodeResultListener(listener);
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
	}

	@Override
	public void processData(List<FencingListResult> data) {
		FencingListResult find = null;
		// Stops at the first fence whose id equals the one from the intent; with no match,
		// including an empty list, a toast says the fence was deleted.
		for (FencingListResult fencing : data) {
			if (fencing.fencingid.equals(fencingid)) {
				find = fencing;
				break;
			}
		}
		if (find != null) {
			showFencing(find);
		} else {
			PromptManager.toast(context,
					context.getString(R.string.fencing_deleted));
		}
	}

	private void showFencing(FencingListResult find) {
		// Type 1 means a circle; every other value is read as a polygon whose fencingdesc lists
		// ";"-separated points, each parsed by MapUtils.LatLng.
		if (find.fencingtype != 1) {
			// 多边形
			List<LatLng> rectLatlngs = new ArrayList<LatLng>();
			String[] latlngs = find.fencingdesc.split(";");
			for (String string : latlngs) {
				rectLatlngs.add(MapUtils.LatLng(string));
			}
			addRect(rectLatlngs);
		} else {
			// A circle's fencingdesc needs three comma-separated parts: "30123456,120123456,500"
			// gives centre (30.123456, 120.123456) and radius 500. Unlike showLocation, the centre
			// is not passed through MapUtils.baiduLatLng.
			String[] fengcingdescs = find.fencingdesc.split(",");
			if (fengcingdescs.length > 0) {
				double lat = Double.valueOf(fengcingdescs[0]) / 1E6;
				double lng = Double.valueOf(fengcingdescs[1]) / 1E6;
				int radius = Integer.valueOf(fengcingdescs[2]);
				addCircle(new LatLng(lat, lng), radius);
			}
		}
	}

	/**
	 * 添加矩形
	 */
	private void addRect(List<LatLng> rectLatlngs) {
		// Polygon and circle share the same stroke width, stroke colour resource and fill colour,
		// so both fence shapes look alike.
		OverlayOptions ooPolygon = new PolygonOptions().points(rectLatlngs)
				.stroke(new Stroke(2, getResources().getColor(R.color.safe_overlay_bg)))
						.fillColor(0x646495ED);

		mBaiduMap.addOverlay(ooPolygon);
	}

	/**
	 * 添加圆形
	 */
	private void addCircle(LatLng latLng, int radious) {
		OverlayOptions ooCircle = new CircleOptions().fillColor(0x646495ED)
				.center(latLng).stroke(new Stroke(2, getResources().getColor(R.color.safe_overlay_bg)))
				.radius(radious);
		mBaiduMap.addOverlay(ooCircle);
	}

	@Override
	public void onResume() {
		mMapView.onResume();
	}
	@Override
	public void onPause() {
		mMapView.onPause();
	}
	@Override
	public void onDestroy() {
		// The GeoCoder exists only if showLocation ran, hence the null check before destroying it.
		mMapView.onDestroy();
		if (geoCoder != null) {
			geoCoder.destroy();
		}
	}
}
