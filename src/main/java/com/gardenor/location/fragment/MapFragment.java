/*
 * Hosts a Baidu MapView and shows three kinds of position on it: the phone's own fix, the selected
 * terminal's last reported location, and a recorded track played back over a chosen time range.
 * Controls are only built once both onStart and the map-loaded callback have happened. At that
 * point baiduLoaded creates mMapManager and runs initLayout, so most other methods need that step
 * done first. Phone fixes arrive from a LocationClient listener, and server replies arrive through
 * NetUtils.loadData; both are handled as messages on the MyHandler fields. mHandler updates the
 * UI, while traceHandle runs the timed terminal refreshes. The flags TwoFlag, phoneFlag and AdFlag
 * decide which reply fills the bottom panel, and GlobalParams.selectedTerminal drives the title.
 */
package com.gardenor.location.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.gardenor.location.activity.SafetyEditActivity;
import com.gardenor.location.dialog.MyDateTimePickerDialog2;
import com.gardenor.location.extra.BaiduMapManager;
import com.gardenor.location.extra.BaseMapManager;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.ConstantValues;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.LocationCallBack;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.MyLogger;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;
import com.gardenor.location.extra.TimeUtils;
import com.gardenor.location.extra.net.LocationParams;
import com.gardenor.location.extra.net.LocationResult;
import com.gardenor.location.extra.net.LocusParams;
import com.gardenor.location.extra.net.LocusResult;
import com.gardenor.location.extra.net.TerminalListResult;
import com.gardenor.location.receiver.NetStateChangeReceiver;
import com.gardenor.location.utils.ImageUtils;
import com.gardenor.location.utils.ResourceUtils;
import com.gardenor.location.view.NetErrorPage;
import com.gardenor.location.view.RequestLocationLayout;
import com.gardenor.location.view.ToastPage;
import com.gardenor.location.view.TrackChangeLayout;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Serves as its own click listener for the title and track controls, its own map-loaded callback
 * and its own marker listener. The lint suppression covers the anonymous MyHandler subclasses that
 * are kept as instance fields.
 */
