/*
 * Shows device locations, the phone's own location and a playable track of points on a Baidu map,
 * with a hand-placed info window popup. The info window is one view made in the constructor and
 * added to the activity's container; updateInfoWindow moves it by margins from the projected
 * screen point, and the map-status listener calls it again on every map move. Playback works by
 * play linking the track with processFootMark, then starting a thread that posts each point once a
 * second to handler; the handler draws it on the handler's looper and advances the SeekBar. temp
 * is the cursor that play, pause, playNext, playPre and seekTo all share, with isPlaying and
 * isComplete as flags. Reverse geocoding fills addresses later through callbacks.
 */
package com.gardenor.location.extra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.gardenor.location.activity.BaseMapActivity;
import com.gardenor.location.extra.net.LocationResult;
import com.gardenor.location.extra.net.LocusResult;
import com.gardenor.location.extra.net.TerminalListResult;
import com.gardenor.location.utils.AnimationUtils;
import com.gardenor.location.utils.ImageUtils;
import com.gardenor.location.utils.MapUtils;
import com.gardenor.location.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields temp, isPlaying and playThread are read by both the playback thread and the handler's
 * thread; playThread alone is volatile.
 */
public class BaiduMapManager implements BaseMapManager {

    protected BaiduMap mBaiduMap;

    /**
     * Markers added by showLocation and showPhoneLocation. The marker click listener and syncTime
     * read this list; callers clear it together with the map when needMove is set.
     */
    protected List<Marker> allTerminalLocation = new ArrayList<Marker>();

    /**
     * Track list handed to play; seekTo, playPre and handler message 1 read it after play has
     * stored it.
     */
    protected List<LocusResult> marks;
    protected SeekBar seekBar;
    /**
     * Static, so shared by all instances. Each middle track point takes the next value, so later
     * points draw over earlier ones. clear and a replay reset it to 2.
     */
    protected static int other_point_z_index = 2;
    protected boolean isLine;
    protected boolean isPlaying;
    protected boolean isComplete;
    protected ImageView play_iv;
    /**
     * Cursor to the next track point to draw or show. It is null before the first play and after
     * the last point has been used.
     */
    protected LocusResult temp;
    /**
     * Marks the current playback thread; an older thread that finds a different value here stops.
     */
    protected volatile Thread playThread;

    protected boolean isDestroy;
    protected boolean lastIsCircle;

    public MarkerOnClickListen markerOnClickListen;

    // 当前选中的Marker
    protected Marker selectedMarker;
    protected MapView mMapView;
    protected Activity mContext;

    /**
     * Raised once for each geocode request for a track point; each callback keeps its own copy and
     * updates the label only if the two still match.
     */
    protected int version = 0;

    protected LocationResult lastLocation;
    protected LocationResult selectedLocation;

    public InfoWindowOnClickListen mInfoWindowOnClickListen;
    protected ViewHolder holder;

    /**
     * Vertical offsets in pixels, from 48dp, 5dp and 48dp, that lift the info window above the
     * marker icon.
     */
    protected int defaultDiffY;
    protected int circleDiffY;
    protected int pic_Height;
    /**
     * Track points already drawn, so that replays, seeks and steps do not add a second marker for
     * a point; it is cleared whenever the map is cleared for a new run.
     */
    protected ArrayList<LocusResult> drawedLocusPoints = new ArrayList<LocusResult>();
    /**
     * Time of the last animated hide caused by the point leaving the screen; updateInfoWindow
     * ignores calls for 750 ms after it.
     */
    protected long lastHideAnimationTime;

