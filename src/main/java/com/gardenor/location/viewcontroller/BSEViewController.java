/*
 * Drives a screen for adding, viewing and editing a geofence around a tracked device on a Baidu
 * map. onCreate reads the fence from the launching intent, decodes its stored description into a
 * center and a size, and wires up the seek bar, the map and the geocoder. Drawing waits for the
 * map's loaded callback, which calls initData once. The center endLatlng, the shape mode
 * selectedMode and the seek bar together decide each redraw. Every draw method clears the map and
 * rewrites fencingdesc, the text form handed to SafeCommitActivity. New centers come from map
 * taps, the device location in processData, the phone's location listener or a search result, and
 * each one re-geocodes the center to refresh the address line.
 */
package com.gardenor.location.viewcontroller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.gardenor.location.activity.SafeCommitActivity;
import com.gardenor.location.activity.SearchActivity;
import com.gardenor.location.extra.BitmapDescriptorHolder;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;
import com.gardenor.location.extra.net.LocationParams;
import com.gardenor.location.extra.net.LocationResult;
import com.gardenor.location.utils.Constant;
import com.gardenor.location.utils.ImageUtils;
import com.gardenor.location.utils.MapUtils;
import com.gardenor.location.utils.ResourceUtils;
import com.gardenor.location.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BSEViewController extends BaseSEViewController implements View.OnClickListener,
		BaiduMap.OnMapClickListener, OnGetGeoCoderResultListener {
	private LinearLayout honey_location_layout;
	private LinearLayout phone_location_layout;
	private ImageView title_bar_right_image;
	private LinearLayout safezoom_changelocation_layout;
	private RelativeLayout safezoom_looktype_layout;
	private RelativeLayout safezoom_edittype_layout;
	private RelativeLayout changeLayout;
	private SeekBar safety_seekbar;
	private TextView safezoom_address_textview;
	/**
	 * When true, taps on the map move the fence center. It is set at once when adding a fence, and
	 * on the first title-bar tap when viewing one.
	 */
	private boolean isedit;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView selectImage;
	private ImageView changeImage;
	private LinearLayout changeRectLayout;
	private ImageView rectImage1;
	private ImageView rectImage2;
	private ImageView rectImage3;

	private double rectX;
	private double rectY;
	/**
	 * Corner points decoded from a stored rectangle fence, in the order they appear in
	 * fencingdesc. Only the view path in onCreate fills this list, and initData draws it through
	 * addRect.
	 */
	private List<LatLng> rectLatlngs = new ArrayList<LatLng>();
	/**
	 * Identity and settings of the fence, taken from the intent and forwarded unchanged to
	 * SafeCommitActivity. fencingdesc is the exception: each draw method overwrites it with the
	 * shape now on the map.
	 */
	private String fencingid;
	private String fencingname;
	/**
	 * 1 means a circle and any other value a rectangle. The changeImage button flips it between 1
	 * and 2.
	 */
	private int fencingtype;
	private String fencingdesc;
	/**
	 * Screen mode from the "intenttype" extra, defaulting to 2: 1 opens straight into adding, and
	 * any other value opens in view mode.
	 */
	private int type;
	private String terminalid;
	private int notice;
	private View view;
	private TextView radiusMessage;
	private TextView title_bar_name;
	private GeoCoder mSearch;
	/**
	 * Lets processData fall back to the phone's own location once, when the first device location
	 * comes back empty.
	 */
	private boolean firstLocation;

	/**
	 * Current fence center. All drawing, the label position and reverse geocoding use it.
	 */
	private LatLng endLatlng;
	private Activity context;
	private LocationClient mLocClient;
	/**
	 * Shape being edited: 0 is a circle, 1 a square, 2 a rectangle whose seek bar sets the width,
	 * and 3 one whose seek bar sets the height.
	 */
	private int selectedMode;
	/**
	 * Width (lastX) and height (lastY) in metres of the last rectangle drawn. Modes 2 and 3 keep
	 * the side the seek bar does not control.
	 */
	private double lastX;
	private double lastY;
	private boolean selectImageSelected;
	/**
	 * initComplete and isDestroy stop the map-loaded callback from drawing twice, or after
	 * onDestroy.
	 */
	private boolean initComplete;
	private boolean isDestroy;

	public BSEViewController(Activity context) {
		super(
				context,
				ResourceUtils.getLayoutId(context,
						"gardenor_location_activity_safety_edit"));
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extra defaults decide the mode when the caller leaves them out: a circle fence, view
		// mode, and notice 3.
		Intent intent = getIntent();
		fencingid = intent.getStringExtra("fencingid");
		fencingdesc = intent.getStringExtra("fencingdesc");
		fencingtype = intent.getIntExtra("fencingtype", 1);
		type = intent.getIntExtra("intenttype", 2);
		fencingname = intent.getStringExtra("fencingname");
		terminalid = intent.getStringExtra("terminalid");
		notice = intent.getIntExtra("notice", 3);

		initView();
	}

	private void initView() {
		// The radius label is inflated into the info-window container. Afterwards it is moved by
		// changing its RelativeLayout margins, so that container must be a RelativeLayout.
		view = View.inflate(context, ResourceUtils.getLayoutId(context,
				"gardenor_location_layout_radius_message"), null);
		radiusMessage = (TextView) view.findViewById(ResourceUtils.getId(
				context, "radius_message"));
		ViewGroup infowindow_contener = (ViewGroup) findViewById(ResourceUtils
				.getId(context, "infowindow_contener"));
		infowindow_contener.addView(view);
		findViewById(
				ResourceUtils.getId(context, "title_bar_left_iv")).setOnClickListener(
				this);
		title_bar_right_image = ((ImageView) findViewById(ResourceUtils.getId(
				context, "title_bar_right_iv")));
		title_bar_right_image.setVisibility(View.VISIBLE);
		title_bar_right_image.setOnClickListener(this);
		title_bar_name = (TextView) findViewById(ResourceUtils.getId(context,
				"title_bar_title_tv"));

		// 手表图片
		ImageView icon_iv = (ImageView) findViewById(ResourceUtils.getId(context,
				"title_bar_terminal_icon_iv"));
		icon_iv.setVisibility(View.VISIBLE);
		// The gender passed for the avatar is looked up in GlobalParams.dict only for the Icare
		// app, and 0 is used otherwise. In the Icare case the dict must hold terminalid.
		Bitmap imageBitmap = ImageUtils.getImageBitmap(context,
				CommonUtils.getUserTerminalId(terminalid),
				GlobalParams.currentAppIsIcare() ? GlobalParams.dict
						.get(terminalid).gender : 0);
		icon_iv.setImageBitmap(imageBitmap);

		TextView name_tv = (TextView) findViewById(ResourceUtils.getId(context,
				"title_bar_terminal_name_tv"));
		name_tv.setVisibility(View.VISIBLE);
		if (GlobalParams.currentAppIsIcare()) {
			name_tv.setText(CommonUtils.idToName(terminalid));
		} else {
			name_tv.setText(context.getIntent().getStringExtra("deviceName"));
		}

		honey_location_layout = (LinearLayout) findViewById(ResourceUtils.getId(
				context, "honey_location_layout"));
		honey_location_layout.setOnClickListener(this);
		phone_location_layout = (LinearLayout) findViewById(ResourceUtils.getId(
				context, "phone_location_layout"));
		phone_location_layout.setOnClickListener(this);
		safezoom_changelocation_layout = (LinearLayout) findViewById(ResourceUtils
				.getId(context, "safezoom_changelocation_layout"));

		safezoom_looktype_layout = (RelativeLayout) findViewById(ResourceUtils
				.getId(context, "safezoom_looktype_layout"));
		safezoom_edittype_layout = (RelativeLayout) findViewById(ResourceUtils
				.getId(context, "safezoom_edittype_layout"));
		changeLayout = (RelativeLayout) findViewById(ResourceUtils.getId(context,
				"changeLayout"));
		safety_seekbar = (SeekBar) findViewById(ResourceUtils.getId(context,
				"safety_seekbar"));
		safezoom_address_textview = (TextView) findViewById(ResourceUtils.getId(
				context, "safezoom_address_textview"));
		findViewById(
				ResourceUtils.getId(context, "safezoom_lookinfo_image"))
				.setOnClickListener(this);
		findViewById(
				ResourceUtils.getId(context, "safezoom_setting_image"))
				.setOnClickListener(this);

		TextView safezoom_looktype_textview = (TextView) findViewById(ResourceUtils
				.getId(context, "safezoom_looktype_textview"));
		safezoom_looktype_textview.setText(fencingname);

		TextView safezoom_edittype_textview = (TextView) findViewById(ResourceUtils
				.getId(context, "safezoom_edittype_textview"));
		safezoom_edittype_textview.setText(context.getString(ResourceUtils
				.getStringId(context, "gardenor_location_fencing_help")));
		changeImage = (ImageView) findViewById(ResourceUtils.getId(context,
				"changeImage"));
		changeImage.setOnClickListener(this);
		findViewById(
				ResourceUtils.getId(context, "shrinkImage")).setOnClickListener(
				this);
		findViewById(
				ResourceUtils.getId(context, "enlargeImage")).setOnClickListener(
				this);
		selectImage = (ImageView) findViewById(ResourceUtils.getId(context,
				"selectImage"));
		selectImage.setOnClickListener(this);
		changeRectLayout = (LinearLayout) findViewById(ResourceUtils.getId(
				context, "changeRectLayout"));
		rectImage1 = (ImageView) findViewById(ResourceUtils.getId(context,
				"rectImage1"));
		rectImage1.setOnClickListener(this);
		rectImage2 = (ImageView) findViewById(ResourceUtils.getId(context,
				"rectImage2"));
		rectImage2.setOnClickListener(this);
		rectImage3 = (ImageView) findViewById(ResourceUtils.getId(context,
				"rectImage3"));
		rectImage3.setOnClickListener(this);

		// Children 3 and then 2 are removed from the map view. Removing the higher index first
		// keeps index 2 pointing at the same child it held before.
		mMapView = (MapView) findViewById(ResourceUtils.getId(context,
				"safety_editbmapView"));

		// 移除地图自带的两个子控件
		mMapView.removeViewAt(3);
		mMapView.removeViewAt(2);
		mBaiduMap = mMapView.getMap();

		int progress = 0;

		// Add mode starts editable. It centers on the location saved for this user, or on a fixed
		// fallback coordinate when none is saved or the saved value fails to parse.
		if (type == 1) {
			isedit = true;
			firstLocation = true;
			honey_location_layout.setSelected(true);
			String lat = SPUtils.getString(context,
					"lat" + GlobalParams.userid, null);
			String lng = SPUtils.getString(context,
					"lng" + GlobalParams.userid, null);
			if (lat != null && lng != null) {
				try {
					endLatlng = new LatLng(Double.parseDouble(lat),
							Double.parseDouble(lng));
				} catch (Exception e) {
				}
			}

			if (endLatlng == null) {
				endLatlng = new LatLng(39.915184, 116.403891);
			}

			title_bar_right_image.setBackgroundResource(ResourceUtils
					.getDrawableId(context, "gardenor_location_select_search"));
			safezoom_changelocation_layout.setVisibility(View.VISIBLE);
			safezoom_looktype_layout.setVisibility(View.GONE);
			safezoom_edittype_layout.setVisibility(View.VISIBLE);
			changeLayout.setVisibility(View.VISIBLE);
			title_bar_name.setText(context.getString(ResourceUtils.getStringId(
					context, "gardenor_location_add")));
		} else {
			title_bar_name.setText(context.getString(ResourceUtils.getStringId(
					context, "gardenor_location_check")));
			title_bar_right_image.setBackgroundResource(ResourceUtils
					.getDrawableId(context, "gardenor_location_select_safety_edit"));
			changeLayout.setVisibility(View.INVISIBLE);
			// A rectangle desc is "latE6,lngE6;..." per corner. The center takes the midpoint of
			// the longitudes of points 1 and 2 and of the latitudes of points 0 and 1, so point 1
			// must share an edge with each of its neighbours.
			if (fencingtype != 1) {
				// 正方形和长方形
				changeImage.setBackgroundResource(ResourceUtils.getDrawableId(
						context, "gardenor_location_change1"));
				String[] descs = fencingdesc.split(";");
				for (String s : descs) {
					rectLatlngs.add(MapUtils.LatLng(s));
				}
				double lng = (rectLatlngs.get(1).longitude - rectLatlngs.get(2).longitude)
						/ 2 + rectLatlngs.get(2).longitude;
				double lat = (rectLatlngs.get(0).latitude - rectLatlngs.get(1).latitude)
						/ 2 + rectLatlngs.get(1).latitude;
				endLatlng = new LatLng(lat, lng);
				// Side lengths are rounded to the nearest 10 m and capped at 2000 m. For example,
				// 1234.6 m gives 123.46 + 0.5 = 123.96, truncated to 123, then times 10 = 1230.
				// The longer side sets the seek bar.
				rectX = Double
						.valueOf(
								DistanceUtil.getDistance(rectLatlngs.get(1),
										rectLatlngs.get(2)) / 10 + 0.5)
						.intValue() * 10;
				rectY = Double
						.valueOf(
								DistanceUtil.getDistance(rectLatlngs.get(1),
										rectLatlngs.get(0)) / 10 + 0.5)
						.intValue() * 10;
				rectX = rectX > 2000.0 ? 2000.0 : rectX;
				rectY = rectY > 2000.0 ? 2000.0 : rectY;
				progress = reverseRadiusToProgress((int) (rectX > rectY ? rectX
						: rectY));
			} else {
				// 圆
				changeImage.setBackgroundResource(ResourceUtils.getDrawableId(
						context, "gardenor_location_change2"));
				// A circle desc is "latE6,lngE6,radius". The stored value is a radius, and the
				// seek bar works in diameters, hence the doubling: a stored 617 becomes 1234,
				// which maps to progress 73.
				String[] fengcingdescs = fencingdesc.split(",");
				if (fengcingdescs.length > 0) {
					double lat = Double.valueOf(fengcingdescs[0]) / 1E6;
					double lng = Double.valueOf(fengcingdescs[1]) / 1E6;
					progress = reverseRadiusToProgress(Integer
							.valueOf(fengcingdescs[2]) * 2);
					endLatlng = new LatLng(lat, lng);
				}
			}
		}

		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(new MyLocationListenner());
		// The map is centered at zoom 15 before it has loaded. The overlays themselves are drawn
		// later, in initData.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(endLatlng,
				15));
		mBaiduMap.setOnMapClickListener(this);
		// Progress 0 to 150 maps to 500 + progress * 10, a size of 500 to 2000 metres.
		safety_seekbar.setMax(150);
		safety_seekbar.setProgress(progress);
		safety_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Each change redraws the current shape around endLatlng with update=true,
						// which refreshes only the label text and leaves the label's position
						// alone. A circle uses updateCircle rather than addCircle for the same
						// reason.
						if (selectedMode == 0) {
							updateCircle(endLatlng, 500 + progress * 10);
						} else if (selectedMode == 1) {
							addPolygon1(endLatlng, 500 + progress * 10, true);
						} else if (selectedMode == 2) {
							addPolygon2(endLatlng, 500 + progress * 10, true);
						} else if (selectedMode == 3) {
							addPolygon3(endLatlng, 500 + progress * 10, true);
						}
					}
				});

		mSearch = GeoCoder.newInstance();
		// 设置反地理经纬度坐标编码的监听者
		mSearch.setOnGetGeoCodeResultListener(this);
		// 发起反地理经纬度坐标编码请求
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(endLatlng));

		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// The loaded callback can arrive more than once, or after the screen is destroyed.
				// The flags make initData run at most once, and never after teardown.
				if (initComplete || isDestroy) {
					return;
				}
				initData();
				initComplete = true;
			}
		});

		// 地图移动时让半径提示框跟随围栏中心点
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				// The projection can throw while the map is not ready, so a failed lookup just
				// skips the move. The margins place the label's bottom center on the fence center,
				// which keeps it pinned while the map pans or zooms.
				Point point = null;
				try {
					point = mBaiduMap.getProjection().toScreenLocation(
							endLatlng);
				} catch (Exception e) {
				}
				if (point != null) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
							.getLayoutParams();
					layoutParams.leftMargin = point.x - (view.getWidth() / 2);
					layoutParams.topMargin = point.y - view.getHeight();
					view.setLayoutParams(layoutParams);
				}

			}
		});
	}

	/**
	 * 初始化围栏信息
	 */
	private void initData() {
		// Draws the stored fence. A rectangle is drawn from its saved corners, not rebuilt from
		// the seek bar, and it switches selectedMode to 1 so later edits treat it as a square. In
		// add mode it also asks for the device's location.
		if (fencingtype == 1) {
			addCircle(endLatlng, 500 + safety_seekbar.getProgress() * 10);
		} else {
			selectedMode = 1;
			addRect(endLatlng, rectLatlngs, rectX, rectY);
		}
		if (type == 1) {
			getTerminalLocation(new LocationParams(GlobalParams.userkey,
					terminalid));
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getId(context, "title_bar_left_iv")) {
			finish();
		} else if (v
				.getId() == ResourceUtils.getId(context, "title_bar_right_iv")) {
			// In view mode (type 2), the first tap on the right title icon switches to edit mode
			// and changes the icon. Later taps open SearchActivity with request code 100, which is
			// what add mode does from the start.
			if (type == 2) {
				if (!isedit) {
					isedit = true;
					
					title_bar_right_image
							.setBackgroundResource(ResourceUtils.getDrawableId(
									context, "gardenor_location_select_search"));
					safezoom_changelocation_layout.setVisibility(View.VISIBLE);
					safezoom_looktype_layout.setVisibility(View.GONE);
					safezoom_edittype_layout.setVisibility(View.VISIBLE);
					changeLayout.setVisibility(View.VISIBLE);
					title_bar_name.setText(context.getString(ResourceUtils
							.getStringId(context, "gardenor_location_edit")));
				} else {
					Intent intent = new Intent(context, SearchActivity.class);
					startActivityForResult(intent, 100);
				}
			} else {
				Intent intent = new Intent(context, SearchActivity.class);
				startActivityForResult(intent, 100);
			}

		} else if (v
				.getId() == ResourceUtils.getId(context, "honey_location_layout")) {
			// Asks for the device location, whose result arrives in processData. The phone button
			// instead starts the Baidu location client, which replies through MyLocationListenner.
			getTerminalLocation(new LocationParams(GlobalParams.userkey,
					terminalid));
		} else if (v
				.getId() == ResourceUtils.getId(context, "phone_location_layout")) {
			safezoom_address_textview.setText(loading_address);
			getLocationFromBaidu();
		} else if (v.getId() == ResourceUtils.getId(context,
				"safezoom_lookinfo_image")) {
			// The two SafeCommitActivity launches pass the same fence extras with request code
			// 10087. They differ in "intentype" (1 or 2), and the settings launch also adds
			// "isAdd".
			Intent lookintent = new Intent(context, SafeCommitActivity.class);
			lookintent.putExtra("intentype", 1);
			lookintent.putExtra("terminalid", terminalid);
			lookintent.putExtra("fencingid", fencingid);
			lookintent.putExtra("fencingdesc", fencingdesc);
			lookintent.putExtra("fencingtype", fencingtype);
			lookintent.putExtra("fencingname", fencingname);
			lookintent.putExtra("notice", notice);
			lookintent.putExtra("deviceName",
					context.getIntent().getStringExtra("deviceName"));
			startActivityForResult(lookintent, 10087);
		} else if (v.getId() == ResourceUtils.getId(context,
				"safezoom_setting_image")) {
			Intent settingintent = new Intent(context, SafeCommitActivity.class);
			settingintent.putExtra("isAdd", type == 1);
			settingintent.putExtra("intentype", 2);
			settingintent.putExtra("terminalid", terminalid);
			settingintent.putExtra("fencingid", fencingid);
			settingintent.putExtra("fencingdesc", fencingdesc);
			settingintent.putExtra("fencingtype", fencingtype);
			settingintent.putExtra("fencingname", fencingname);
			settingintent.putExtra("notice", notice);
			settingintent.putExtra("deviceName",
					context.getIntent().getStringExtra("deviceName"));
			startActivityForResult(settingintent, 10087);
		} else if (v.getId() == ResourceUtils.getId(context, "changeImage")) {
			if (fencingtype == 1) {
				// 圆->正方形
				fencingtype = 2;
				// Switching from a circle to a square keeps the seek bar value: a 1000 m circle
				// diameter becomes a 1000 m by 1000 m square.
				changeImage.setBackgroundResource(ResourceUtils.getDrawableId(
						context, "gardenor_location_change1"));
				selectImage.setVisibility(View.VISIBLE);
				selectedMode = 1;
				addPolygon1(endLatlng, 500 + safety_seekbar.getProgress() * 10,
						true);
			} else {
				// 正方形->圆
				fencingtype = 1;
				// Switching back to a circle resets the rectangle sub-menu and all three shape
				// icons to their unselected state, so reopening it starts clean.
				changeImage.setBackgroundResource(ResourceUtils.getDrawableId(
						context, "gardenor_location_change2"));
				selectImage.setVisibility(View.INVISIBLE);
				selectImage.setBackgroundResource(ResourceUtils.getDrawableId(
						context, "gardenor_location_safe_more"));
				selectImageSelected = false;
				changeRectLayout.setVisibility(View.INVISIBLE);
				addCircle(endLatlng, 500 + safety_seekbar.getProgress() * 10);
				selectedMode = 0;
				rectImage1.setBackgroundResource(ResourceUtils.getDrawableId(
						context,
						"gardenor_location_rectimage1"));
				rectImage2.setBackgroundResource(ResourceUtils.getDrawableId(
						context, "gardenor_location_rectimage2"));
				rectImage3.setBackgroundResource(ResourceUtils.getDrawableId(
						context, "gardenor_location_rectimage3"));
			}
		} else if (v.getId() == ResourceUtils.getId(context, "selectImage")) {
			// 点击三个点
			if (selectImageSelected) {
				selectImage.setBackgroundResource(ResourceUtils.getDrawableId(
						context, "gardenor_location_safe_more"));
				selectImageSelected = false;
				changeRectLayout.setVisibility(View.INVISIBLE);
			} else {
				selectImage.setBackgroundResource(ResourceUtils.getDrawableId(
						context, "gardenor_location_safe_more_selected"));
				selectImageSelected = true;
				changeRectLayout.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == ResourceUtils.getId(context, "rectImage1")) {
			// 点击正半长方形
			selectedMode = 1;
			// Mode 1 resets the seek bar from the larger of the current width and height.
			// setProgress calls the listener when the value changes, and the listener then redraws
			// a square of that side.
			rectImage1.setBackgroundResource(ResourceUtils.getDrawableId(
					context,
					"gardenor_location_rectimage1_selected"));
			rectImage2.setBackgroundResource(ResourceUtils.getDrawableId(
					context, "gardenor_location_rectimage2"));
			rectImage3.setBackgroundResource(ResourceUtils.getDrawableId(
					context, "gardenor_location_rectimage3"));
			if (lastX > lastY) {
				safety_seekbar.setProgress(reverseRadiusToProgress((int) lastX));
			} else {
				safety_seekbar.setProgress(reverseRadiusToProgress((int) lastY));
			}
		} else if (v.getId() == ResourceUtils.getId(context, "rectImage2")) {
			// 点击竖长方形
			selectedMode = 2;
			// Selecting a mode only updates the icons and the seek bar. If the progress value does
			// not change, the listener does not fire and the map keeps the old shape until the
			// next change.
			rectImage1.setBackgroundResource(ResourceUtils.getDrawableId(
					context,
					"gardenor_location_rectimage1"));
			rectImage2.setBackgroundResource(ResourceUtils.getDrawableId(
					context,
					"gardenor_location_rectimage2_selected"));
			rectImage3.setBackgroundResource(ResourceUtils.getDrawableId(
					context, "gardenor_location_rectimage3"));
			// Mode 2 feeds the seekbar into lastX, so the seekbar starts from the current width.
			safety_seekbar.setProgress(reverseRadiusToProgress((int) lastX));
		} else if (v.getId() == ResourceUtils.getId(context, "rectImage3")) {
			selectedMode = 3;
			rectImage1.setBackgroundResource(ResourceUtils.getDrawableId(
					context,
					"gardenor_location_rectimage1"));
			rectImage2.setBackgroundResource(ResourceUtils.getDrawableId(
					context, "gardenor_location_rectimage2"));
			rectImage3.setBackgroundResource(ResourceUtils.getDrawableId(
					context,
					"gardenor_location_rectimage3_selected"));
			// Mode 3 mirrors this with the height, lastY.
			safety_seekbar.setProgress(reverseRadiusToProgress((int) lastY));
		} else if (v.getId() == ResourceUtils.getId(context, "shrinkImage")) {
			// 点击 -
			int progress = safety_seekbar.getProgress() - 5;
			// Each step is 5 progress units, which is 50 m, clamped to the bar's 0 to 150 range.
			if (progress < 0) {
				progress = 0;
			}
			safety_seekbar.setProgress(progress);
		} else if (v.getId() == ResourceUtils.getId(context, "enlargeImage")) {
			// 点击+
			int progress = safety_seekbar.getProgress() + 5;
			if (progress > 150) {
				progress = 150;
			}
			safety_seekbar.setProgress(progress);
		}
	}

	@Override
	public void processData(LocationResult locationResult) {
		// A zero coordinate counts as no fix. The first empty result in add mode falls back to the
		// phone's location once; any later one shows the open_watch prompt.
		if (locationResult == null || locationResult.baidulat == 0
				|| locationResult.baidulng == 0) {
			if (firstLocation) {
				firstLocation = false;
				getLocationFromBaidu();
			} else {
				PromptManager.toast(context, open_watch);
			}
			return;
		}
		honey_location_layout.setSelected(true);
		phone_location_layout.setSelected(false);
		// The device coordinates come in millionths of a degree, hence the division by 1E6. The
		// reverse geocode then replaces the loading text with a real address.
		addFencingToMap(locationResult.baidulat / 1E6,
				locationResult.baidulng / 1E6, loading_address);
		PromptManager.toast(context, get_watch_location_success);

		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(endLatlng));
	}

	@Override
	public void setFirstLocation(boolean first) {
		this.firstLocation = first;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Failed lookups are ignored, so the address line keeps showing whatever text it already
		// had, such as the loading message.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}

		if (safezoom_address_textview != null) {
			safezoom_address_textview.setText(result.getAddress());
			// Also records the geocoded city in the shared Constant.currentCity.
			Constant.currentCity = result.getAddressDetail().city;
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// 点击地图
		if (isedit) {
			// A map tap clears both location-source buttons, since the center no longer comes from
			// either device.
			honey_location_layout.setSelected(false);
			phone_location_layout.setSelected(false);
			addFencingToMap(latLng.latitude, latLng.longitude, loading_address);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
		}
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	/**
	 * 从百度获取位置
	 */
	private void getLocationFromBaidu() {
		// The first call configures GPS with bd09ll coordinates and full address data, then starts
		// the client. After that, each call only requests a new fix from the running client.
		if (mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else {
			// 百度地图 发起定位
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setAddrType("all");
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	/**
	 * 将围栏添加到地图
	 * 
	 * @param lat
	 * @param lng
	 * @param desc
	 */
	private void addFencingToMap(double lat, double lng, String desc) {
		// Recenters at zoom 15 and redraws the current mode with update=false, which also moves
		// the radius label to the new center.
		endLatlng = new LatLng(lat, lng);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(endLatlng,
				15));
		safezoom_address_textview.setText(desc);

		if (selectedMode == 0) {
			addCircle(endLatlng, 500 + safety_seekbar.getProgress() * 10);
		} else if (selectedMode == 1) {
			addPolygon1(endLatlng, 500 + safety_seekbar.getProgress() * 10,
					false);
		} else if (selectedMode == 2) {
			addPolygon2(endLatlng, 500 + safety_seekbar.getProgress() * 10,
					false);
		} else if (selectedMode == 3) {
			addPolygon3(endLatlng, 500 + safety_seekbar.getProgress() * 10,
					false);
		}
	}

	/**
	 * 定位成功，接受返回数据，并画围栏
	 */
	class MyLocationListenner implements BDLocationListener {
		/**
		 * A null location is ignored. On success the address string from the fix is shown
		 * directly, with no reverse geocode.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				honey_location_layout.setSelected(false);
				phone_location_layout.setSelected(true);
				PromptManager.toast(context, get_location_success);
				Constant.currentCity = location.getCity();
				addFencingToMap(location.getLatitude(), location.getLongitude(),
						location.getAddrStr());
			}

		}
	}

	private void updateCircle(LatLng latLng, int radius) {
		// Redraws a circle during seek-bar drags. Its label update sets only the text; addCircle
		// also repositions the label.
		mBaiduMap.clear();
		OverlayOptions ooCircle = new CircleOptions().fillColor(
				getResources().getColor(
						ResourceUtils.getColorId(context,
								"gardenor_location_circle_fill_color")))
				.center(latLng)
				.stroke(new Stroke(2,
						getResources().getColor(
								ResourceUtils.getColorId(context,
										"gardenor_location_safe_overlay_bg"))))
				.radius(radius / 2);
		mBaiduMap.addOverlay(ooCircle);

		addCenterOverlay(latLng);

		radiusMessage.setText(new StringBuilder(String.valueOf(localDiameter))
				.append(radius).append(localMeter).toString());

		// The overlay radius and the stored third field are both radius / 2 using integer
		// division, so an odd diameter such as 1235 stores 617.
		StringBuilder builder = new StringBuilder();
		builder.append((int) (latLng.latitude * 1E6)).append(",")
				.append((int) (latLng.longitude * 1E6)).append(",")
				.append(radius / 2);
		fencingdesc = builder.toString();
	}

	/**
	 * Add overlay to map
	 * 
	 * @param latLng
	 * @param radius
	 */
	public void addCircle(LatLng latLng, int radius) {
		// Draws the circle and marker, positions the label and stores "latE6,lngE6,radius". For
		// example, a center latitude of 31.5 is stored as 31500000, and a 1000 m diameter as 500.
		mBaiduMap.clear();
		OverlayOptions ooCircle = new CircleOptions().fillColor(
				getResources().getColor(
						ResourceUtils.getColorId(context,
								"gardenor_location_circle_fill_color")))
				.center(latLng)
				.stroke(new Stroke(2,
						getResources().getColor(
								ResourceUtils.getColorId(context,
										"gardenor_location_safe_overlay_bg"))))
				.radius(radius / 2);
		mBaiduMap.addOverlay(ooCircle);

		addCenterOverlay(latLng);
		addCricleTextOverlay(latLng, radius);

		StringBuilder builder = new StringBuilder();
		builder.append((int) (latLng.latitude * 1E6)).append(",")
				.append((int) (latLng.longitude * 1E6)).append(",")
				.append(radius / 2);
		fencingdesc = builder.toString();
	}

	/**
	 * 添加顶点和图层
	 * 
	 * @param latLng
	 * @param pts
	 * @param x
	 * @param y
	 */
	public void addRect(LatLng latLng, List<LatLng> pts, double x, double y) {
		// Draws the given corners as they are, records x and y as the current width and height,
		// and stores the corners as "latE6,lngE6" pairs joined by ';' after trimming the final
		// separator.
		mBaiduMap.clear();
		OverlayOptions ooPolygon = new PolygonOptions().points(pts).stroke(
				new Stroke(2, getResources().getColor(
						ResourceUtils.getColorId(context,
								"gardenor_location_safe_overlay_bg"))))
				.fillColor( getResources().getColor(
						ResourceUtils.getColorId(context,"gardenor_location_circle_fill_color")));
		mBaiduMap.addOverlay(ooPolygon);

		addCenterOverlay(latLng);
		addRectTextOverlay(latLng, (int) x, (int) y);
		lastX = x;
		lastY = y;

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < pts.size(); i++) {
			builder.append((int) (pts.get(i).latitude * 1E6)).append(",")
					.append((int) (pts.get(i).longitude * 1E6)).append(";");
		}
		fencingdesc = builder.deleteCharAt(builder.length() - 1).toString();
	}

	/**
	 * 正半形
	 * 
	 * @param latLng
	 * @param radius
	 * @param update
	 */
	public void addPolygon1(LatLng latLng, int radius, boolean update) {
		// Builds a square of side radius metres around the center. Metres become degrees at 111000
		// per degree of latitude, and longitude is further divided by Math.cos of Utils.rad(lat).
		// For example, 1000 m gives a latitude offset of 500 / 111000, about 0.0045 degrees.
		double radiusX = radius;
		double radiusY = radius;
		this.lastX = radiusX;
		this.lastY = radiusY;
		double lat = latLng.latitude;
		double lon = latLng.longitude;
		double latOffset = (lastY / 2d / 111000d);
		double lngOffset = (lastX / 2d / (111 * Math.cos(Utils.rad(lat)) * 1000));
		LatLng pt1 = new LatLng(lat + latOffset, lon - lngOffset);
		LatLng pt2 = new LatLng(lat + latOffset, lon + lngOffset);
		LatLng pt3 = new LatLng(lat - latOffset, lon + lngOffset);
		LatLng pt4 = new LatLng(lat - latOffset, lon - lngOffset);

		List<LatLng> pts = new ArrayList<LatLng>();
		pts.add(pt1);
		pts.add(pt2);
		pts.add(pt3);
		pts.add(pt4);

		addPolygon(pts);
		addCenterOverlay(latLng);

		// When update is true only the label text changes; otherwise addRectTextOverlay also
		// repositions the label.
		if (update) {
			radiusMessage.setText(new StringBuilder().append(localLength).append(radius)
					.append(localMeter).append(",").append(localWidth)
					.append(radius).append(localMeter).toString());
		} else {
			addRectTextOverlay(latLng, radius, radius);
		}

	}

	/**
	 * 竖半形
	 * 
	 * @param latLng
	 * @param radius
	 * @param update
	 */
	public void addPolygon2(LatLng latLng, int radius, boolean update) {
		// Replaces only the width with the seek-bar value and keeps the previous height in lastY.
		// The corners run top-left, top-right, bottom-right, bottom-left.
		this.lastX = radius;
		double lat = latLng.latitude;
		double lon = latLng.longitude;
		double latOffset = (lastY / 2d / 111000d);
		double lngOffset = (lastX / 2d / (111 * Math.cos(Utils.rad(lat)) * 1000));
		LatLng pt1 = new LatLng(lat + latOffset, lon - lngOffset);
		LatLng pt2 = new LatLng(lat + latOffset, lon + lngOffset);
		LatLng pt3 = new LatLng(lat - latOffset, lon + lngOffset);
		LatLng pt4 = new LatLng(lat - latOffset, lon - lngOffset);
		List<LatLng> pts = new ArrayList<LatLng>();
		pts.add(pt1);
		pts.add(pt2);
		pts.add(pt3);
		pts.add(pt4);

		addPolygon(pts);
		addCenterOverlay(latLng);
		int height = (int) lastY;
		if (update) {
			radiusMessage.setText(new StringBuilder().append(localLength).append(radius)
					.append(localMeter).append(",").append(localWidth)
					.append(height).append(localMeter).toString());
		} else {
			addRectTextOverlay(latLng, radius, height);
		}
	}

	/**
	 * 横半形
	 * 
	 * @param latLng
	 * @param radius
	 * @param update
	 */
	public void addPolygon3(LatLng latLng, int radius, boolean update) {
		// Replaces only the height and keeps the previous width in lastX. The label shows the
		// width as the length and the new value as the width.
		this.lastY = radius;
		double lat = latLng.latitude;
		double lon = latLng.longitude;
		double latOffset = (lastY / 2d / 111000d);
		double lngOffset = (lastX / 2d / (111 * Math.cos(Utils.rad(lat)) * 1000));
		LatLng pt1 = new LatLng(lat + latOffset, lon - lngOffset);
		LatLng pt2 = new LatLng(lat + latOffset, lon + lngOffset);
		LatLng pt3 = new LatLng(lat - latOffset, lon + lngOffset);
		LatLng pt4 = new LatLng(lat - latOffset, lon - lngOffset);
		List<LatLng> pts = new ArrayList<LatLng>();
		pts.add(pt1);
		pts.add(pt2);
		pts.add(pt3);
		pts.add(pt4);

		addPolygon(pts);
		addCenterOverlay(latLng);
		int width = (int) lastX;
		if (update) {
			radiusMessage.setText(new StringBuilder().append(localLength).append(width)
					.append(localMeter).append(",").append(localWidth)
					.append(radius).append(localMeter).toString());
		} else {
			addRectTextOverlay(latLng, width, radius);
		}
	}

	/**
	 * 添加多边形和图层
	 * 
	 * @param pts
	 */
	public void addPolygon(List<LatLng> pts) {
		// Shared by the three addPolygon variants: it clears the map, draws the corners with a
		// fixed fill color, and rewrites fencingdesc in the same format addRect uses. Callers must
		// add the center marker afterwards, because clear removes it.
		mBaiduMap.clear();
		OverlayOptions ooPolygon = new PolygonOptions().points(pts).stroke(
				new Stroke(2, getResources().getColor(
						ResourceUtils.getColorId(context,
								"gardenor_location_safe_overlay_bg"))))
				.fillColor(0x646495ED);

		mBaiduMap.addOverlay(ooPolygon);

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < pts.size(); i++) {
			builder.append((int) (pts.get(i).latitude * 1E6)).append(",")
					.append((int) (pts.get(i).longitude * 1E6)).append(";");
		}
		fencingdesc = builder.deleteCharAt(builder.length() - 1).toString();
	}

	public void addCenterOverlay(LatLng latLng) {
		// Anchored at (.5, .5) so the dot image is centered on the coordinate and not hanging from
		// its bottom edge.
		OverlayOptions option = new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorHolder.getBlue_point(context))
				.anchor(.5f, .5f);
		mBaiduMap.addOverlay(option);
	}

	public void addCricleTextOverlay(LatLng latLng, int radius) {
		// Add a text in popup window
		Point point = null;
		// The label is left unchanged when the projection lookup fails. When it succeeds, the
		// label is placed with its bottom center on the point and made visible if it was hidden.
		try {
			point = mBaiduMap.getProjection().toScreenLocation(latLng);
		} catch (Exception e) {
		}
		if (point != null) {
			radiusMessage.setText(new StringBuilder(
					String.valueOf(localDiameter)).append(radius)
					.append(localMeter).toString());
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			layoutParams.leftMargin = point.x - (view.getWidth() / 2);
			layoutParams.topMargin = point.y - view.getHeight();
			view.setLayoutParams(layoutParams);
			if (view.getVisibility() == View.INVISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	public void addRectTextOverlay(LatLng latLng, int x, int y) {
		// Add a text in popup window
		Point point = null;
		try {
			point = mBaiduMap.getProjection().toScreenLocation(latLng);
		} catch (Exception e) {
		}
		if (point != null) {
			// The label reads length x, then width y, both in metres.
			radiusMessage.setText(localLength + x + localMeter + "," + localWidth
					+ y + localMeter);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			layoutParams.leftMargin = point.x - (view.getWidth() / 2);
			layoutParams.topMargin = point.y - view.getHeight();
			view.setLayoutParams(layoutParams);
			if (view.getVisibility() == View.INVISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void processSearchLocation(double lat, double lng) {
		// Unlike a tap or a location fix, a search result keeps the current zoom, because it uses
		// newLatLng rather than newLatLngZoom.
		endLatlng = new LatLng(lat, lng);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(endLatlng));
		safezoom_address_textview.setText(loading_address);

		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(endLatlng));

		if (selectedMode == 0) {
			addCircle(endLatlng, 500 + safety_seekbar.getProgress() * 10);
		} else if (selectedMode == 1) {
			addPolygon1(endLatlng, 500 + safety_seekbar.getProgress() * 10,
					false);
		} else if (selectedMode == 2) {
			addPolygon2(endLatlng, 500 + safety_seekbar.getProgress() * 10,
					false);
		} else if (selectedMode == 3) {
			addPolygon3(endLatlng, 500 + safety_seekbar.getProgress() * 10,
					false);
		}
	}

	public int reverseRadiusToProgress(int radius) {
		// Inverse of 500 + progress * 10. The division is integer division, so the remainder is
		// dropped before Math.round: 1234 gives 73, and 2000 gives 150.
		return Math.round((radius - 500) / 10);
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
		// The flag is set first, so a map-loaded callback arriving during teardown skips initData.
		isDestroy = true;

		mLocClient.stop();
		mSearch.destroy();
		mMapView.onDestroy();
	}
}