@SuppressLint("HandlerLeak")
public class MapFragment extends Fragment implements View.OnClickListener, BaiduMap.OnMapLoadedCallback,
        BaiduMapManager.MarkerOnClickListen {

    public static int mapPreference = 1;

    /**
     * changeActionbarMode acts on clear, location and locusplay. The 1008 case of mHandler also
     * sets curMode to location after every terminal reply.
     */
    public enum ActionbarMode {
        clear,
        location,
        locusplay,
        trace
    }

    /**
     * The host activity must implement this, because onAttach casts to it. baiduLoaded calls it
     * once, after initLayout, so the host receives a root whose views are already wired.
     */
    public interface MapListener {
        public abstract void onMapLoaded(View root);
    }

    /**
     * Optional. When it is unset, the left title button finishes the host activity instead.
     */
    public interface ONLeftMenuClickListener {
        public abstract void onLeftMenuClick(View v);
    }

    public interface OnRightButtonClickListener {
        public abstract void onRightButtonClick(View v);
    }

    /**
     * Optional. It receives clicks on the offline banner that addNetErrorPage shows.
     */
    public interface OnErrorPageClickListener {
        public abstract void onErrorPageClick(View v);
    }
    /**
     * Optional. The network receiver calls it before it does its own banner and reload work.
     */
    public interface OnNetStateChangeListener {
        public abstract void onNetStateChange(boolean isConnected);
    }
    /**
     * Optional. It is used by the add-safety button only in the iCare app while GlobalParams.dict
     * is empty.
     */
    public interface OnAddDeviceListener {
        public abstract void onAddDevice(View v);
    }
    /**
     * Optional. mHandler's 888 case calls it when the count of running icon downloads drops to
     * zero.
     */
    public interface OnImageLoadComplete {
        public abstract void onImageLoadComplete();
    }

    private ONLeftMenuClickListener leftMenuClickListener;
    private OnRightButtonClickListener onRightButtonClickListener;
    private OnErrorPageClickListener onErrorPageClickListener;
    private OnNetStateChangeListener onNetStateChangeListener;
    private OnAddDeviceListener onAddDeviceListener;
    private OnImageLoadComplete onImageLoadComplete;

    /**
     * Created on the first offline event and only hidden afterwards, so one banner view is reused.
     */
    private NetErrorPage netErrorPage;
    /**
     * Null until baiduLoaded runs. Methods that call into it, such as changeActionbarMode and the
     * handlers, rely on the map having loaded.
     */
    private BaseMapManager mMapManager;
    private MapListener mapListener;
    private BaiduMapManager.InfoWindowOnClickListen mInfoWindowOnClickListen;
    private boolean loadDataComplete;

    private View parentView;
    private MapView bMap;
    private View mLayoutBottom;
    private View mIvLocation;
    private ImageView mIvLocationType;
    private View mIvParents;
    private View mIvChild;
    private ImageView mIvChildIcon;
    private ImageView mParentsIcon;
    private TextView mTvCurrentName;
    private TextView mTvUpdataTime;
    private View mTvHistoryPath;
    private View mIvAddSafety;
    private RelativeLayout mLayoutUserInfo;
    private View mLayouBottomMax;

    private ImageView mIvBack;
    View title_bar_left_iv;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private TextView mTvSettingLousTime;
    private LinearLayout locus_play_control;
    private ImageView title_middle_iv;
    private TextView title_middle_tv;
    private LinearLayout bottom_actionbar_rl;
    private ImageView locus_play_contol_play_iv;
    private SeekBar locus_play_contol_seekbar;
    private ImageView locus_play_contol_playPre_iv;
    private ImageView locus_play_contol_playNext_iv;
    TextView title_bar_name;

    private TrackChangeLayout trackChangeLayout;
    private PopupWindow tracePopWindow;
    private boolean isTracePopWindowShow;
    TextView start_text;
    TextView stop_text;
    ImageView bsswitch;
    ImageView lineswitch;
    String starttime;
    String stoptime;
    /**
     * isbs and positiontype change together in the bsswitch listener: off gives positiontype 1 and
     * on gives 0. positiontype is sent in LocusParams when a track is requested.
     */
    boolean isbs = false;
    /**
     * Passed to mMapManager.play by mHandler's 1009 case, and toggled by lineswitch.
     */
    boolean isline = true;
    /**
     * False while the track-range layout is on screen; addTrackChangeLayout and
     * removeTrackChangeLayout set it.
     */
    boolean ischangetraclayoutkshow = true;
    int positiontype = 1;

    private ActionbarMode curMode;
    /**
     * 0 means no panel has been shown yet, so the type button does nothing. The values 1 to 4 are
     * set by showADBottomLayout and showBDBottomLayout and choose which toast actionbarListener
     * shows.
     */
    private int currentLocationType = 0;

    /**
     * isLoaded is set by onMapLoaded and isStart by onStart. baiduLoaded runs only when both are
     * true, whichever arrives last.
     */
    private boolean isLoaded;
    private boolean isStart;

    private RequestLocationLayout requestLocationLayout;

    /**
     * Held as a plain Object and read only through reflection in getCurrentTerminal.
     */
    private Object choose_terminal_gallery;
    private boolean showStayTime;

    /**
     * TwoFlag marks a combined request for phone and terminal. phoneFlag lets the phone reply fill
     * the bottom panel, and AdFlag lets the terminal reply fill it. The tab buttons and the
     * network receiver set all three.
     */
    private boolean TwoFlag;
    private boolean phoneFlag;
    private boolean AdFlag;
    private boolean isLoading;
    /**
     * Latest terminal reply and latest phone fix. Only when both are non-null can
     * getLocationPhoneAndTerminl draw them together.
     */
    private LocationResult mLocationResult;
    private BDLocation mBDLocation;

    private LocationCallBack callback;
    /**
     * Set in onPause when the trace timer was on its one-shot refresh path, and exposed through
     * the getter and setter for callers.
     */
    private boolean locationNeedRestart;

    private NetStateChangeReceiver netStateChangeReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by name through ResourceUtils rather than through
        // generated R constants.
        parentView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "gardenor_location_fragment_baidumap_location"), null);
        FrameLayout mapview_contener = (FrameLayout) parentView.findViewById(ResourceUtils.getId(getActivity(), "mapview_contener"));
        // The MapView is built in code and added to a container from the layout, so the map starts
        // out with its default child views.
        bMap = new MapView(getActivity());
        mapview_contener.addView(bMap, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 3 is removed before index 2, so the second call still refers to the child that
        // held index 2 before any removal.
        bMap.removeViewAt(3);
        bMap.removeViewAt(2);
        // Turns off rotate and overlook gestures and hides the compass, so the map stays north-up
        // and flat.
        UiSettings uiSettings = bMap.getMap().getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        // The callback is onMapLoaded below, which is one of the two conditions for baiduLoaded.
        bMap.getMap().setOnMapLoadedCallback(this);
        return parentView;
    }

    @Override
    public void onStart() {
        // If the map finished loading before the fragment started, this is the call that builds
        // the controls. baiduLoaded checks for an existing manager, so a later onStart does not
        // rebuild them.
        super.onStart();
        isStart = true;
        if (isLoaded) {
            baiduLoaded();
        }
    }

    /**
     * Returns null until the map has loaded and the fragment has started.
     */
    public BaseMapManager getMapManager() {
        return mMapManager;
    }

    /**
     * Looked up on each call. The offline banner, the track-range layout and the stay-time toast
     * are all added to this container.
     */
    public FrameLayout getInfowindowContener() {
        return (FrameLayout) parentView.findViewById(ResourceUtils.getId(getActivity(), "infowindow_contener"));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bMap != null) {
            bMap.onResume();
        }
        if (mMapManager != null) {
            mMapManager.resume();
        }
        // With no device dictionary, the bottom panel is hidden and any pending refresh message 2
        // is cancelled. The panel is only touched once mMapManager exists, because
        // getLayouBottomMax returns a view found in initLayout.
        if (GlobalParams.dict == null || GlobalParams.dict.isEmpty()) {
            if (mMapManager != null) {
                getLayouBottomMax().setVisibility(View.GONE);
            }
            traceHandle.removeMessages(2);
        }
        // A fresh client and listener are created on each resume, after the previous client is
        // stopped. Fixes reach mHandler as message 1111.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(new MyLocationListenner(mHandler));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bMap != null) {
            bMap.onPause();
        }
        if (mMapManager != null) {
            mMapManager.pause();
        }
        if (isTraceModeRunning) {
            // traceIsLine is false after a case 2 refresh, and locationNeedRestart records that
            // case for callers. A case 0 run leaves the flag unchanged.
            if (!traceIsLine) {
                locationNeedRestart = true;
            }
            traceHandle.removeMessages(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bMap != null) {
            LatLng lastLL = bMap.getMap().getMapStatus().target;
            SPUtils.saveString(getActivity(), "lat" + GlobalParams.userid, lastLL.latitude + "");
            SPUtils.saveString(getActivity(), "lng" + GlobalParams.userid, lastLL.longitude + "");
            bMap.onDestroy();
        }
        if (mMapManager != null) {
            mMapManager.destroy();
        }
        // mLocClient is replaced on every onResume, which stops the one before. This stops the
        // client created by the latest resume.
        mLocClient.stop();
        if (netStateChangeReceiver != null) {
            getActivity().unregisterReceiver(netStateChangeReceiver);
        }
        if (callback != null) {
            callback.prompt = false;
            callback.invalidate();
        }
        // Both handlers check isDestroy. Setting it here makes any traceHandle message still
        // queued or arriving later a no-op, and keeps late replies and image loads off mHandler.
        traceHandle.isDestroy = true;
        mHandler.isDestroy = true;
        traceHandle.removeMessages(2);
        if (isTracePopWindowShow) {
            tracePopWindow.dismiss();
        }
    }

    @Override
    public void onMapLoaded() {
        isLoaded = true;
        if (isStart) {
            baiduLoaded();
        }
    }

    /**
     * The null check makes this a one-time setup. The manager is created first, then the saved
     * centre is restored at zoom 15. initLayout runs before the host's onMapLoaded, and the
     * info-window and marker listeners are attached last.
     */
    private void baiduLoaded() {
        if (mMapManager == null) {
            mMapManager = new BaiduMapManager(bMap, getActivity());
            String lat = SPUtils.getString(getActivity(), "lat" + GlobalParams.userid, null);
            String lng = SPUtils.getString(getActivity(), "lng" + GlobalParams.userid, null);
            mMapManager.setMapStatus(lat, lng, 15);
            initLayout(parentView);
            mapListener.onMapLoaded(parentView);
            mMapManager.setInfoWindowOnClickListen(mInfoWindowOnClickListen);
            mMapManager.setMarkerOnClickOnListen(MapFragment.this);
        }
    }

    /**
     * Resolves the terminal in this order: the global selection first. In the iCare app it next
     * uses the gallery's selected index. Otherwise it uses the "terminal" Parcelable from the host
     * intent. In the iCare app with no gallery set and no selection, the result is null, and
     * callers that read terminalid then fail.
     */
    public TerminalListResult getCurrentTerminal() {
        TerminalListResult currentTerminal = null;
        if (GlobalParams.selectedTerminal != null) {
            currentTerminal = GlobalParams.selectedTerminal;
        } else {
            if (GlobalParams.currentAppIsIcare()) {
                if (choose_terminal_gallery != null) {
                    int index = 0;
                    Class c = choose_terminal_gallery.getClass();
                    Method method;
                    // If reflection fails, the exception is printed and index stays 0. For
                    // example, a gallery without getSelectedItemIndex yields the first entry of
                    // GlobalParams.terminalList.
                    try {
                        method = c.getMethod("getSelectedItemIndex", new Class[] {});
                        index = (Integer) method.invoke(choose_terminal_gallery, new Object[] {});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currentTerminal = GlobalParams.terminalList.get(index);
                }
            } else {
                currentTerminal = getActivity().getIntent().getParcelableExtra("terminal");
            }
        }
        return currentTerminal;
    }

    /**
     * Any object works as long as it has a public no-argument getSelectedItemIndex returning an
     * Integer.
     */
    public void setTerminalGallery(Object choose_terminal_gallery) {
        this.choose_terminal_gallery = choose_terminal_gallery;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mapListener = (MapListener) activity;
        mInfoWindowOnClickListen = (BaiduMapManager.InfoWindowOnClickListen) activity;
    }

    /**
     * Both clear and location stop the manager and leave trace mode. Location then posts refresh
     * message 2 at once through startLocationMode and restores the normal panels and title button.
     * Locusplay only changes the title buttons and the range labels, leaving playback to the
     * caller.
     */
    public void changeActionbarMode(ActionbarMode mode) {
        if (mode == ActionbarMode.clear) {
            mMapManager.stop();
            if (isTraceModeRunning) {
                exitTraceMode();
            }
            curMode = ActionbarMode.clear;
        } else if (mode == ActionbarMode.location) {
            mMapManager.stop();
            if (isTraceModeRunning) {
                exitTraceMode();
            }
            curMode = ActionbarMode.location;
            startLocationMode();
            if (mLayouBottomMax.getVisibility() == View.GONE) {
                mLayouBottomMax.setVisibility(View.VISIBLE);
            }
            if (mIvBack.getVisibility() == View.VISIBLE) {
                mIvBack.setVisibility(View.GONE);
            }
            if (title_bar_left_iv.getVisibility() == View.GONE) {
                title_bar_left_iv.setVisibility(View.VISIBLE);
            }
            if (locus_play_control.getVisibility() == View.VISIBLE) {
                locus_play_control.setVisibility(View.GONE);
            }

        } else if (mode == ActionbarMode.locusplay) {
            curMode = ActionbarMode.locusplay;
            mIvBack.setVisibility(View.VISIBLE);
            title_bar_left_iv.setVisibility(View.GONE);
            // Characters 4 to 11 of each time string give "MM.dd HH:mm". For example, a time whose
            // characters 4 to 11 are 03071405 shows as 03.07 14:05. Each string needs at least 12
            // characters.
            if (starttime != null && stoptime != null) {
                // times are yyyyMMddHHmmss
                String startmonth = starttime.substring(4, 6);
                String startday = starttime.substring(6, 8);
                String starthour = starttime.substring(8, 10);
                String startminute = starttime.substring(10, 12);
                String endmonth = stoptime.substring(4, 6);
                String endday = stoptime.substring(6, 8);
                String endhour = stoptime.substring(8, 10);
                String endminute = stoptime.substring(10, 12);
                mTvStartTime.setText(startmonth + "." + startday + " " + starthour + ":" + startminute);
                mTvEndTime.setText(endmonth + "." + endday + " " + endhour + ":" + endminute);
            } else {
                // This placeholder is used when either bound is missing.
                mTvStartTime.setText("00.00 00:00");
                mTvEndTime.setText("00.00 00:00");
            }

        }
    }

    public View getLayoutBottom() {
        return mLayoutBottom;
    }

    /**
     * Returns true when the track-range layout is not on screen.
     */
    public boolean Changetraclayoutkshow() {
        return ischangetraclayoutkshow;
    }

    /**
     * Runs once, from baiduLoaded. Location-tab views get actionbarListener, playback buttons get
     * mLocusPlayControlListener, and title and range controls get this fragment's onClick. The
     * network receiver registered at the end is unregistered in onDestroy.
     */
    private void initLayout(View v) {
        mIvLocation = v.findViewById(ResourceUtils.getId(getActivity(), "iv_location_two"));
        mIvLocation.setOnClickListener(actionbarListener);
        mIvParents = v.findViewById(ResourceUtils.getId(getActivity(), "parents_icon_bg"));
        mIvParents.setOnClickListener(actionbarListener);
        mParentsIcon = (ImageView) v.findViewById(ResourceUtils.getId(getActivity(), "iv_parent_icon"));
        mIvChild = v.findViewById(ResourceUtils.getId(getActivity(), "stu_icon_bg"));
        mIvChild.setOnClickListener(actionbarListener);
        mIvChildIcon = (ImageView) v.findViewById(ResourceUtils.getId(getActivity(), "iv_stu_icon"));
        mLayoutBottom = v.findViewById(ResourceUtils.getId(getActivity(), "layout_bottom_infowindow"));
        mIvLocationType = (ImageView) v.findViewById(ResourceUtils.getId(getActivity(), "iv_location_type"));
        mIvLocationType.setOnClickListener(actionbarListener);
        mTvCurrentName = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "tv_current_user_name"));
        // Outside the iCare app, the device name comes from the host intent's "deviceName" extra.
        if (!GlobalParams.currentAppIsIcare()) {
            mTvCurrentName.setText(getActivity().getIntent().getStringExtra("deviceName"));
        }

        mTvUpdataTime = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "tv_update_time"));
        mTvHistoryPath = v.findViewById(ResourceUtils.getId(getActivity(), "tv_show_history_path"));
        mIvAddSafety = v.findViewById(ResourceUtils.getId(getActivity(), "iv_add_safety"));
        mIvAddSafety.setOnClickListener(actionbarListener);
        mLayoutUserInfo = (RelativeLayout) v.findViewById(ResourceUtils.getId(getActivity(), "layout_user_info"));
        mLayoutUserInfo.setOnClickListener(actionbarListener);
        mLayouBottomMax = v.findViewById(ResourceUtils.getId(getActivity(), "layout_bottom"));
        title_middle_tv = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "title_bar_terminal_name_tv"));
        title_middle_iv = (ImageView) v.findViewById(ResourceUtils.getId(getActivity(), "title_bar_terminal_icon_iv"));
        bottom_actionbar_rl = (LinearLayout) v.findViewById(ResourceUtils.getId(getActivity(), "fragment_baidumap_actionbar_radioGroup"));

        locus_play_contol_play_iv = (ImageView) v.findViewById(ResourceUtils.getId(getActivity(), "locus_play_contol_play_iv"));
        locus_play_contol_play_iv.setOnClickListener(mLocusPlayControlListener);
        locus_play_contol_seekbar = (SeekBar) v.findViewById(ResourceUtils.getId(getActivity(), "locus_play_contol_seekbar"));
        locus_play_contol_playPre_iv = (ImageView) v.findViewById(ResourceUtils.getId(getActivity(), "locus_play_contol_playPre_iv"));
        locus_play_contol_playNext_iv = (ImageView) v.findViewById(ResourceUtils.getId(getActivity(), "locus_play_contol_playNext_iv"));
        locus_play_contol_playPre_iv.setOnClickListener(mLocusPlayControlListener);
        locus_play_contol_playNext_iv.setOnClickListener(mLocusPlayControlListener);
        mTvStartTime = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "tv_start_time"));
        mTvEndTime = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "tv_end_time"));
        mTvSettingLousTime = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "setting_lous_time"));
        mTvSettingLousTime.setOnClickListener(this);
        locus_play_control = (LinearLayout) v.findViewById(ResourceUtils.getId(getActivity(), "fragment_baidumap_locus_play_control"));
        mIvBack = (ImageView) v.findViewById(ResourceUtils.getId(getActivity(), "title_bar_left_back"));
        mIvBack.setOnClickListener(this);
        title_bar_left_iv = v.findViewById(ResourceUtils.getId(getActivity(), "title_bar_left_iv"));
        title_bar_left_iv.setOnClickListener(this);
        // The left button shows a back icon outside iCare and a menu icon in iCare. This matches
        // onClick, which finishes the activity when no menu listener is set.
        if (!GlobalParams.currentAppIsIcare()) {
            title_bar_left_iv.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "gardenor_location_selector_title_back_btn"));
        } else {
            title_bar_left_iv.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),
                "gardenor_location_selector_title_menu_btn"));
        }
        title_bar_name = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "title_all_terminal_tv"));
        ImageView title_bar_right_image = (ImageView) v.findViewById(ResourceUtils.getId(getActivity(), "title_bar_right_iv"));
        title_bar_right_image.setOnClickListener(this);
        // The right title button is only visible in the iCare app.
        if (!GlobalParams.currentAppIsIcare()) {
            title_bar_right_image.setVisibility(View.GONE);
        } else {
            title_bar_right_image.setVisibility(View.VISIBLE);
        }
        // The banner is shown right away when the device is offline at setup.
        if (!NetUtils.checkNet(getActivity())) {
            addNetErrorPage();
        }
        // On reconnect, the banner is hidden and the request of a tab whose button is still
        // disabled is repeated. Each tab click disables its button, and only the replies enable it
        // again. The checks run in the order location, parents, child, and only the first disabled
        // tab is retried, using the same steps as actionbarListener.
        netStateChangeReceiver = new NetStateChangeReceiver() {
            @Override
            public void onNetStateChange(boolean isConnected) {
                if (onNetStateChangeListener != null) {
                    onNetStateChangeListener.onNetStateChange(isConnected);
                }
                if (isConnected) {
                    removeNetErrorPage();
                    if (!mIvLocation.isEnabled()/* 判断当前TAB */) {

                        if (mLayoutBottom.getVisibility() == View.VISIBLE) {
                            mLayoutBottom.setVisibility(View.GONE);
                        }
                        mBDLocation = null;
                        mLocationResult = null;
                        TwoFlag = true;
                        phoneFlag = false;
                        AdFlag = false;
                        mIvLocation.setEnabled(false);
                        getLocationFromBaidu();
                        getLocationCurrentTerminal();
                    } else if (!mIvParents.isEnabled()/* 判断当前TAB */) {

                        TwoFlag = false;
                        phoneFlag = true;
                        mIvParents.setEnabled(false);
                        getLocationFromBaidu();
                    } else if (!mIvChild.isEnabled()/* 判断当前TAB */) {

                        TwoFlag = false;
                        AdFlag = true;
                        mIvChild.setEnabled(false);
                        getLocationCurrentTerminal();
                    }
                } else {
                    addNetErrorPage();
                }
            }
        };
        // The receiver is registered on the activity with the connectivity-change action, so it
        // lives until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(netStateChangeReceiver, filter);
    }

    public boolean isLoadDataComplete() {
        return loadDataComplete;
    }

    public void setLoadDataComplete(boolean loadDataComplete) {
        this.loadDataComplete = loadDataComplete;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * Creates a 50 dp banner across the top of the overlay container on first use, with clicks
     * forwarded to onErrorPageClickListener. Later calls only make it visible again.
     */
    private void addNetErrorPage() {
        if (netErrorPage == null) {
            netErrorPage = new NetErrorPage(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 50));
            getInfowindowContener().addView(netErrorPage, params);
            netErrorPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onErrorPageClickListener != null) {
                        onErrorPageClickListener.onErrorPageClick(v);
                    }
                }
            });
        } else {
            netErrorPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The banner is hidden rather than removed, so addNetErrorPage can reuse it.
     */
    private void removeNetErrorPage() {
        if (netErrorPage != null) {
            netErrorPage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId(getActivity(), "setting_lous_time")) {
            // Playback is paused before the range picker opens over the map.
            if (mMapManager.isPlaying()) mMapManager.pause();
            addTrackChangeLayout();
        } else if (v.getId() == ResourceUtils.getId(getActivity(), "title_bar_left_back")) {
            // Leaving playback restores the normal title and panels. It then enters location mode,
            // which stops the manager and posts a terminal refresh.
            mIvBack.setVisibility(View.GONE);
            title_bar_left_iv.setVisibility(View.VISIBLE);
            locus_play_control.setVisibility(View.GONE);
            mLayouBottomMax.setVisibility(View.VISIBLE);
            changeActionbarMode(ActionbarMode.location);
        } else if (v.getId() == ResourceUtils.getId(getActivity(), "title_bar_left_iv")) {
            if (leftMenuClickListener != null) {
                leftMenuClickListener.onLeftMenuClick(v);
            } else {
                getActivity().finish();
            }
        } else if (v.getId() == ResourceUtils.getId(getActivity(), "start_text")) {
            // The picked value replaces starttime, which track_image_ok later sends.
            // addTrackChangeLayout seeds it with a 14-digit yyyyMMddHHmmss value.
            new MyDateTimePickerDialog2(getActivity(),
                new MyDateTimePickerDialog2.OnDateTimeSetListener() {

                    @Override
                    public void onDateTimeSet(String resultDateStr) {
                        starttime = resultDateStr;
                        MyLogger.jLog().i("输出starttime：" + starttime);
                    }
                }, starttime, 1, start_text).show();
        } else if (v.getId() == ResourceUtils.getId(getActivity(), "stop_text")) {
            // Same as the start picker, but the value goes to stoptime.
            new MyDateTimePickerDialog2(getActivity(),
                new MyDateTimePickerDialog2.OnDateTimeSetListener() {

                    @Override
                    public void onDateTimeSet(String resultDateStr) {
                        stoptime = resultDateStr;
                        MyLogger.jLog().i("输出starttime：" + starttime);
                    }
                }, stoptime, 2, stop_text).show();
        } else if (v.getId() == ResourceUtils.getId(getActivity(), "track_image_ok")) {

            // Confirming a range invalidates the callback, hides the picker, stops playback and
            // trace mode, and then requests the track. mHandler's 1009 case parses LocusResult
            // lists and starts playback.
            if (callback != null) {
                callback.prompt = false;
                callback.invalidate();
            }
            removeTrackChangeLayout();
            mMapManager.stop();
            if (isTraceModeRunning) {
                exitTraceMode();
            }
            // The terminal comes from getCurrentTerminal(), so a null global selection falls back
            // to the gallery or the host intent.
            NetUtils.loadData(mHandler, new LocusParams(GlobalParams.userkey, getCurrentTerminal().terminalid, starttime, stoptime,
                positiontype), getActivity());
        } else if (v.getId() == ResourceUtils.getId(getActivity(), "title_bar_right_iv")) {
            // Without a listener this button does nothing.
            if (onRightButtonClickListener != null) {
                onRightButtonClickListener.onRightButtonClick(v);
            }
        }
    }

    public void setOnLeftMenuClickListener(ONLeftMenuClickListener leftMenuClickListener) {
        this.leftMenuClickListener = leftMenuClickListener;
    }
    public void setOnAddDeviceListener(OnAddDeviceListener onAddDeviceListener) {
        this.onAddDeviceListener = onAddDeviceListener;
    }
    public void setOnImageLoadComplete(OnImageLoadComplete onImageLoadComplete) {
        this.onImageLoadComplete = onImageLoadComplete;
    }
    public void setOnErrorPageClickListener(OnErrorPageClickListener onErrorPageClickListener) {
        this.onErrorPageClickListener = onErrorPageClickListener;
    }

    public void setOnRightButtonClickListener(OnRightButtonClickListener onRightButtonClickListener) {
        this.onRightButtonClickListener = onRightButtonClickListener;
    }
    public void setOnNetStateChangeListener(OnNetStateChangeListener onNetStateChangeListener) {
        this.onNetStateChangeListener = onNetStateChangeListener;
    }
    /**
     * A started client just requests a new fix. Otherwise the client is configured for GPS, bd09ll
     * coordinates and full address, then started. onResume replaces the client each time, so the
     * first request after a resume always takes the start branch.
     */
    private void getLocationFromBaidu() {
        if (mLocClient.isStarted()) {
            mLocClient.requestLocation();
        } else {
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setAddrType("all");
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    /**
     * getCurrentTerminal must return non-null here, or reading terminalid throws.
     */
    protected void getLocationCurrentTerminal() {
        NetUtils.loadData(mHandler, new LocationParams(GlobalParams.userkey, getCurrentTerminal().terminalid), getActivity());
    }

    /**
     * Builds the full-size range overlay once, leaving 56 dp free at the bottom, and wires its
     * switches, time labels, confirm button and outside-tap hide. Every call, new or reused,
     * resets the range to the whole of the current day. Any earlier picker choice is overwritten.
     */
    private void addTrackChangeLayout() {
        if (trackChangeLayout == null) {
            trackChangeLayout = new TrackChangeLayout(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.bottomMargin = DensityUtil.dip2px(getActivity(), 56);
            getInfowindowContener().addView(trackChangeLayout, params);
            start_text = (TextView) trackChangeLayout.findViewById(ResourceUtils.getId(getActivity(), "start_text"));
            start_text.setOnClickListener(this);
            stop_text = (TextView) trackChangeLayout.findViewById(ResourceUtils.getId(getActivity(), "stop_text"));
            stop_text.setOnClickListener(this);
            bsswitch = (ImageView) trackChangeLayout.findViewById(ResourceUtils.getId(getActivity(), "bsswitch"));
            bsswitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The switch starts off, with isbs false and positiontype 1, and each tap
                    // flips both.
                    if (isbs) {
                        isbs = false;
                        positiontype = 1;
                        bsswitch.setImageResource(ResourceUtils.getDrawableId(getActivity(), "gardenor_location_switch_close"));
                    } else {
                        isbs = true;
                        positiontype = 0;
                        bsswitch.setImageResource(ResourceUtils.getDrawableId(getActivity(), "gardenor_location_switch_open"));
                    }
                }
            });
            lineswitch = (ImageView) trackChangeLayout.findViewById(ResourceUtils.getId(getActivity(), "lineswitch"));
            lineswitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isline starts true, so tracks are requested with line drawing on until the
                    // user switches it off.
                    if (isline) {
                        isline = false;
                        lineswitch.setImageResource(ResourceUtils.getDrawableId(getActivity(), "gardenor_location_switch_close"));
                    } else {
                        isline = true;
                        lineswitch.setImageResource(ResourceUtils.getDrawableId(getActivity(), "gardenor_location_switch_open"));
                    }
                }
            });
            trackChangeLayout.findViewById(ResourceUtils.getId(getActivity(), "track_image_ok")).setOnClickListener(this);
            trackChangeLayout.setOnClickBottomListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeTrackChangeLayout();
                }

            });
        } else {
            trackChangeLayout.setVisibility(View.VISIBLE);

        }
        // Month and day are zero-padded to two digits. For example, month 3 becomes "03" and day
        // 27 stays "27". The labels then read year-03-27 00:00 and year-03-27 23:59.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        String strmonth;
        if (month < 10) {
            strmonth = "0" + month;
        } else {
            strmonth = month + "";
        }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String strday;
        if (day < 10) {
            strday = "0" + day;
        } else {
            strday = day + "";
        }
        String strstatime = year + "-" + strmonth + "-" + strday + " 00:00";
        String strstoptime = year + "-" + strmonth + "-" + strday + " 23:59";
        start_text.setText(strstatime);
        stop_text.setText(strstoptime);
        // The request bounds use the compact form, with the day's date followed by 000000 for the
        // start and 235959 for the end.
        stoptime = year + strmonth + strday + "235959";
        starttime = year + strmonth + strday + "000000";
        ischangetraclayoutkshow = false;
    }

    /**
     * INVISIBLE keeps the overlay in place, so addTrackChangeLayout can show it again without
     * rebuilding.
     */
    public void removeTrackChangeLayout() {
        if (trackChangeLayout != null) {
            trackChangeLayout.setVisibility(View.INVISIBLE);
            ischangetraclayoutkshow = true;
        }
    }

    /**
     * Posts refresh message 2 with no delay. traceHandle's case 2 then requests the selected
     * terminal's location.
     */
    public void startLocationMode() {
        traceHandle.sendEmptyMessageDelayed(2, 0);
        isTraceModeRunning = true;
    }

    public View getLayouBottomMax() {
        return mLayouBottomMax;
    }

    /**
     * Stops the loading animation now; mHandler's case 5 hides the layout 2000 ms later.
     */
    public void hideRequestLocationLayout() {
        mHandler.sendEmptyMessageDelayed(5, 2000);
        requestLocationLayout.stopLoadingAnimation();
    }

    /**
     * True while the refresh chain is active. It is set by startLocationMode and by every 1008
     * reply on mHandler, and cleared by exitTraceMode.
     */
    boolean isTraceModeRunning = false;

    /**
     * Cancels only pending message 2 and clears both trace flags.
     */
    public void exitTraceMode() {
        traceHandle.removeMessages(2);
        isTraceModeRunning = false;
        traceIsLine = false;
    }

    public void setLocationNeedRestart(boolean b) {
        locationNeedRestart = b;
    }

    public boolean getLocationNeedRestart() {
        return locationNeedRestart;
    }

    public LocationCallBack getCallback() {
        return callback;
    }

    public RequestLocationLayout getRequestLocationLayout() {
        return requestLocationLayout;
    }

    private ToastPage stayTimePage;
    private AnimationSet stayTimeAnimation;

    private void removeStayTimePage() {
        stayTimePage.setVisibility(View.GONE);
    }

    /**
     * Both strings are parsed as longs, so a non-numeric value throws NumberFormatException. The
     * toast appears only when current minus since is at least 500. For example, 1000 against 400
     * gives 600 and shows it, while 1000 against 600 gives 400 and shows nothing.
     */
    private void addStayTimePage(String currentTime, String dateTime, String terminalid) {
        long current = Long.parseLong(currentTime);
        long since = Long.parseLong(dateTime);
        if ((current - since) >= 500L) {
            if (stayTimePage == null) {
                stayTimePage = new ToastPage(getActivity());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                params.bottomMargin = DensityUtil.dip2px(getActivity(), 70);
                getInfowindowContener().addView(stayTimePage, params);
                // The fade-in runs from 1000 to 2500 ms and the fade-out from 4500 to 6000 ms.
                // fillAfter keeps the faded-out end state after the animation.
                stayTimeAnimation = new AnimationSet(false);
                AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
                animation1.setDuration(1500);
                animation1.setStartOffset(1000);
                AlphaAnimation animation2 = new AlphaAnimation(1f, 0f);
                animation2.setDuration(1500);
                animation2.setStartOffset(4500);
                stayTimeAnimation.addAnimation(animation1);
                stayTimeAnimation.addAnimation(animation2);
                stayTimeAnimation.setFillAfter(true);
            } else {
                // A page that was set GONE has its old animation cleared before the set is started
                // again.
                if (stayTimePage.getVisibility() == View.GONE) {
                    stayTimePage.clearAnimation();
                }
            }
            stayTimePage.startAnimation(stayTimeAnimation);
            // The text is the terminal's name, the fixed stay-here string, and TimeUtils' wording
            // for the time since the stay began.
            if (GlobalParams.currentAppIsIcare()) {
                stayTimePage.setText(CommonUtils.idToName(terminalid) + getString(ResourceUtils.getStringId(getActivity(), "gardenor_location_stay_here"))
                        + TimeUtils.getStayTime(since, getActivity()));
            } else {
                stayTimePage.setText(getActivity().getIntent().getStringExtra("deviceName")
                        + getString(ResourceUtils.getStringId(getActivity(), "gardenor_location_stay_here")) + TimeUtils.getStayTime(since, getActivity()));
            }
        }
    }

    /**
     * Every branch enables the location button again. Both the 1008 and 1111 cases call this, so
     * in a combined request whichever reply comes second draws both. For example, after a location
     * click both fields are null; the terminal reply alone draws nothing combined, and the later
     * phone fix finds both set and calls showPhoneAndTerminal.
     */
    protected void getLocationPhoneAndTerminl(boolean TwoFlag) {
        if (!TwoFlag) {
            mIvLocation.setEnabled(true);
        } else {
            if (mBDLocation != null && mLocationResult != null) {
                mIvLocation.setEnabled(true);
                mMapManager.showPhoneAndTerminal(mBDLocation, mLocationResult);
            } else {
                mIvLocation.setEnabled(true);
            }
        }
    }

    public ActionbarMode getCurMode() {
        return curMode;
    }

    public void setCurMode(ActionbarMode curMode) {
        this.curMode = curMode;
    }

    public boolean isTracePopWindowShow() {
        return isTracePopWindowShow;
    }

    public void setTracePopWindowShow(boolean isTracePopWindowShow) {
        this.isTracePopWindowShow = isTracePopWindowShow;
    }

    public PopupWindow getTracePopWindow() {
        return tracePopWindow;
    }

    /**
     * Replaced on every onResume, after the previous client is stopped.
     */
    private LocationClient mLocClient;

    /**
     * There are three cases. iCare with an empty dictionary shows the generic title. With a
     * selected terminal, its name and icon are shown, using the dictionary's gender in iCare and 0
     * otherwise. With no selection, the generic title is shown and the callback is invalidated. In
     * iCare the dictionary must contain the selected terminal's id.
     */
    public void changeTitleNameAndImg(String title) {
        if (GlobalParams.currentAppIsIcare() && (GlobalParams.dict == null || GlobalParams.dict.isEmpty())) {
            title_bar_name.setVisibility(View.VISIBLE);
            title_middle_tv.setVisibility(View.INVISIBLE);
            title_middle_iv.setVisibility(View.INVISIBLE);
        } else {
            if (GlobalParams.selectedTerminal != null) {
                title_bar_name.setVisibility(View.GONE);
                title_middle_tv.setVisibility(View.VISIBLE);
                title_middle_iv.setVisibility(View.VISIBLE);
                if (GlobalParams.currentAppIsIcare()) {
                    title_middle_tv.setText(CommonUtils.idToName(GlobalParams.selectedTerminal.terminalid));
                } else {
                    title_middle_tv.setText(getActivity().getIntent().getStringExtra("deviceName"));
                }
                Bitmap imageBitmap = ImageUtils.getImageBitmap(getActivity(), GlobalParams.selectedTerminal.userterminalid, GlobalParams.currentAppIsIcare()
                    ? GlobalParams.dict.get(GlobalParams.selectedTerminal.terminalid).gender : 0);
                title_middle_iv.setImageBitmap(imageBitmap);
                mIvChildIcon.setImageBitmap(imageBitmap);

                // The callback is kept only while it still follows the terminal that is now
                // selected.
                if (callback != null && !callback.terminalid.equals(GlobalParams.selectedTerminal.terminalid)) {
                    callback.invalidate();
                }

            } else {
                title_bar_name.setVisibility(View.VISIBLE);
                title_middle_tv.setVisibility(View.INVISIBLE);
                title_middle_iv.setVisibility(View.INVISIBLE);
                if (callback != null) {
                    callback.invalidate();
                }
            }

        }
    }

    /**
     * Fills the bottom panel for a terminal, but only when adFlag is set. History and add-safety
     * are shown and the user row becomes clickable. Characters 8 to 11 of curdatetime give HH:mm,
     * so a value with 1435 at those places reads 14:35. A positiontype of 1 gives type 1; any
     * other value gives type 2.
     */
    protected void showADBottomLayout(LocationResult mLocationResult, boolean adFlag) {
        if (adFlag) {
            mLayoutBottom.setVisibility(View.VISIBLE);
            mTvHistoryPath.setVisibility(View.VISIBLE);
            mIvAddSafety.setVisibility(View.VISIBLE);
            mLayoutUserInfo.setClickable(true);
            String currentName;
            if (GlobalParams.currentAppIsIcare()) {
                currentName = CommonUtils.idToName(GlobalParams.selectedTerminal.terminalid);
            } else {
                currentName = getActivity().getIntent().getStringExtra("deviceName");
            }
            mTvCurrentName.setText(currentName);

            String currentDate = mLocationResult.curdatetime;
            String subHDate = currentDate.substring(8, 10);
            String subMDate = currentDate.substring(10, 12);
            mTvUpdataTime.setText(subHDate + ":" + subMDate);

            if (mLocationResult.positiontype == 1) {
                currentLocationType = 1;
                mIvLocationType.setImageResource(ResourceUtils.getDrawableId(getActivity(), "gardenor_location_iv_location_gps"));
            } else {
                mIvLocationType.setImageResource(ResourceUtils.getDrawableId(getActivity(), "gardenor_location_iv_location_lbs"));
                currentLocationType = 2;
            }

        }
    }

    /**
     * Fills the bottom panel for the phone, but only when phoneFlag is set. History and add-safety
     * are hidden and the user row is not clickable. Characters 11 to 15 of getTime give HH:mm,
     * which suits a "yyyy-MM-dd HH:mm:ss" string. GPS fixes give type 1, network fixes type 3, and
     * any other fix type 4.
     */
    protected void showBDBottomLayout(BDLocation mBDLocation, boolean phoneFlag) {
        if (phoneFlag) {
            mLayoutBottom.setVisibility(View.VISIBLE);
            mTvHistoryPath.setVisibility(View.INVISIBLE);
            mIvAddSafety.setVisibility(View.INVISIBLE);
            mLayoutUserInfo.setClickable(false);

            mTvCurrentName.setText(GlobalParams.currentAppIsIcare() ? " 我 " : " " + getActivity().getIntent().getStringExtra("userName"));
            String currentDate = mBDLocation.getTime();
            String hour = currentDate.substring(11, 13);
            String mintus = currentDate.substring(14, 16);
            mTvUpdataTime.setText(hour + ":" + mintus);
            if (mBDLocation.getLocType() == BDLocation.TypeGpsLocation) {
                mIvLocationType.setImageResource(ResourceUtils.getDrawableId(getActivity(), "gardenor_location_iv_location_gps"));
                currentLocationType = 1;
            } else if (mBDLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                mIvLocationType.setImageResource(ResourceUtils.getDrawableId(getActivity(), "gardenor_location_iv_location_wifi"));
                currentLocationType = 3;
            } else {
                mIvLocationType.setImageResource(ResourceUtils.getDrawableId(getActivity(), "gardenor_location_iv_location_phone"));
                currentLocationType = 4;
            }

        }
    }

    /**
     * Counts the icon downloads started by getImagesFromNet. It is only changed on the main thread
     * through mHandler's 888 case, which decrements it. If no download starts, no 888 arrives and
     * onImageLoadComplete is not called from here.
     */
    private int loadImageRunnableCount;

    /**
     * For each terminal, a download starts when no icon path is stored, using a new random png
     * path, or when the stored file is gone, reusing the stored path. Each download runs on its
     * own thread, and the counter is raised before the thread starts.
     */
    public void getImagesFromNet() {
        createBaseDir();
        for (TerminalListResult terminal : GlobalParams.terminalList) {
            String imagePath = SPUtils.getString(getActivity(), terminal.userterminalid + "icon", null);
            if (imagePath == null) {
                loadImageRunnableCount++;
                String newImagePath = ConstantValues.ICON_PATH + "/" + UUID.randomUUID().toString() + ".png";
                new Thread(new LoadImageRunnable(terminal.userterminalid, newImagePath, this)).start();
            } else {
                File file = new File(imagePath);
                if (!file.exists()) {
                    loadImageRunnableCount++;
                    new Thread(new LoadImageRunnable(terminal.userterminalid, imagePath, this)).start();
                }
            }
        }
    }

    /**
     * Creates the icon and temp directories if they are missing, before any download writes into
     * them.
     */
    private void createBaseDir() {
        File file = new File(ConstantValues.ICON_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(ConstantValues.TEMP_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * LoadImageRunnable uses this to report back, and it checks isDestroy before sending.
     */
    public MyHandler getLocalHandler() {
        return mHandler;
    }

    /**
     * Only user drags seek the track. Progress set by playback arrives while isTouching is false
     * and is ignored. During a drag seekTo gets false, and on release it gets the final progress
     * with true.
     */
    private class MySeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private boolean isTouching;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isTouching) {
                mMapManager.seekTo(progress, false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTouching = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isTouching = false;
            mMapManager.seekTo(seekBar.getProgress(), true);
        }
    }

    /**
     * Returns the first terminal with a matching id, or null when none matches.
     */
    private TerminalListResult idToTerminal(String id) {
        TerminalListResult result = null;
        for (TerminalListResult item : GlobalParams.terminalList) {
            if (item.terminalid.equals(id)) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * Static, and holding the fragment through a WeakReference, so a running download does not
     * keep the fragment alive. A fragment that has been collected gets no preference write and no
     * message.
     */
    private static class LoadImageRunnable implements Runnable {
        private String userterminalid;
        private String path;
        private WeakReference<MapFragment> weakReference;

        public LoadImageRunnable(String userterminalid, String path, MapFragment fragment) {
            this.userterminalid = userterminalid;
            this.path = path;
            weakReference = new WeakReference<MapFragment>(fragment);
        }

        @Override
        public void run() {
            // Code 101 stores the downloaded path. Code -1 stores a default icon chosen by gender:
            // 1 and 2 each have their own, and anything else gets the general default. Any other
            // code stores nothing, but 888 is still sent, so the counter in mHandler stays
            // balanced.
            int code = NetUtils.loadPic(GlobalParams.userkey, userterminalid, path);
            MapFragment fragment = weakReference.get();
            if (fragment != null) {
                if (code == 101) {
                    SPUtils.saveString(fragment.getActivity(), userterminalid + "icon", path);
                } else if (code == -1) {
                    int gender = CommonUtils.userterminalidToGender(userterminalid);
                    if (gender == 1) {
                        SPUtils.saveString(fragment.getActivity(), userterminalid + "icon", GlobalParams.defaultIconPath_boy);
                    } else if (gender == 2) {
                        SPUtils.saveString(fragment.getActivity(), userterminalid + "icon", GlobalParams.defaultIconPath_girl);
                    } else {
                        SPUtils.saveString(fragment.getActivity(), userterminalid + "icon", GlobalParams.defaultIconPath);
                    }
                }
                MyHandler handler = fragment.getLocalHandler();
                if (handler != null && !handler.isDestroy) {
                    handler.sendEmptyMessage(888);
                }
            }
        }
    }

    /**
     * Handles the location-tab buttons. The combined button hides the panel, clears both stored
     * results, sets TwoFlag, disables itself, and requests both the phone fix and the terminal
     * location. The parents button asks only for the phone and the child button only for the
     * terminal. Each disabled button is enabled again by its reply.
     */
    private View.OnClickListener actionbarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceUtils.getId(getActivity(), "iv_location_two")) {
                if (mLayoutBottom.getVisibility() == View.VISIBLE) {
                    mLayoutBottom.setVisibility(View.GONE);
                }
                mBDLocation = null;
                mLocationResult = null;
                TwoFlag = true;
                phoneFlag = false;
                AdFlag = false;
                mIvLocation.setEnabled(false);
                getLocationFromBaidu();
                getLocationCurrentTerminal();
            } else if (v.getId() == ResourceUtils.getId(getActivity(), "parents_icon_bg")) {

                TwoFlag = false;
                phoneFlag = true;
                mIvParents.setEnabled(false);
                getLocationFromBaidu();
            } else if (v.getId() == ResourceUtils.getId(getActivity(), "stu_icon_bg")) {
                TwoFlag = false;
                AdFlag = true;

                mIvChild.setEnabled(false);
                getLocationCurrentTerminal();
            } else if (v.getId() == ResourceUtils.getId(getActivity(), "iv_location_type")) {
                // Values 1 to 4 each toast a message naming the location type. 0 means no panel
                // has been shown yet, so nothing happens.
                if (currentLocationType != 0) {

                    switch (currentLocationType) {
                    case 1:
                        PromptManager.toast(getActivity(), "当前定位类型为：GPS定位");
                        break;
                    case 2:
                        PromptManager.toast(getActivity(), "当前定位类型为：基站定位");
                        break;
                    case 3:
                        PromptManager.toast(getActivity(), "当前定位类型为：网络定位");
                        break;
                    case 4:
                        PromptManager.toast(getActivity(), "当前定位类型为：手机定位");
                        break;
                    default:
                        break;
                    }
                }
            } else if (v.getId() == ResourceUtils.getId(getActivity(), "iv_add_safety")) {
                // In iCare with no devices, the host is asked to add one. Otherwise
                // SafetyEditActivity opens for the current terminal with empty fencing fields and
                // request code 0x2742.
                if (GlobalParams.currentAppIsIcare() && (GlobalParams.dict == null || GlobalParams.dict.isEmpty())) {
                    if (onAddDeviceListener != null) {
                        onAddDeviceListener.onAddDevice(v);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), SafetyEditActivity.class);
                    intent.putExtra("deviceName", getActivity().getIntent().getStringExtra("deviceName"));
                    intent.putExtra("terminalid", getCurrentTerminal().terminalid);
                    intent.putExtra("intenttype", 1);
                    intent.putExtra("fencingid", "");
                    intent.putExtra("fencingdesc", "");
                    intent.putExtra("fencingtype", 1);
                    intent.putExtra("fencingname", "");
                    intent.putExtra("notice", 3);
                    startActivityForResult(intent, 0x2742);
                }
            } else if (v.getId() == ResourceUtils.getId(getActivity(), "layout_user_info")) {
                // Tapping the user row opens the range picker and removes any open info window.
                addTrackChangeLayout();
                mMapManager.removeInfoWindow();
            }
        }
    };
    /**
     * Play toggles between pause and play. Play is called with all-null arguments here, unlike
     * mHandler's 1009 case, which passes the track and the controls.
     */
    private View.OnClickListener mLocusPlayControlListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceUtils.getId(getActivity(), "locus_play_contol_play_iv")) {
                if (mMapManager.isPlaying()) {
                    mMapManager.pause();
                } else {
                    mMapManager.play(null, false, null, null, null, null);
                }
            } else if (v.getId() == ResourceUtils.getId(getActivity(), "locus_play_contol_playPre_iv")) {
                mMapManager.playPre();
            } else if (v.getId() == ResourceUtils.getId(getActivity(), "locus_play_contol_playNext_iv")) {
                mMapManager.playNext();
            }
        }
    };
    /**
     * True after a case 0 refresh and false after a case 2 refresh. onPause reads it, and
     * exitTraceMode clears it.
     */
    private boolean traceIsLine;
    /**
     * Every case is skipped once onDestroy sets isDestroy. Case 0 sends a request and posts itself
     * again after 60000 ms, so it repeats every minute. Case 2 sends one request and schedules
     * nothing. The only 60000 ms repost of 2 is in mHandler's 1008 case. Requests from both cases
     * are loaded with this handler as the target.
     */
    private MyHandler traceHandle = new MyHandler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (!isDestroy) {
                switch (msg.what) {
                case 0:
                    // With no selected terminal there is nothing to refresh, so trace mode ends
                    // and the chain stops.
                    if (GlobalParams.selectedTerminal == null) {
                        MyLogger.jLog().i("trace_timer");
                        exitTraceMode();
                        return;
                    }
                    traceIsLine = true;
                    NetUtils.loadData(this, new LocationParams(GlobalParams.userkey, GlobalParams.selectedTerminal.terminalid), getActivity());
                    traceHandle.sendEmptyMessageDelayed(0, 60000L);
                    break;
                case 2:
                    MyLogger.jLog().i("location定时回调！！！！！！！！！！！！");
                    if (GlobalParams.selectedTerminal == null) {
                        exitTraceMode();
                        return;
                    }
                    traceIsLine = false;
                    NetUtils.loadData(this, new LocationParams(GlobalParams.userkey, GlobalParams.selectedTerminal.terminalid), getActivity());
                    break;
                case 99:
                    // Shows the terminal's last location when there is no callback or the
                    // callback's timeout is above zero.
                    if (callback == null || callback.getTimeout() > 0) {
                        String terminalid = (String) msg.obj;
                        mMapManager.showLastLocation(terminalid);
                    }
                    break;
                // Parses a location reply, then zooms to 15 and shows it using the true form of
                // showLocation. The stay-time toast is shown once and only when showStayTime is
                // set, which is cleared first so it cannot repeat.
                case 1008:
                    String json = (String) msg.obj;
                    if (json != null) {
                        int resultCode = NetUtils.firstParse(json);
                        if (resultCode == 0) {
                            LocationResult locationResult = NetUtils.secondParse(LocationResult.class, json);
                            mMapManager.zoomTo(15);
                            mMapManager.showLocation(locationResult, true);

                            if (showStayTime) {
                                showStayTime = false;
                                addStayTimePage(locationResult.curdatetime, locationResult.datetime, locationResult.terminalid);
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };
    private MySeekBarListener mSeekBarListener = new MySeekBarListener();
    /**
     * Main-thread handler for terminal replies (1008), phone fixes (1111), track (1009) and
     * history (1039) replies, icon downloads (888), and the popup and overlay timers (3, 4, 5).
     */
    private MyHandler mHandler = new MyHandler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1008:
                // On success the location is shown and stored and the panel is filled. On a bad
                // code or a null reply, the child button and combined state are still released and
                // a toast is shown. For example, a null reply shows the no-connection toast,
                // enables the button, and the next refresh still follows after 60000 ms.
                String locationResultJson = (String) msg.obj;
                if (locationResultJson != null) {
                    int resultCode = NetUtils.firstParse(locationResultJson);
                    if (resultCode == 0) {
                        // This local shadows the field. The field is only overwritten when parsing
                        // returns non-null.
                        LocationResult mLocationResult = NetUtils.secondParse(LocationResult.class, locationResultJson);
                        mMapManager.zoomTo(15);
                        mMapManager.showLocation(mLocationResult, false);
                        if (mLocationResult != null) {
                            mIvChild.setEnabled(true);
                            MapFragment.this.mLocationResult = mLocationResult;
                            getLocationPhoneAndTerminl(TwoFlag);
                            showADBottomLayout(MapFragment.this.mLocationResult, AdFlag);
                        }
                    } else {
                        mIvChild.setEnabled(true);
                        getLocationPhoneAndTerminl(TwoFlag);
                        PromptManager.toast(getActivity(), getString(ResourceUtils.getStringId(getActivity(), "gardenor_location_get_info_erro")));
                    }
                } else {
                    mIvChild.setEnabled(true);
                    getLocationPhoneAndTerminl(TwoFlag);
                    PromptManager.toast(getActivity(), getString(ResourceUtils.getStringId(getActivity(), "gardenor_location_app_no_connection")));
                }
                // Every terminal reply, failed or not, posts refresh message 2 again and marks
                // trace and location mode as running.
                traceHandle.sendEmptyMessageDelayed(2, 60000L);
                isTraceModeRunning = true;
                curMode = ActionbarMode.location;
                break;
            case 1111:
                mIvParents.setEnabled(true);
                // A non-null fix is stored, the combined check runs, and the phone is shown and
                // described. A null fix only toasts an error; the button has already been enabled
                // at the top of this case.
                BDLocation mBDLocation = (BDLocation) msg.obj;
                if (mBDLocation != null) {
                    MapFragment.this.mBDLocation = mBDLocation;
                    getLocationPhoneAndTerminl(TwoFlag);
                    mMapManager.showPhoneLocation(MapFragment.this.mBDLocation, phoneFlag, false);
                    showBDBottomLayout(MapFragment.this.mBDLocation, phoneFlag);
                } else {
                    mIvParents.setEnabled(true);
                    PromptManager.toast(getActivity(), getString(ResourceUtils.getStringId(getActivity(), "gardenor_location_get_info_erro")));
                }
                break;
            case 3:
                // The isDestroy check keeps a late message from dismissing a popup after the
                // fragment is gone.
                if (isTracePopWindowShow && !isDestroy) {
                    tracePopWindow.dismiss();
                    isTracePopWindowShow = false;
                }
                break;
            case 888:
                // The title refresh runs only when the last running download reports in.
                loadImageRunnableCount--;
                if (loadImageRunnableCount == 0) {
                    if (onImageLoadComplete != null) {
                        onImageLoadComplete.onImageLoadComplete();
                    }
                    // With no selected terminal, in any mode, the title shows the all-people name;
                    // the else branch reads GlobalParams.selectedTerminal.
                    if (GlobalParams.selectedTerminal == null) {
                        title_bar_name.setVisibility(View.VISIBLE);
                        title_middle_tv.setVisibility(View.INVISIBLE);
                        title_middle_iv.setVisibility(View.INVISIBLE);
                    } else {
                        title_bar_name.setVisibility(View.GONE);
                        title_middle_tv.setVisibility(View.VISIBLE);
                        title_middle_iv.setVisibility(View.VISIBLE);
                        if (GlobalParams.currentAppIsIcare()) {
                            title_middle_tv.setText(CommonUtils.idToName(GlobalParams.selectedTerminal.terminalid));
                        } else {
                            title_middle_tv.setText(getActivity().getIntent().getStringExtra("deviceName"));
                        }
                        // In iCare, the dictionary must contain the selected terminal for the
                        // gender lookup. Outside iCare, gender 0 is passed.
                        Bitmap imageBitmap = ImageUtils.getImageBitmap(getActivity(), GlobalParams.selectedTerminal.userterminalid, GlobalParams.currentAppIsIcare()
                            ? GlobalParams.dict.get(GlobalParams.selectedTerminal.terminalid).gender : 0);
                        title_middle_iv.setImageBitmap(imageBitmap);
                    }
                }
                break;
            case 4:
                // isDestroy guards this timer so the stay-time page is not touched after
                // destruction.
                if (!isDestroy) removeStayTimePage();
                break;
            case 5:
                requestLocationLayout.setVisibility(View.INVISIBLE);
                break;
            case 1009:
                // A non-empty track switches to playback. The controls are shown, the seek
                // listener is attached, the manager's completion flag is reset, and play gets the
                // points, the line setting and the controls. An empty list shows a no-track toast
                // and returns to location mode. A nonzero result code does nothing.
                String locusJson = (String) msg.obj;
                if (locusJson != null) {
                    int resultCode = NetUtils.firstParse(locusJson);
                    if (resultCode == 0) {
                        List<LocusResult> marks = NetUtils.secondParse(new TypeToken<List<LocusResult>>() {
                        }.getType(), locusJson);
                        if (!marks.isEmpty()) {

                            locus_play_control.setVisibility(View.VISIBLE);
                            mLayouBottomMax.setVisibility(View.GONE);
                            changeActionbarMode(ActionbarMode.locusplay);
                            locus_play_contol_play_iv.setImageResource(ResourceUtils.getDrawableId(getActivity(), "gardenor_location_stop_select"));
                            locus_play_contol_seekbar.setOnSeekBarChangeListener(mSeekBarListener);
                            mMapManager.setIsComplete(false);
                            mMapManager.play(marks, isline, locus_play_contol_seekbar, locus_play_contol_play_iv, locus_play_contol_playPre_iv,
                                locus_play_contol_playNext_iv);

                        } else {
                            PromptManager.toast(getActivity(), getString(ResourceUtils.getStringId(getActivity(), "gardenor_location_not_track_info")));
                            changeActionbarMode(ActionbarMode.location);
                        }
                    }
                } else {
                    PromptManager.toast(getActivity(), getString(ResourceUtils.getStringId(getActivity(), "gardenor_location_app_no_connection")));
                }
                break;
            case 1039:
                // A history list with result code 0 is passed to the manager to draw. Anything
                // else is ignored without a prompt.
                String locationHistory = (String) msg.obj;
                if (locationHistory != null) {
                    int resultCode = NetUtils.firstParse(locationHistory);
                    if (resultCode == 0) {
                        List<LocationResult> markList = NetUtils.secondParse(new TypeToken<List<LocationResult>>() {
                        }.getType(), locationHistory);
                        mMapManager.showLocation(markList);
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Turns each non-null fix into message 1111 on the given handler, so the UI work happens in
     * mHandler rather than in the SDK callback. Null fixes are dropped.
     */
    class MyLocationListenner implements BDLocationListener {
        private MyHandler mHandler;

        public MyLocationListenner(MyHandler myHandler) {
            mHandler = myHandler;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                Message message = mHandler.obtainMessage();
                message.obj = location;
                message.what = 1111;
                mHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onMarkerClickListen(Marker mMarker) {
        if (mLayouBottomMax.getVisibility() == View.GONE) mLayouBottomMax.setVisibility(View.VISIBLE);
        Parcelable extra = mMarker.getExtraInfo().getParcelable("extra");
        Parcelable bdobj = mMarker.getExtraInfo().getParcelable("bdlocation");
        if (extra instanceof LocationResult) {
            LocationResult locationResult = (LocationResult) extra;
            GlobalParams.selectedTerminal = idToTerminal(locationResult.terminalid);
            changeTitleNameAndImg(locationResult.terminalid);
            mMapManager.setMapStatus(locationResult.baidulat / 1E6 + "", locationResult.baidulng / 1E6 + "", 15);
            showADBottomLayout(locationResult, true);
        } else if (bdobj instanceof BDLocation) {
            mMapManager.setMapStatus(((BDLocation) bdobj).getLatitude() + "", ((BDLocation) bdobj).getLongitude() + "", 15);
            showBDBottomLayout((BDLocation) bdobj, true);
        } else if (extra instanceof LocusResult) {
            LocusResult locusResult = (LocusResult) extra;
            mMapManager.setMapStatus(locusResult.baidulat / 1E6 + "", locusResult.baidulng / 1E6 + "", 15);
            if (mLayouBottomMax.getVisibility() == View.VISIBLE) mLayouBottomMax.setVisibility(View.GONE);
        }

    }

}