    /**
     * Precondition: context must be a BaseMapActivity, because initInfoWindow casts it to get the
     * container. mMarkerListener, mMapStatusChangeListener and handler are declared lower in the
     * file, but field initializers run before this body, so they are already set here.
     */
    public BaiduMapManager(MapView mMapView, Activity context) {

        this.mMapView = mMapView;
        this.mBaiduMap = mMapView.getMap();
        this.mContext = context;
        holder = initInfoWindow();
        defaultDiffY = DensityUtil.dip2px(context, 48.0F);
        circleDiffY = DensityUtil.dip2px(context, 5.0F);
        pic_Height = DensityUtil.dip2px(mContext, 48.0F);
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        // Turns off the gesture that tilts the map.
        uiSettings.setOverlookingGesturesEnabled(false);
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                removeInfoWindow();
            }
        });
        // A tap on empty map hides the info window (see above); taps on markers go to
        // mMarkerListener.
        mBaiduMap.setOnMarkerClickListener(mMarkerListener);
        mBaiduMap.setOnMapStatusChangeListener(mMapStatusChangeListener);
    }

    /**
     * 用于点击对方头像时显示infowindow
     * 
     * @param mark
     */
    protected void showInfoWindow(LocationResult mark) {
        // Only acts once latlng is set, which showLocation does. useDefault is true, so the larger
        // defaultDiffY offset applies. selectedLocation is kept so that a second tap on the same
        // marker hides the window. In the icare mode the name is only set when GlobalParams.dict
        // exists; otherwise the label keeps its old text.
        if (mark.latlng != null) {
            selectedLocation = mark;
            if (GlobalParams.currentAppIsIcare()) {
                if (GlobalParams.dict!=null) {
                    holder.mTvName.setText(CommonUtils.idToName(mark.terminalid));
                }
            } else {
                holder.mTvName.setText(mContext.getIntent().getStringExtra(
                        "deviceName"));
            }

            holder.mtvAdress.setText(mark.address);
            setBattery(holder.mIvBattery, holder.mTvBattery, mark.battery);
            holder.infoWindow.setTag(mark.latlng);
            updateInfoWindow(mark.latlng, true, true);
        }
    }

    /**
     * 显示infowindow
     * 
     * @param mark
     * @param userDefault
     */
    protected void showInfoWindow(LocusResult mark, boolean userDefault) {
        // Nothing happens when no terminal is selected. The name comes from the selected terminal,
        // not from the point.
        if (GlobalParams.selectedTerminal!=null) {
            if (GlobalParams.currentAppIsIcare()) {
                holder.mTvName.setText(CommonUtils
                        .idToName(GlobalParams.selectedTerminal.terminalid));
            } else {
                holder.mTvName.setText(mContext.getIntent().getStringExtra(
                        "deviceName"));
            }
            if (!TextUtils.isEmpty(mark.address)) {
                holder.mtvAdress.setText(mark.address);
            } else {
                // A new version number for each lookup means a slow answer for a point the user
                // has left cannot overwrite the label of a newer point. The empty text is shown
                // while the lookup runs.
                ++version;
                holder.mtvAdress.setText("");
                getGeoCode(mark, holder.mtvAdress, version);
            }
            setBattery(holder.mIvBattery, holder.mTvBattery, mark.battery);
            holder.infoWindow.setTag(mark.latlng);
            updateInfoWindow(mark.latlng, true, userDefault);
        }
    }

    /**
     * Asynchronous reverse geocode for one track point. The address is stored on the point even
     * when the answer is stale, so that showing the point again needs no new lookup. Only the
     * newest request writes to tv.
     */
    protected void getGeoCode(final LocusResult mark, final TextView tv, final int requestVersion) {
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    System.out.println("debuguser-----地理转换-------" + result.getAddress());
                    mark.address = result.getAddress();
                    // 只有最新一次请求的结果才更新界面
                    if (version == requestVersion && tv != null) {
                        tv.setText(mark.address);
                    }
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                }
            }
        });

        // baidulat and baidulng are scaled by 1E06. For example, a stored 39915000 becomes 39.915
        // degrees.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(mark.baidulat
                / 1E06, mark.baidulng / 1E06)));
    }

    /**
     * Places the info window over pt by turning the coordinate into a screen point. topMargin = y
     * - windowHeight - pic_Height - offset, and leftMargin = x - windowWidth/2. For example,
     * y=800, height 200, pic_Height 144 and defaultDiffY 144 give top 312, and x=540 with width
     * 400 gives left 340. When animate is false, it only moves a window that is already shown.
     */
    protected void updateInfoWindow(LatLng pt, boolean animate, boolean useDefault) {
        if (isDestroy) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // While the map is moving quickly, a window that has just been hidden is not brought back
        // straight away.
        if (currentTime - lastHideAnimationTime < 750) {
            // 不能在快速移动地图的同时显示infowindow
            return;
        }
        Point point = null;
        try {
            // Any exception from the projection leaves point null, and the method returns without
            // changing anything.
            point = mBaiduMap.getProjection().toScreenLocation(pt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (point == null) {
            return;
        }
        boolean isInScreen = true;
        // The point counts as on screen unless x lies outside 0 to width or y is beyond the
        // height.
        if (point.x < 0 || mMapView.getWidth() < point.x || mMapView.getHeight() < point.y) {
            isInScreen = false;
        }
        if (isInScreen) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.infoWindow.getLayoutParams();
            params.topMargin = point.y - holder.infoWindow.getHeight() - pic_Height;
            params.leftMargin = point.x - holder.infoWindow.getWidth() / 2;
            // After a show with useDefault false, lastIsCircle stays true. Later map-move updates
            // pass useDefault true, but they keep the small circle offset, so the window does not
            // jump while dragging.
            if (!lastIsCircle && useDefault) {
                params.topMargin -= defaultDiffY;
            } else {
                params.topMargin -= circleDiffY;
            }
            holder.infoWindow.setLayoutParams(params);

            if (animate) {
                if (!useDefault) {
                    lastIsCircle = true;
                }
                holder.infoWindow.setVisibility(View.VISIBLE);
                AnimationUtils.popShowAnimation(holder.infoWindow, 0.0f, 0.0f);
            }
        } else {
            // The hide runs only once: it records the time for the 750 ms lockout and resets the
            // offset mode.
            if (holder.infoWindow.getVisibility() == View.VISIBLE) {
                AnimationUtils.popHideAnimation(holder.infoWindow, 0.0f, 0.0f);
                lastHideAnimationTime = currentTime;
                lastIsCircle = false;
            }
        }
    }

    /**
     * clearAnimation stops a pop animation that is still running; otherwise the animation could
     * bring the window back after it has been set to INVISIBLE.
     */
    @Override
    public void removeInfoWindow() {
        if (holder.infoWindow.getVisibility() == View.VISIBLE) {
            holder.infoWindow.clearAnimation();
            holder.infoWindow.setVisibility(View.INVISIBLE);
            lastIsCircle = false;
        }
    }

    /**
     * 初始化infowindow是的控件
     * 
     * @return
     */
    protected ViewHolder initInfoWindow() {
        // Called once from the constructor. The view is pinned to the top-left of the container,
        // and updateInfoWindow positions it only through its margins. The three buttons forward to
        // mInfoWindowOnClickListen, so that listener must be set through
        // setInfoWindowOnClickListen before the user can tap them.
        ViewHolder holder = new ViewHolder();
        // 将普通窗口的布局转换成view,添加到infowindow容器上,并控制其显示的位置
        View custom_info_window = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "gardenor_location_custom_popwindow"),
                null);
        FrameLayout contener = ((BaseMapActivity) mContext).getInfowindowContener();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.rightMargin = -500;
        params.bottomMargin = -500;
        contener.addView(custom_info_window, params);
        holder.mIvBattery = (ImageView) custom_info_window
                .findViewById(ResourceUtils.getId(mContext, "infowindow_battery_iv"));

        holder.mIvCallPhone = (ImageView) custom_info_window
                .findViewById(ResourceUtils.getId(mContext, "iv_callphone"));
        holder.mIvPushMessage = (ImageView) custom_info_window
                .findViewById(ResourceUtils.getId(mContext, "iv_messge"));
        holder.mIvSetting = (ImageView) custom_info_window
                .findViewById(ResourceUtils.getId(mContext, "iv_setting"));
        holder.mtvAdress = (TextView) custom_info_window
                .findViewById(ResourceUtils.getId(mContext, "tv_position_address"));
        holder.mTvBattery = (TextView) custom_info_window
                .findViewById(ResourceUtils.getId(mContext, "infowindow_battery_tv"));
        holder.mTvName = (TextView) custom_info_window
                .findViewById(ResourceUtils.getId(mContext, "tv_position_name"));
        holder.infoWindow = custom_info_window;
        holder.mIvCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoWindowOnClickListen.callPhone(v);
            }
        });
        holder.mIvPushMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoWindowOnClickListen.pushMessage(v);
            }
        });
        holder.mIvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoWindowOnClickListen.setting(v);
            }
        });
        return holder;
    }

    public interface InfoWindowOnClickListen {
        public void callPhone(View v);

        public void pushMessage(View v);

        public void setting(View v);
    }

    @Override
    public void setInfoWindowOnClickListen(InfoWindowOnClickListen mOnClickListen) {
        this.mInfoWindowOnClickListen = mOnClickListen;
    }

    /**
     * 给百度添加的marker添加点击监听
     * 
     * @param markerOnClickListen
     */
    @Override
    public void setMarkerOnClickOnListen(MarkerOnClickListen markerOnClickListen) {
        this.markerOnClickListen = markerOnClickListen;
    }

    public interface MarkerOnClickListen {
        public void onMarkerClickListen(Marker marker);
    }

    class ViewHolder {
        public ImageView mIvBattery;
        public ImageView mIvCallPhone;
        public ImageView mIvPushMessage;
        public ImageView mIvSetting;
        public TextView mTvBattery;
        public TextView mTvName;
        public TextView mtvAdress;
        public View infoWindow;
    }

    /**
     * Writes the percentage text and picks one of five icons: 79 and above is level 4, 56–78 is
     * level 3, 42–55 is level 2, 35–41 is level 1 and below 35 is level 0. For example, 60 shows
     * battery_3. The same text is also kept as the tag.
     */
    protected void setBattery(ImageView infoWindow_Battery, TextView infoWindow_Battery_tv,
            int battery) {
        infoWindow_Battery_tv.setText(battery + "%");
        if (battery >= 79) {
            infoWindow_Battery.setBackgroundResource(ResourceUtils.getDrawableId(mContext,
                    "gardenor_location_battery_4"));
        } else if (battery >= 56) {
            infoWindow_Battery.setBackgroundResource(ResourceUtils.getDrawableId(mContext,
                    "gardenor_location_battery_3"));
        } else if (battery >= 42) {
            infoWindow_Battery.setBackgroundResource(ResourceUtils.getDrawableId(mContext,
                    "gardenor_location_battery_2"));
        } else if (battery >= 35) {
            infoWindow_Battery.setBackgroundResource(ResourceUtils.getDrawableId(mContext,
                    "gardenor_location_battery_1"));
        } else {
            infoWindow_Battery.setBackgroundResource(ResourceUtils.getDrawableId(mContext,
                    "gardenor_location_battery_0"));
        }
        infoWindow_Battery_tv.setTag(battery + "%");
    }

    /**
     * BaiduMap.OnMapStatusChangeListener的实现类
     */
    private BaiduMap.OnMapStatusChangeListener mMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

        @Override
        public void onMapStatusChangeStart(MapStatus arg0) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus arg0) {

        }

        @Override
        public void onMapStatusChange(MapStatus arg0) {
            // On every map move, a visible window is moved to follow the LatLng kept in its tag,
            // without animation.
            if (holder.infoWindow.getVisibility() == View.VISIBLE) {
                LatLng pt = (LatLng) holder.infoWindow.getTag();
                updateInfoWindow(pt, false, true);
            }
        }
    };

    /**
     * Marker点击监听
     */
    private BaiduMap.OnMarkerClickListener mMarkerListener = new BaiduMap.OnMarkerClickListener() {
        // When every terminal has a marker and there are more than one, a tap removes all the
        // other markers from the map. They stay in allTerminalLocation. markerOnClickListen must
        // be set before any tap. A second tap on the marker that is already shown hides the
        // window.
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (allTerminalLocation.size() == GlobalParams.terminalList.size()
                    && allTerminalLocation.size() > 1) {
                for (Marker markerItem : allTerminalLocation) {
                    if (!marker.equals(markerItem)&&markerItem!=null) {
                        markerItem.remove();
                    }
                }
            }

            markerOnClickListen.onMarkerClickListen(marker);

            // 如果是已经显示的的marker则点击时IfoWindow消失
            if (holder.infoWindow.getVisibility() == View.VISIBLE && selectedMarker == marker) {
                removeInfoWindow();
            } else {// 如果是其他的Marker（隐藏的）则点击时IfoWindow弹出来
                selectedMarker = marker;
                // Track and terminal markers store their data under "extra". The phone marker
                // stores it under "bdlocation" and opens no window.
                Parcelable mark = marker.getExtraInfo().getParcelable("extra");
                Parcelable bdLocation = marker.getExtraInfo().getParcelable("bdlocation");
                if (mark instanceof LocusResult) {
                    LocusResult locusResult = (LocusResult) mark;
                    // The larger default offset is used for the start and end icons and for points
                    // marked isFirst, because those icons are anchored at the bottom rather than
                    // at the center.
                    showInfoWindow(locusResult, locusResult.next == null || locusResult.pre == null
                            || locusResult.isFirst);
                } else if (mark instanceof LocationResult) {
                    LocationResult locationResult = (LocationResult) mark;
                    if (holder.infoWindow.getVisibility() == View.VISIBLE
                            && locationResult.equals(selectedLocation)) {
                        removeInfoWindow();
                        selectedLocation = null;
                    } else {
                        showInfoWindow(locationResult);
                    }
                } else if (bdLocation instanceof BDLocation) {
                }
            }
            // Returning false leaves the tap unconsumed.
            return false;
        }
    };

    /**
     * With no looper argument, the Handler is bound to the looper of the thread that builds the
     * manager. what 0 is one playback step, what 1 fits the map to the whole track, and what 3
     * calls refresh.
     */
    protected Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                LocusResult mark = (LocusResult) msg.obj;
                // A point that is already drawn, for example during a replay after seeking, is not
                // drawn again; the map only recenters on it and shows its window.
                if (!drawedLocusPoints.contains(mark)) {
                    drawPointAndPolyLine(mark, true);
                } else {
                    // 定位到选择的位置
                    MapStatusUpdate mapStatusUpdateTemp = MapStatusUpdateFactory
                            .newLatLng(mark.latlng);
                    mBaiduMap.setMapStatus(mapStatusUpdateTemp);

                    showInfoWindow(mark, false);
                }
                // The last point ends playback: the button goes back to the play icon, and 1.5 s
                // later message 1 zooms out to show the whole track.
                if (mark.next == null) {
                    isComplete = true;
                    play_iv.setImageResource(ResourceUtils.getDrawableId(mContext, "gardenor_location_play_select"));
                    handler.sendEmptyMessageDelayed(1, 1500);
                }
                // Progress counts the points shown, so the third point sets 3, which matches
                // seekBar max = marks.size().
                seekBar.setProgress(marks.indexOf(mark) + 1);
                break;
            case 1:
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LocusResult item : marks) {
                    builder.include(item.latlng);
                }
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                break;
            case 3:
                refresh();
                break;
            }

        };
    };

    /**
     * An empty hook that handler message 3 calls; subclasses can override it.
     */
    protected void refresh() {
    }

    /**
     * A point with no pre is drawn as the start icon at z 999, and a point with no next as the end
     * icon at z 1000; both are anchored at the bottom center. Middle points are centered dots,
     * violet when positiontype is 1 and blue otherwise. A one-point track therefore gets the start
     * icon. The map pans only when the point is off screen.
     */
    protected void drawPointAndPolyLine(LocusResult mark, boolean needMove) {
        BitmapDescriptor descriptor = null;
        float anchorx = 0.5f;
        float anchory = 0.5f;
        int zIndex = 0;
        if (mark.pre == null) {
            zIndex = 999;
            anchorx = 0.5f;
            anchory = 1.0f;
            descriptor = BitmapDescriptorHolder.getStart_point(mContext);
        } else if (mark.next == null) {
            zIndex = 1000;
            anchorx = 0.5f;
            anchory = 1.0f;
            descriptor = BitmapDescriptorHolder.getEnd_point(mContext);
        } else {
            zIndex = other_point_z_index++;
            anchorx = 0.5f;
            anchory = 0.5f;
            if (mark.positiontype == 1) {
                descriptor = BitmapDescriptorHolder.getViolet_point(mContext);
            } else {
                descriptor = BitmapDescriptorHolder.getBlue_point(mContext);
            }

        }
        drawPoint(mark, descriptor, zIndex, 0, anchorx, anchory);

        if (isLine) {
            drawPolyLine(mark);
        }
       
        if (isOutOfScreen(mark.latlng)) {
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(mark.latlng);
            mBaiduMap.animateMapStatus(update);
        }
    }

    /**
     * 判断点在屏幕中的位置是否超出范围
     * 
     * @param latLng
     * @return
     */
    protected boolean isOutOfScreen(LatLng latLng) {
        // The bottom limit is reduced by pic_Height, so a point whose icon would be cut off at the
        // lower edge counts as outside. A projection exception counts as inside.
        try {
            Point point = mBaiduMap.getProjection().toScreenLocation(latLng);
            if (point.x < 0 || point.x > mMapView.getWidth() || point.y < 0
                    || point.y > mMapView.getHeight() - pic_Height) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 画线
     * 
     * @param mark
     */
    protected void drawPolyLine(LocusResult mark) {
        // Draws only the segment back to the predecessor, so drawing points in order builds the
        // whole line. zIndex 1 keeps the line under every marker, because marker z values start at
        // 2.
        if (mark.pre != null) {
            ArrayList<LatLng> pointList = new ArrayList<LatLng>();
            pointList.add(mark.latlng);
            pointList.add(mark.pre.latlng);
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(0xFFFF00FF).points(pointList).width(6).zIndex(1);
            if (!isDestroy) {
                mBaiduMap.addOverlay(polylineOptions);
            }
        }
    }

    /**
     * 显示定位点 按钮点击显示需要先清空map
     */
    @Override
    public void showLocation(LocationResult mark, boolean needMove) {
        // With needMove, the map and the marker list are emptied first. Points with a zero
        // coordinate are ignored. The icon uses GlobalParams.selectedTerminal, which must be set,
        // and in icare mode dict must hold that terminal. The geocode callback opens the info
        // window, and the point is kept for showLastLocation.
        if (needMove) {
            clear();
            allTerminalLocation.clear();
        }
        if (mark != null && mark.baidulat != 0 && mark.baidulng != 0) {
            mark.datetime = MapUtils.getDateTime(mark.terminalid, mark.datetime);
            mark.latlng = new LatLng(mark.baidulat / 1E06, mark.baidulng / 1E06); // 创建定位点
            View v = View.inflate(mContext, ResourceUtils.getLayoutId(mContext,
                    "gardenor_location_custom_marker_layout"), null);
            ImageView im = (ImageView) v.findViewById(ResourceUtils.getId(mContext, "window_badge"));
            Bitmap imageBitmap = ImageUtils.getImageBitmap(mContext,
                    GlobalParams.selectedTerminal.userterminalid,
                    GlobalParams.currentAppIsIcare()?GlobalParams.dict
                    .get(GlobalParams.selectedTerminal.terminalid).gender:0);
            im.setImageBitmap(imageBitmap);
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromView(v);
            Bundle bundle;
            MarkerOptions option;
            bundle = new Bundle();
            bundle.putParcelable("extra", mark);
            option = new MarkerOptions().position(mark.latlng).extraInfo(bundle)
                    .icon(mCurrentMarker).anchor(0.5f, 1.0f).zIndex(1000);
            if (!isDestroy) {
                allTerminalLocation.add((Marker) mBaiduMap.addOverlay(option));
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(mark.latlng);
                mBaiduMap.setMapStatus(mapStatusUpdate);
                addRange(mark);
            }
            getGeoCode(mark);
            lastLocation = mark;
        }
    }

    private void addRange(LocationResult mLocationResult) {
    }

    /**
     * Asynchronous lookup for a terminal location. It stores the address and opens the window only
     * for the selected terminal, or for the first terminal in GlobalParams.terminalList when none
     * is selected. Answers are dropped when that list is null or empty.
     */
    protected void getGeoCode(final LocationResult mark) {
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR
                        && GlobalParams.terminalList != null
                        && !GlobalParams.terminalList.isEmpty() && holder != null) {
                    mark.address = result.getAddress();
                    if (GlobalParams.selectedTerminal == null) {
                        if (mark.terminalid.equals(GlobalParams.terminalList.get(0).terminalid)) {
                            showInfoWindow(mark);
                        }
                    } else {
                        if (mark.terminalid.equals(GlobalParams.selectedTerminal.terminalid)) {
                            showInfoWindow(mark);
                        }
                    }

                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                }
            }
        });

        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(mark.baidulat
                / 1E06, mark.baidulng / 1E06)));
    }

    /**
     * 显示多个定位点
     */
    @Override
    public void showLocation(List<LocationResult> mMarks) {
        // Always clears first. Each location at index i gets its picture from
        // GlobalParams.terminalList at the same index, so the two lists must be in the same order,
        // and terminalList must be at least as long.
        clear();
        allTerminalLocation.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        View v;
        ImageView im;
        BitmapDescriptor mCurrentMarker;
        Bundle bundle;
        MarkerOptions option;
        int rubbishData = 0;
        for (int i = 0; i < mMarks.size(); i++) {
            if (mMarks.get(i).baidulat == 0 || mMarks.get(i).baidulng == 0) {
                rubbishData++;
                continue;
            }
            v = View.inflate(mContext, ResourceUtils.getLayoutId(mContext,
                    "gardenor_location_custom_marker_layout"), null);
            im = (ImageView) v.findViewById(ResourceUtils.getId(mContext, "window_badge"));

            // i is also counted for skipped entries, so the pairing holds even after
            // zero-coordinate entries.
            TerminalListResult terminal = GlobalParams.terminalList.get(i);

            Bitmap imageBitmap =
                    ImageUtils
                            .getImageBitmap(
                                    mContext,
                                    terminal.userterminalid,
                                    GlobalParams.currentAppIsIcare() ? GlobalParams.dict.get(terminal.terminalid).gender:0);

            if (imageBitmap != null) {
                im.setImageBitmap(imageBitmap);
            } else {
                im.setImageResource(ResourceUtils.getDrawableId(mContext,
                        "gardenor_location_icon_person_head"));
            }
            getGeoCode(mMarks.get(i));
            bundle = new Bundle();
            mCurrentMarker = BitmapDescriptorFactory.fromView(v);

            mMarks.get(i).datetime = MapUtils
                    .getDateTime(mMarks.get(i).terminalid, mMarks.get(i).datetime);
            mMarks.get(i).latlng = new LatLng(mMarks.get(i).baidulat / 1E06,
                    mMarks.get(i).baidulng / 1E06);
            System.out.println("debuguser------------------------" + mMarks.get(i).latlng);
            bundle.putParcelable("extra", mMarks.get(i));
            option = new MarkerOptions().position(mMarks.get(i).latlng).extraInfo(bundle)
                    .icon(mCurrentMarker)
                    .anchor(0.5f, 1.0f).zIndex(1000);
            if (!isDestroy) {
                allTerminalLocation.add((Marker) mBaiduMap.addOverlay(option));
            }
            builder.include(mMarks.get(i).latlng);
        }
        // The map fits the bounds only if at least one point was included. For example, 3 entries
        // with 1 at zero give rubbishData 1, which is not 3, so the map fits the other 2.
        if (rubbishData != mMarks.size()) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    /**
     * 画点
     * 
     * @param point
     * @param descriptor
     * @param zIndex
     * @param rotate
     * @param anchorx
     * @param anchory
     */
    private void drawPoint(LocusResult point, BitmapDescriptor descriptor, int zIndex, float rotate,
            float anchorx, float anchory) {
        // The point is recorded as drawn even after destroy, when no overlay is actually added.
        Bundle bundle;
        MarkerOptions option;
        bundle = new Bundle();
        bundle.putParcelable("extra", point);
        option = new MarkerOptions().position(point.latlng).extraInfo(bundle).icon(descriptor)
                .anchor(anchorx, anchory).zIndex(zIndex).rotate(rotate);
        drawedLocusPoints.add(point);
        if (!isDestroy) {
            mBaiduMap.addOverlay(option);
        }
    }

    /**
     * 播放，实现原理为，一边添加Marker，一边拉动seekBar
     */
    @Override
    public void play(List<LocusResult> marks, boolean isLine, SeekBar seekBar, ImageView play_iv,
            ImageView playPre_iv, ImageView playNext_iv) {
        // Three cases. In a fresh start (temp null and not complete) it stores the arguments,
        // links the points and begins at the first one at zoom 15. After completion it restarts
        // from the first point and cancels the pending fit-to-track message. In a resume after
        // pause, temp is set and not complete, so every argument is ignored; resume relies on this
        // when it passes nulls.
        if (isPlaying) {
            return;
        }
        removeInfoWindow();
        if (temp == null && !isComplete) {
            this.isLine = isLine;
            this.marks = marks;
            this.seekBar = seekBar;
            this.play_iv = play_iv;
            seekBar.setMax(marks.size());
            clear();
            drawedLocusPoints.clear();
            processFootMark(marks); // 处理足迹数据，关联pre和next
            // Needs a non-empty list; marks.get(0) is the first point sent.
            temp = marks.get(0);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15f));
        }
        if (isComplete) {
            // The static z counter is reset so the replayed points get the same stacking as the
            // first run.
            other_point_z_index = 2;
            temp = this.marks.get(0);
            handler.removeMessages(1);
            clear();
            drawedLocusPoints.clear();
            isComplete = false;
        }
        this.play_iv.setImageResource(ResourceUtils.getDrawableId(mContext,
                "gardenor_location_stop_select"));
        isPlaying = true;
        // Only the latest thread keeps running: one from an earlier play that wakes from its sleep
        // after a pause and a new play stops there.
        (playThread = new Thread() {
            public void run() {
                while (true) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = temp;
                    // The cursor moves forward before the message is handled, so temp always
                    // points one past the point being drawn. playPre depends on this.
                    temp = temp.next;
                    handler.sendMessage(msg);

                    if (!isPlaying) {
                        break;
                    }
                    // With 3 points the thread posts p1, sleeps, posts p2, sleeps, posts p3, sees
                    // temp null and ends, so there is one step per second.
                    SystemClock.sleep(1000);
                    if (temp == null) {
                        break;
                    }
                    if (!isPlaying || playThread != this) {
                        break;
                    }

                }
                if (playThread == this) {
                    isPlaying = false;
                }
            };
        }).start();
    }

    /**
     * 设置是否播放完
     * 
     * @param b
     */
    @Override
    public void setIsComplete(boolean b) {
        // Lets the caller reset the completed state, which changes how the next play, playPre or
        // seekTo starts.
        isComplete = b;
    }

    /**
     * 处理足迹，把一条一条的足迹数据两两对应为前后节点
     * 
     * @param marks
     */
    protected void processFootMark(List<LocusResult> marks) {
        // Links the list into a doubly linked chain in place. For [a,b,c]: a.next=b, b.pre=a,
        // b.next=c and c.pre=b, while a.pre and c.next stay null. A point with baidulat 0 takes
        // the current map center as its position.
        LocusResult mark;
        for (int i = 0; i < marks.size(); i++) {
            mark = marks.get(i);
            if (mark.baidulat == 0) {
                mark.latlng = mBaiduMap.getMapStatus().target;
            } else {
                mark.latlng = new LatLng(mark.baidulat / 1E06, mark.baidulng / 1E06);
            }
            if (i != 0) {
                mark.pre = marks.get(i - 1);
            }
            if (i != marks.size() - 1) {
                mark.next = marks.get(i + 1);
            }
        }
    }

    /**
     * Set by pause only when playback was running, so resume restarts playback only in that case.
     */
    protected boolean needRestart;

    /**
     * BaseMapManager#pause()的实现方法
     */
    @Override
    public void pause() {
        // The play thread sees isPlaying false after its sleep and exits. temp keeps its place, so
        // resume continues from the same point.
        needRestart = isPlaying;
        if (play_iv != null) {
            play_iv.setImageResource(ResourceUtils.getDrawableId(mContext,
                    "gardenor_location_play_select"));
        }
        isPlaying = false;
    }

    /**
     * BaseMapManager#resume()的实现方法
     */
    @Override
    public void resume() {
        if (needRestart) {
            needRestart = false;
            play(null, false, null, null, null, null);
        }
    }

    /**
     * 点击重新开始播放
     */
    @Override
    public void stop() {
        // Clearing temp and isComplete makes the next play take its fresh-start branch, which also
        // clears drawedLocusPoints; this method leaves that list as it is.
        isPlaying = false;
        temp = null;
        isComplete = false;
        clear();
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
    }

    /**
     * 播放下一步
     */
    @Override
    public void playNext() {
        // Stops auto playback and shows the point at the cursor, drawing it first if it is new.
        // The info window uses the small offset. Then the cursor and the progress each move
        // forward by one, and the run is complete once the cursor passes the last point.
        if (temp == null) {
            return;
        }
        isPlaying = false;
        play_iv.setImageResource(ResourceUtils.getDrawableId(mContext,
                "gardenor_location_play_select"));
        if (!drawedLocusPoints.contains(temp)) {
            drawPointAndPolyLine(temp, false);
        }
        // 定位到选择的位置
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(temp.latlng);
        mBaiduMap.setMapStatus(mapStatusUpdate);

        showInfoWindow(temp, false);
        temp = temp.next;
        seekBar.setProgress(seekBar.getProgress() + 1);
        if (temp == null) {
            isComplete = true;
        }
    }

    /**
     * 回退一步
     */
    @Override
    public void playPre() {
        // Moves back one point. It only recenters and shows the window; markers already drawn stay
        // on the map. For example, with p1..p5 and p3 on screen, temp is p4; p2 is shown, temp
        // becomes p3 and progress goes from 3 to 2.
        boolean isInit = false;
        if (isComplete && temp == null) {
            // After completion the last point is on screen, so the one before it is the target.
            // isComplete stays true only for a one-point track, where the method then returns.
            temp = marks.get(marks.size() - 1).pre;
            isComplete = temp == null;
            isInit = true;
        }
        // Returns when there is no earlier point to go to; with p1 on screen temp is p2, and
        // p2.pre.pre is null. After completion temp is already the point to show.
        if (temp == null || !isInit && (temp.pre == null || temp.pre.pre == null)) {
            return;
        }
        isPlaying = false;
        play_iv.setImageResource(ResourceUtils.getDrawableId(mContext,
                "gardenor_location_play_select"));
        if (!isInit) {
            temp = temp.pre.pre;
        }
        // 定位到选择的位置
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(temp.latlng);
        mBaiduMap.setMapStatus(mapStatusUpdate);

        showInfoWindow(temp, false);
        temp = temp.next;
        seekBar.setProgress(seekBar.getProgress() - 1);
    }

    /**
     * 跳到某一步
     * 
     * @param n
     */
    @Override
    public void seekTo(int n, boolean isInfowindow) {

        // n is a SeekBar position, 0 to marks.size(), and counts the points shown. At 0 the map
        // centers on the first point and draws nothing. At size, every remaining point is drawn
        // and the run is complete. Otherwise points 0 to n-1 are drawn and temp stops at index n;
        // for example, n=3 draws indexes 0, 1 and 2. play must have run first, because play_iv is
        // used.
        if (marks == null || marks.isEmpty()) {
            return;
        }
        if (isComplete) {
            // After completion temp is null, so the cursor goes back to the start; the n == size
            // branch then walks the whole chain and skips points already drawn.
            temp = marks.get(0);
        }
        isPlaying = false;
        play_iv.setImageResource(ResourceUtils.getDrawableId(mContext,
                "gardenor_location_play_select"));
        if (n == 0) {
            // 定位到选择的位置
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(marks.get(0).latlng);
            mBaiduMap.setMapStatus(mapStatusUpdate);

            if (isInfowindow) {
                showInfoWindow(marks.get(0), true);
            }
            return;
        } else if (n == marks.size()) {
            while (temp != null) {
                if (!drawedLocusPoints.contains(temp)) {
                    drawPointAndPolyLine(temp, false);
                }
                temp = temp.next;
            }
            isComplete = true;

            // 定位到选择的位置
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                    .newLatLng(marks.get(n - 1).latlng);
            mBaiduMap.setMapStatus(mapStatusUpdate);

            if (isInfowindow) {
                showInfoWindow(marks.get(n - 1), true);
            }
        } else {
            LocusResult point = marks.get(n - 1);
            isComplete = false;
            temp = marks.get(0);
            // The loop ends when temp is the point just after marks[n-1], which leaves the cursor
            // ready for the next step. Points past n that were drawn earlier are not removed.
            while (temp.pre != point) {
                if (!drawedLocusPoints.contains(temp)) {
                    drawPointAndPolyLine(temp, false);
                }
                temp = temp.next;
            }

            // 定位到选择的位置
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point.latlng);
            mBaiduMap.setMapStatus(mapStatusUpdate);

            if (isInfowindow) {
                showInfoWindow(point, false);
            }
        }
    }

    /**
     * 正在播放吗？
     * 
     * @return
     */
    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * 删除地图上所有Overlay
     */
    public void clear() {
        // After destroy the map itself is not touched. The z counter and the info window are
        // always reset. allTerminalLocation and drawedLocusPoints are left for callers to clear.
        if (!isDestroy) {
            mBaiduMap.clear();
        }
        other_point_z_index = 2;
        removeInfoWindow();
    }

    /**
     * destory并释放资源
     */
    @Override
    public void destroy() {
        // isDestroy is set first, so that stop's clear and any later draw skip the map. Pending
        // handler messages are dropped so no step or fit runs later. mContext is released, so no
        // method that inflates views or looks up resources may be called afterwards.
        isDestroy = true;
        stop();
        handler.removeCallbacksAndMessages(null);
        removeInfoWindow();
        mContext = null;
    }

    /**
     * 显示最后一个位置
     */
    @Override
    public void showLastLocation(String terminalid) {
        // Shows the location again only for the same terminal, with needMove, so the map is
        // cleared first.
        if (lastLocation != null && lastLocation.terminalid.equals(terminalid)) {
            showLocation(lastLocation, true);
        }
    }

    /**
     * Updates the time of the first marker whose stored location has the same terminal id.
     */
    @Override
    public void syncTime(LocationResult content) {
        for (Marker m : allTerminalLocation) {
            if (syncTime(content, m)) {
                break;
            }
        }
        if (selectedLocation != null && holder.infoWindow.getVisibility() == View.VISIBLE
                && content.terminalid.equals(selectedLocation.terminalid)) {
        }
    }

    /**
     * Any exception counts as no match. An example is the phone marker, which has no "extra"
     * entry.
     */
    private boolean syncTime(LocationResult newLocation, Marker m) {
        try {
            LocationResult oldLocation = ((LocationResult) m.getExtraInfo().getParcelable("extra"));
            if (oldLocation.terminalid.equals(newLocation.terminalid)) {
                // The new curdatetime becomes the shown datetime, and the object is put back in a
                // fresh Bundle on the marker.
                oldLocation.datetime = newLocation.curdatetime;
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra", oldLocation);
                m.setExtraInfo(bundle);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void setMapStatus(String lat, String lng, int zoom) {
        // Parses the two strings as degrees and centers the map there at zoom level 15; strings
        // that cannot be parsed are ignored.
        if (lat != null && lng != null) {
            try {
                LatLng latlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latlng, 15f);
                mBaiduMap.setMapStatus(mapStatusUpdate);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void zoomTo(int expectZoom) {
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(expectZoom));
    }

    @Override
    public void showPhoneLocation(BDLocation mBdLocation, boolean needMark, boolean needMove) {
        // With needMark false the method does nothing, not even clearing. With needMove it clears
        // even if the location then turns out to be missing or zero.
        if (!needMark) {
            return;
        }

        if (needMove) {
            clear();
            allTerminalLocation.clear();
        }

        if (mBdLocation == null || 0.0 == mBdLocation.getLongitude()
                || 0.0 == mBdLocation.getLatitude()) {
            return;
        }

        View v = View.inflate(mContext, ResourceUtils.getLayoutId(mContext,
                "gardenor_location_custom_marker_layout"), null);
        ImageView im = (ImageView) v.findViewById(ResourceUtils.getId(mContext, "window_badge"));
        im.setImageResource(ResourceUtils.getDrawableId(mContext,
                "gardenor_location_icon_person_head"));

        // The listener can swap the head image before fromView takes its snapshot of the view;
        // later changes are not shown.
        if (onMarkShowingListener != null) {
            onMarkShowingListener.onMarkShowing(im);
        }

        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromView(v);
        Bundle bundle = new Bundle();
        // BDLocation coordinates are already in degrees, unlike the scaled baidulat values. The
        // "bdlocation" key makes a tap on this marker open no window.
        bundle.putParcelable("bdlocation", mBdLocation);
        MarkerOptions option = new MarkerOptions()
                .position(
                        new LatLng(mBdLocation.getLatitude(), mBdLocation.getLongitude()))
                .extraInfo(bundle).icon(mCurrentMarker).anchor(0.5f, 1.0f)
                .zIndex(1000);

        if (!isDestroy) {
            allTerminalLocation.add((Marker) mBaiduMap.addOverlay(option));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(mBdLocation
                    .getLatitude(), mBdLocation.getLongitude())));
        }
    }

    private OnMarkShowingListener onMarkShowingListener;

    public interface OnMarkShowingListener {
        public void onMarkShowing(ImageView im);
    }

    @Override
    public void showPhoneAndTerminal(BDLocation mBdLocation, LocationResult mark) {
        // Always clears the map and the marker list, then returns if either location is missing or
        // has a zero coordinate. The two markers added here are not put in allTerminalLocation, so
        // the click listener's removal step and syncTime do not see them. Finally the map fits
        // both points.
        clear();
        allTerminalLocation.clear();
        if (mBdLocation == null || mark == null || 0.0 == mBdLocation.getLatitude()
                || 0.0 == mBdLocation.getLongitude() || mark.baidulat == 0 || mark.baidulng == 0) {
            return;
        }
        mark.latlng = new LatLng(mark.baidulat / 1E06, mark.baidulng / 1E06); // 创建定位点
        View vChild = View.inflate(mContext, ResourceUtils.getLayoutId(mContext,
                "gardenor_location_custom_marker_layout"), null);
        View vPhone = View.inflate(mContext, ResourceUtils.getLayoutId(mContext,
                "gardenor_location_custom_marker_layout"), null);
        ImageView imChild = (ImageView) vChild
                .findViewById(ResourceUtils.getId(mContext, "window_badge"));
        ImageView imPhone = (ImageView) vPhone
                .findViewById(ResourceUtils.getId(mContext, "window_badge"));
        imPhone.setImageResource(ResourceUtils.getDrawableId(mContext,
                "gardenor_location_icon_person_head"));

        if (onMarkShowingListener != null) {
            onMarkShowingListener.onMarkShowing(imPhone);
        }

        Bitmap imageBitmap = ImageUtils.getImageBitmap(mContext,
                GlobalParams.selectedTerminal.userterminalid,
                GlobalParams.currentAppIsIcare()?GlobalParams.dict
                .get(GlobalParams.selectedTerminal.terminalid).gender:0);
        if (imageBitmap != null) {
            imChild.setImageBitmap(imageBitmap);
        } else {
            imChild.setImageResource(ResourceUtils.getDrawableId(mContext,
                    "gardenor_location_icon_person_head"));
        }

        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromView(vChild);
        BitmapDescriptor mPhoneMarker = BitmapDescriptorFactory.fromView(vPhone);
        Bundle bundle;
        MarkerOptions mChildMarkerOptions;
        MarkerOptions mPhoneMarkerOptions;
        bundle = new Bundle();
        Bundle bundle_baidu = new Bundle();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        bundle.putParcelable("extra", mark);
        bundle_baidu.putParcelable("bdlocation", mBdLocation);
        mChildMarkerOptions = new MarkerOptions().position(mark.latlng).extraInfo(bundle)
                .icon(mCurrentMarker).anchor(0.5f, 1.0f).zIndex(1000);
        mPhoneMarkerOptions = new MarkerOptions()
                .position(new LatLng(mBdLocation.getLatitude(), mBdLocation.getLongitude()))
                .extraInfo(bundle_baidu).icon(mPhoneMarker).anchor(0.5f, 1.0f).zIndex(1000);

        mBaiduMap.addOverlay(mChildMarkerOptions);
        mBaiduMap.addOverlay(mPhoneMarkerOptions);

        getGeoCode(mark);// 获取设备的地址
        builder.include(mark.latlng).include(
                new LatLng(mBdLocation.getLatitude(), mBdLocation.getLongitude()));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }
}
