/*
 * Runs the home map screen: it logs in when needed, loads the user's watch list and the info for
 * each watch from the server, caches both in shared preferences, and keeps the side menu gallery,
 * the person picker and the map fragment in step with the shared GlobalParams state (terminalList,
 * dict, selectedTerminal). Network replies and location sync results come back as messages on
 * mHandler, whose cases chain requests: a login reply leads to a list request, a non-empty list
 * leads to an info request, and a successful info reply publishes the list, rebuilds the views and
 * starts location fetches. Views handed over by the map fragment exist only after onMapLoaded, so
 * cached data is shown and the first load starts there. A bound service supplies app downloads,
 * terminal config and push events such as kicked users. A content observer on the message provider
 * drives the red point in the title.
 */
package com.gardenor.ecare.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.gardenor.ecare.adapter.MenuAdapter;
import com.gardenor.ecare.entity.TraceTermina;
import com.gardenor.ecare.extra.MyLocationClient;
import com.gardenor.ecare.extra.chooseterminalgallery.ChooseTerminalGallery;
import com.gardenor.ecare.extra.chooseterminalgallery.MyGalleryAdapter;
import com.gardenor.ecare.extra.dialog.CommitDialogCallBack;
import com.gardenor.ecare.extra.dialog.MyPromptDialog;
import com.gardenor.ecare.extra.net.GetNewAppParams;
import com.gardenor.ecare.extra.net.GetNewAppResult;
import com.gardenor.ecare.extra.net.LocationParamsPlus;
import com.gardenor.ecare.extra.net.LoginParams;
import com.gardenor.ecare.extra.net.LoginResult;
import com.gardenor.ecare.extra.net.QueryUserTerminalInfoParams;
import com.gardenor.ecare.extra.net.SearchParams;
import com.gardenor.ecare.extra.net.SetMonitorResult;
import com.gardenor.ecare.extra.net.TerminalListParams;
import com.gardenor.ecare.extra.net.UserReadResult;
import com.gardenor.ecare.extra.push.DBUtils;
import com.gardenor.ecare.extra.push.IMainService;
import com.gardenor.ecare.extra.push.MainService;
import com.gardenor.ecare.extra.push.MyContentProvider;
import com.gardenor.ecare.extra.push.PushEventHandler;
import com.gardenor.ecare.extra.view.PersonPullRefreshListView;
import com.gardenor.ecare.extra.view.SelectPersonLayout;
import com.gardenor.ecare.resideMenu.ResideMenu;
import com.gardenor.icare.old.R;
import com.gardenor.location.activity.BaseMapActivity;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.BaseMapManager;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.LocationCallBack;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.MyLogger;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;
import com.gardenor.location.extra.net.LocationResult;
import com.gardenor.location.extra.net.QueryUserTerminalInfoResult;
import com.gardenor.location.extra.net.TerminalListResult;
import com.gardenor.location.fragment.MapFragment;
import com.gardenor.location.utils.ImageUtils;
import com.gardenor.location.utils.MapUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 首页地图页
 */
public class MyMainActivity extends BaseMapActivity implements View.OnClickListener, PushEventHandler {

    /**
     * Receives every network reply and location sync result on the main thread, switched on
     * msg.what. The cases chain requests so that terminalList, dict and the loading flags of the
     * map fragment are replaced only once both the list and the info for each terminal have
     * arrived. isDestroy is set in onDestroy, and the sync callbacks check it before posting here.
     */
    private MyHandler mHandler = new MyHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 直接获取目标设备位置
                case 890:
                    // Message 890 is posted only by the callbacks built in doSync. The time is
                    // normalised for that terminal by MapUtils before the result goes to the map
                    // manager's syncTime.
                    LocationResult content = (LocationResult) msg.obj;
                    content.curdatetime = MapUtils.getDateTime(content.terminalid, content.curdatetime);
                    mMapManager.syncTime(content);
                    break;
                // 定时同步位置
                case 891:
                    // Message 891 is queued by syncTimePre one second ahead and removed in
                    // onPause, so a queued sync runs only while this screen is in front.
                    syncTime();
                    break;
                case 1061:// 一键协助返回结果
                    String response = (String) msg.obj;
                    if (response != null) {
                        // A null response means the request itself failed. State 0 opens the
                        // dialer on the selected watch's number taken from dict and resets the
                        // map's action bar. Any other state shows the power-off text in the
                        // request layout and hides it.
                        SetMonitorResult result = NetUtils.secondParse(SetMonitorResult.class, response);
                        if (result.state == 0) {
                            String telnumber = GlobalParams.dict.get(GlobalParams.selectedTerminal.terminalid).mobile;
                            Uri uri = Uri.parse("tel:" + telnumber);
                            Intent tellPhone = new Intent(Intent.ACTION_DIAL, uri);
                            // ACTION_DIAL only fills in the dialer without calling. The empty
                            // catch swallows the exception thrown when no app can handle the
                            // intent, so the map layout below is reset either way.
                            try {
                                startActivity(tellPhone);
                            } catch (Exception e) {
                            }
                            BaiduMapFragment.removeTrackChangeLayout();
                            BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.clear);
                            BaiduMapFragment.getRequestLocationLayout().setVisibility(View.INVISIBLE);
                        } else {
                            BaiduMapFragment.getRequestLocationLayout().updateText(getString(R.string.cannot_monitor_by_power_off));
                            BaiduMapFragment.hideRequestLocationLayout();
                        }
                    } else {
                        // 错误提示
                        BaiduMapFragment.getRequestLocationLayout().updateText(getString(R.string.monitor_failure));
                        BaiduMapFragment.hideRequestLocationLayout();
                    }
                    break;

                case 1047:// 检测更新
                    // The wait dialog was shown by the update button in onClick, so it is closed
                    // before the reply is inspected, including when the reply is null.
                    dialog.dismiss();
                    response = (String) msg.obj;
                    if (response != null) {
                        // firstParse yields the return code, and only code 0 goes on to the full
                        // parse. A non-null url hands the download to the bound service; a null
                        // url means no newer version is offered, and a toast says so.
                        int returnCode = NetUtils.firstParse(response);
                        if (returnCode == 0) {
                            GetNewAppResult result = null;
                            result = NetUtils.secondParse(GetNewAppResult.class, response);
                            if (result.url != null) {
                                PromptManager.toast(getApplicationContext(), getString(R.string.download_last_release_app));
                                mService.download(result.url);
                            } else {
                                PromptManager.toast(getApplicationContext(), getString(R.string.not_need_update));
                            }
                        }
                    } else {
                        PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
                    }
                    break;
                case 1002:// 登录
                    response = (String) msg.obj;
                    if (response != null) {
                        int returnCode = NetUtils.firstParse(response);
                        if (returnCode == 0) {
                            // A successful login stores the user id and key globally, then
                            // requests the terminal list unless a load already finished or is
                            // running. The loading flag set here is cleared later by case 1004 or
                            // 1036, whichever ends the chain.
                            GlobalParams.isLogin = true;
                            LoginResult result = NetUtils.secondParse(LoginResult.class, response);
                            GlobalParams.userid = result.userid;
                            GlobalParams.userkey = result.userkey;
                            // 更新终端列表
                            if (!BaiduMapFragment.isLoadDataComplete() && !BaiduMapFragment.isLoading()) {
                                // 加载完成前只可读取一次
                                BaiduMapFragment.setLoading(true);
                                NetUtils.loadData(mHandler, new TerminalListParams(GlobalParams.userkey, GlobalParams.userid),
                                        getApplicationContext());
                            }
                        }
                    }
                    break;
                case 1004:// 获取终端列表
                    // The dialog is not showing when the list request came from login, a pull
                    // refresh or a reconnect, so it is only dismissed when visible.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    response = (String) msg.obj;
                    if (response != null) {
                        int returnCode = NetUtils.firstParse(response);
                        if (returnCode == 0) {
                            // The new list is held in tempTerminalList and not published yet:
                            // GlobalParams.terminalList is replaced only when case 1036 succeeds,
                            // so a failed info request leaves the previous list and dict in place.
                            tempTerminalList = NetUtils.secondParse(new TypeToken<List<TerminalListResult>>() {
                            }.getType(), response);
                            if (!tempTerminalList.isEmpty()) {
                                // The info request carries the userterminalid values in list
                                // order. Case 1036 pairs reply entry i with list entry i, so the
                                // order built here must match.
                                String[] ids = new String[tempTerminalList.size()];
                                for (int i = 0; i < ids.length; i++) {
                                    ids[i] = tempTerminalList.get(i).userterminalid;
                                }
                                // Inside this handler, this is the handler itself, so the info
                                // reply also arrives here and is handled as case 1036.
                                NetUtils.loadData(this, new QueryUserTerminalInfoParams(GlobalParams.userkey, ids), context);
                            } else {
                                // An empty list clears both caches for this user, the dict and the
                                // published list, then rebuilds the views so the picker shows only
                                // the add entry. The load is marked complete and any pending pull
                                // refresh is closed.
                                SPUtils.saveString(getApplicationContext(), "QueryUserTerminalInfoParams" + GlobalParams.userid,
                                        "");
                                SPUtils.saveString(getApplicationContext(), "TerminalListParams" + GlobalParams.userid, "");
                                GlobalParams.dict.clear();
                                if (GlobalParams.terminalList != null) {
                                    GlobalParams.terminalList.clear();
                                }
                                updateGalleryAndListView();
                                queryMsgCount();
                                BaiduMapFragment.setLoading(false);
                                BaiduMapFragment.setLoadDataComplete(true);
                                if (isUserRefresh) {
                                    isUserRefresh = false;
                                    selectPersonLayout.onRefreshComplete();
                                }
                            }
                        } else {
                            // On a non-zero code, loading is released so a later refresh or
                            // reconnect can try again, and a waiting pull refresh is closed;
                            // loadDataComplete keeps its previous value.
                            BaiduMapFragment.setLoading(false);// 获取列表出错才需要
                            if (isUserRefresh) {
                                isUserRefresh = false;
                                selectPersonLayout.onRefreshComplete();
                            }
                        }
                    } else {
                        BaiduMapFragment.setLoading(false);// 获取列表出错才需要
                        if (isUserRefresh) {
                            isUserRefresh = false;
                            selectPersonLayout.onRefreshComplete();
                        }
                    }
                    break;
                case 1036:// 获取终端信息
                    response = (String) msg.obj;
                    if (response != null) {
                        int returnCode = NetUtils.firstParse(response);
                        if (returnCode == 0) {
                            // Success publishes tempTerminalList and drops the temporary
                            // reference. Both the info reply and the list are saved as JSON under
                            // keys ending in the user id, the form showTemp reads back on the next
                            // start.
                            BaiduMapFragment.setLoadDataComplete(true);
                            GlobalParams.terminalList = tempTerminalList;
                            tempTerminalList = null;
                            queryMsgCount();
                            List<QueryUserTerminalInfoResult> tempInfoList = NetUtils.secondParse(
                                    new TypeToken<List<QueryUserTerminalInfoResult>>() {
                                    }.getType(), response);
                            String temp = new Gson().toJson(tempInfoList);
                            SPUtils.saveString(getApplicationContext(), "QueryUserTerminalInfoParams" + GlobalParams.userid, temp);
                            temp = new Gson().toJson(GlobalParams.terminalList);
                            SPUtils.saveString(getApplicationContext(), "TerminalListParams" + GlobalParams.userid, temp);
                            // dict is rebuilt by position: info entry i is keyed by the terminalid
                            // of list entry i. The loop runs over the info reply's size, so the
                            // list must be at least that long.
                            GlobalParams.dict.clear();
                            for (int i = 0; i < tempInfoList.size(); i++) {
                                GlobalParams.dict.put(GlobalParams.terminalList.get(i).terminalid, tempInfoList.get(i));
                            }
                            updateGalleryAndListView();
                            // With a device still selected the map switches to location mode for
                            // it; with none, the locations of all terminals are requested at once.
                            if (GlobalParams.selectedTerminal != null) {
                                BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.location);
                            } else {
                                getTerminalsLocation();
                            }
                            BaiduMapFragment.getImagesFromNet();// 需要先更新设备列表;直接获取相册图片
                            // The service is bound asynchronously in onCreate, so it may not be
                            // connected yet when the first reply arrives.
                            if (mService != null) {
                                mService.getTerminalConfig();// 需要先更新设备列表
                            }
                        }
                    }
                    // Loading is released and any pull refresh closed whatever the outcome,
                    // including a null reply or a non-zero code.
                    BaiduMapFragment.setLoading(false);
                    if (isUserRefresh) {
                        isUserRefresh = false;
                        selectPersonLayout.onRefreshComplete();
                    }
                    break;
                case 1005:
                    response = (String) msg.obj;
                    if (response != null) {
                        // For message 1005 only the return code is parsed; the result is not used
                        // further.
                        NetUtils.firstParse(response);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Container supplied by the map fragment in onMapLoaded. The picker overlay is added to it, so
     * addSelectPersonLayout can only run after the map has loaded.
     */
    private FrameLayout infowindow_contener;
    /**
     * Views of the find-watch dialog; showFindWatchDialog binds them again each time it builds a
     * new dialog.
     */
    private Button sureBtn;
    private Button cancelBtn;
    private EditText myEdit;
    private TextView mTvContent;
    private TextView titleText;
    /**
     * Arrows beside the menu gallery. They are shown or hidden by the gallery position and by how
     * many images the gallery holds.
     */
    private View left_linkline_iv;
    private View right_linkline_iv;
    /**
     * Red point in the map title, looked up from the view passed to onMapLoaded and toggled by
     * updateRedPoint.
     */
    private View title_red_point;

    /**
     * Only the login flag survives recreation. onCreate copies it back into GlobalParams, which
     * decides which branch onMapLoaded takes.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isLogin", GlobalParams.isLogin);
    }

    /**
     * @Description:控制相册和头像的显示
     */
    private void updateGalleryAndListView() {
        // Chooses the selection by dict size. Exactly one terminal is always selected and the
        // title shows the all-people text. With several, an existing selection is kept on the same
        // id. With none, the expanded bottom panel is hidden and the title cleared.
        if (GlobalParams.dict.size() == 1) {
            GlobalParams.selectedTerminal = GlobalParams.terminalList.get(0);
            BaiduMapFragment.changeTitleNameAndImg(getString(R.string.all_people));
        } else if (GlobalParams.dict != null && !GlobalParams.dict.isEmpty()) {
            if (GlobalParams.selectedTerminal != null) {
                // When a device was already selected, the selection stays on the same device in
                // the new list (or moves to the last device if it is gone) and the title shows it.
                String selectedId = GlobalParams.selectedTerminal.terminalid;
                GlobalParams.selectedTerminal = GlobalParams.terminalList.get(GlobalParams.dict.size() - 1);
                for (TerminalListResult item : GlobalParams.terminalList) {
                    if (item.terminalid.equals(selectedId)) {
                        GlobalParams.selectedTerminal = item;
                    }
                }
                BaiduMapFragment.changeTitleNameAndImg(GlobalParams.selectedTerminal.terminalid);
            }
        } else {
            BaiduMapFragment.getLayouBottomMax().setVisibility(View.GONE);
            BaiduMapFragment.changeTitleNameAndImg(null);
        }
        int dictSize = GlobalParams.dict.size();
        // listnum is the picker's row count. No terminal gives 1 row (add only), one gives 2 (the
        // watch, then add), and n above 1 gives n + 2 (all-people first, the n watches, add last).
        // Example: 3 watches give 5 rows, and rows 1 to 3 show terminalList 0 to 2.
        listnum = dictSize == 0 || dictSize == 1 ? dictSize + 1 : dictSize + 2;

        // Gallery images follow terminalList order, so a gallery index is also a terminalList
        // index everywhere in this class.
        List<String> images = getImageFromDict();
        choose_terminal_gallery.notifyDataSetChanged(images);
        if (selectPersonListAdapter != null) {
            selectPersonListAdapter.notifyDataSetChanged();
        }

        if (GlobalParams.dict.isEmpty()) {
            personName_textview.setText("");
        } else {
            right_linkline_iv.setVisibility(View.VISIBLE);
            // The gallery is moved to the selected terminal, or to the first one in all-people
            // mode, and the menu name label follows it.
            if (GlobalParams.selectedTerminal != null) {
                int index = GlobalParams.terminalList.indexOf(GlobalParams.selectedTerminal);
                choose_terminal_gallery.choose(index);
                personName_textview.setText(CommonUtils.idToName(GlobalParams.selectedTerminal.terminalid));
            } else {
                choose_terminal_gallery.choose(0);
                personName_textview.setText(CommonUtils.idToName(GlobalParams.terminalList.get(0).terminalid));
            }
        }

        // A single image, meaning no terminal or exactly one, hides both arrows and overrides the
        // right arrow made visible above.
        if (images.size() == 1) {
            left_linkline_iv.setVisibility(View.INVISIBLE);
            right_linkline_iv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @Description: 显示缓存数据
     */
    private void showTemp() {
        // Restores the last saved list and info for this user so the menu and picker have content
        // before the network replies. Both strings were written by case 1036. Nothing is restored
        // when the info string is empty, which is also what an empty list saves in case 1004.
        try {
            String tempInfoStr = SPUtils.getString(getApplicationContext(), "QueryUserTerminalInfoParams"
                    + GlobalParams.userid, null); // 终端信息
            if (!TextUtils.isEmpty(tempInfoStr)) {
                String tempStr = SPUtils.getString(getApplicationContext(), "TerminalListParams" + GlobalParams.userid, null);
                GlobalParams.terminalList = new Gson().fromJson(tempStr, new TypeToken<List<TerminalListResult>>() {
                }.getType());
                List<QueryUserTerminalInfoResult> tempInfoList = new Gson().fromJson(tempInfoStr,
                        new TypeToken<List<QueryUserTerminalInfoResult>>() {
                        }.getType());
                // Pairs entries by position, the same way case 1036 built them before saving.
                for (int i = 0; i < tempInfoList.size(); i++) {
                    GlobalParams.dict.put(GlobalParams.terminalList.get(i).terminalid, tempInfoList.get(i));
                }
            }
        } catch (Exception e) {// 在反序列化过程中，有概率抛异常。
            // Any failure while reading leaves an empty list and dict rather than a half-filled
            // pair.
            if (GlobalParams.terminalList != null) {
                GlobalParams.terminalList.clear();
            }
            GlobalParams.dict.clear();
        }

        // Only the single-terminal case selects here. The gallery gets a new adapter instead of a
        // data refresh, since this runs from onMapLoaded before any list reply.
        if (GlobalParams.dict.size() == 1) {
            GlobalParams.selectedTerminal = GlobalParams.terminalList.get(0);
            BaiduMapFragment.changeTitleNameAndImg(getString(R.string.all_people));
        }
        int dictSize = GlobalParams.dict.size();
        listnum = dictSize == 0 || dictSize == 1 ? dictSize + 1 : dictSize + 2;

        List<String> images = getImageFromDict();
        choose_terminal_gallery.setAdapter(new MyGalleryAdapter(images, getApplicationContext()));

        if (GlobalParams.dict.isEmpty()) {
            personName_textview.setText("");
        }
        // With cached data in place, stored kick notices are shown and the red point observer is
        // registered.
        queryKickUserData();
        initRedPoint();
    }

    /**
     * Shows one dialog per stored kick record with refresh off, since the list is about to be
     * loaded anyway. The records are then cleared so the same notices do not appear on the next
     * start.
     */
    private void queryKickUserData() {
        List<UserReadResult.KickUser> data = DBUtils.getKickUserData(getContentResolver(), GlobalParams.userid);
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                showKickUserDialog(data.get(i).terminalid, data.get(i).imei, false);
            }
        }
        DBUtils.clearKickUserData(getContentResolver(), GlobalParams.userid);
    }

    /**
     * Restores the login flag, binds the main service and builds the side menu. Views that depend
     * on the map are set up later in onMapLoaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUpdateAgent.update(this);
        if (savedInstanceState != null) {
            GlobalParams.isLogin = savedInstanceState.getBoolean("isLogin");
        }
        // Kept so dialogs and requests built inside listeners can reach the activity.
        context = this;
        PushManager.startWork(this, 0, "YOUR_BAIDU_PUSH_API_KEY");
        MobclickAgent.updateOnlineConfig(this);
        Intent serviceIntent = new Intent(this, MainService.class);
        // Binding completes asynchronously; mService stays null until onServiceConnected runs.
        bindService(serviceIntent, mConn, Context.BIND_AUTO_CREATE);
        AppManager.getInstatnce().addActivity(this);
        setUpMenu();
        // The wait dialog cannot be cancelled by the user. The paths that show it rely on the
        // matching handler case (1004 for the list, 1047 for updates) or on onDestroy to close it.
        dialog = new WaitDialog(this, R.style.wait_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    // 选择设备选择界面
    SelectPersonListAdapter selectPersonListAdapter;

    /**
     * @Description:添加选择设备动画
     */
    private long lastClickTime;
    private SelectPersonLayout selectPersonLayout;

    /**
     * Toggles the picker overlay. On first use it is built inside the info window container with
     * its listeners and adapter; later calls only animate. isSelectPerson true means closed, so a
     * call opens it and sets false, or closes it and sets true. lastClickTime ignores toggles
     * within 600 ms of the previous open or close.
     */
    private void addSelectPersonLayout() {
        long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - lastClickTime) >= 600) {
            if (selectPersonLayout == null) {
                selectPersonLayout = new SelectPersonLayout(this);
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                infowindow_contener.addView(selectPersonLayout, param);
                selectPersonLayout.setRefreshListener(new PersonPullRefreshListView.PullRefreshListener() {

                    @Override
                    public void onLoadMore() {
                    }

                    @Override
                    public void onRefresh() {
                        // A pull refresh can come before credentials are in memory, so they are
                        // read back from preferences first, together with the screen size and the
                        // default icon path.
                        if (GlobalParams.userkey == null) {
                            GlobalParams.userkey = SPUtils.getString(getApplicationContext(), "userkey", null);
                            GlobalParams.userid = SPUtils.getString(getApplicationContext(), "userid", null);
                            getDimension();
                            GlobalParams.defaultIconPath = getFilesDir() + "/gardenor_location_default_icon.png";
                        }
                        // If a load is already running, the refresh ends at once. Otherwise
                        // isUserRefresh is set so that case 1004 or 1036 closes the spinner when
                        // the reply lands.
                        if (BaiduMapFragment.isLoading()) {
                            selectPersonLayout.onRefreshComplete();
                        } else {
                            BaiduMapFragment.setLoading(true);
                            isUserRefresh = true;
                            NetUtils.loadData(mHandler, new TerminalListParams(GlobalParams.userkey, GlobalParams.userid),
                                    getApplicationContext());
                        }
                    }
                });

                selectPersonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        long currentTimeMillis = System.currentTimeMillis();
                        // A tap on the overlay itself closes it while it is open, guarded by the
                        // same 600 ms window.
                        if ((!isSelectPerson) && (currentTimeMillis - lastClickTime) > 600) {
                            selectPersonLayout.animateClose();
                            lastClickTime = currentTimeMillis;
                            isSelectPerson = true;
                        }
                    }
                });
                selectPersonLayout.setLvItemClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
                        // A long press hides the overlay and opens the settings screen for a watch
                        // row. pos is position minus one and equals the adapter row: with one
                        // watch, pos 0 is that watch; with several, watch rows are pos 1 to
                        // listnum - 2 and map to terminalList pos - 1, while all-people and add
                        // rows do nothing.
                        selectPersonLayout.setVisibility(View.INVISIBLE);
                        isSelectPerson = true;
                        BaiduMapFragment.setCurMode(MapFragment.ActionbarMode.clear);
                        int pos = position - 1;
                        if (GlobalParams.dict.size() == 1) {
                            if (pos == 0) {
                                Intent mIntent = new Intent(MyMainActivity.this, TerminalSettingCenterActivity.class);
                                mIntent.putExtra("terminal", GlobalParams.terminalList.get(0));
                                startActivity(mIntent);
                            }
                        } else if (GlobalParams.dict.size() > 1) {
                            if (pos != 0 && pos != listnum - 1) {
                                MyLogger.jLog().e("===长按切换terminal：");
                                Intent mIntent = new Intent(MyMainActivity.this, TerminalSettingCenterActivity.class);
                                mIntent.putExtra("terminal", GlobalParams.terminalList.get(pos - 1));
                                startActivity(mIntent);
                            }
                        }
                        return false;
                    }
                });
                // Taps act only while the picker is open. Example with 3 watches (listnum 5): pos
                // 0 selects all-people and requests every location, pos 4 opens the add-device
                // screen, and pos 2 selects terminalList entry 1.
                selectPersonLayout.setLvItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!isSelectPerson) {
                            int pos = position - 1;
                            // With no watch every row means add. With one watch, pos 0 selects it
                            // and any other row means add.
                            if (GlobalParams.dict.size() == 0) {
                                closeSelectPerson();
                                BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.clear);
                                jumpToAddDeviceAct();
                            } else if (GlobalParams.dict.size() == 1) {
                                closeSelectPerson();
                                if (pos == 0) {
                                    processClickMotion(pos);
                                } else {
                                    BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.clear);
                                    jumpToAddDeviceAct();
                                }
                            } else if (GlobalParams.dict.size() > 1) {
                                closeSelectPerson();
                                if (pos == 0) {
                                    ChangeAllPerson();
                                    BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.clear);
                                    BaiduMapFragment.changeTitleNameAndImg(getString(R.string.all_people));
                                    getTerminalsLocation();
                                } else if (pos == listnum - 1) {
                                    BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.clear);
                                    jumpToAddDeviceAct();
                                } else {
                                    processClickMotion(pos - 1);
                                }
                            }
                        }
                    }
                });
                // The adapter reads listnum and the global list directly, so it only needs
                // notifyDataSetChanged after those change.
                selectPersonListAdapter = new SelectPersonListAdapter(this);
                selectPersonLayout.setAdapter(selectPersonListAdapter);
            }

            if (isSelectPerson) {
                selectPersonLayout.animateOpen();
                lastClickTime = currentTimeMillis;
                isSelectPerson = false;
            } else {
                selectPersonLayout.animateClose();
                lastClickTime = currentTimeMillis;
                isSelectPerson = true;
            }
        }
    }

    private void jumpToAddDeviceAct() {
        startActivity(new Intent(this, AddDeviceActivity.class));
    }

    /**
     * @Description:点击选择地图页中的人物头像的处理
     */
    private void processClickMotion(int pos) {
        // Selecting a watch hides the bottom panel, switches the action bar to location mode and
        // schedules a location sync, which syncTimePre limits to one per 30 seconds.
        GlobalParams.selectedTerminal = GlobalParams.terminalList.get(pos);
        if (BaiduMapFragment.getLayoutBottom().getVisibility() == View.VISIBLE) {
            BaiduMapFragment.getLayoutBottom().setVisibility(View.GONE);
        }
        BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.location);
        BaiduMapFragment.changeTitleNameAndImg(getString(R.string.all_people));

        syncTimePre();

    }

    /**
     * @Description:关闭选择设备页面
     */
    private void closeSelectPerson() {
        // Keeps isSelectPerson in step with the hidden overlay so the next toggle opens it.
        isSelectPerson = true;
        selectPersonLayout.Close();
    }

    /**
     * Three branches on flags set by other screens. After an account change the flag is only
     * cleared. After the bound list changes, the list is reloaded behind the wait dialog.
     * Otherwise, changed watch info is redrawn, message counts are refreshed and the map mode is
     * restored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Asks for a sync on every resume; syncTimePre lets at most one through every 30 seconds.
        syncTimePre();
        MyLogger.jLog().e("====onResume!!!!!!!!!" + GlobalParams.changeAccount);
        if (GlobalParams.changeAccount) {// 切换过用户
            GlobalParams.changeAccount = false;
        } else if (GlobalParams.isListModified) {// 修改了绑定列表
            GlobalParams.isListModified = false;
            GlobalParams.isInfoModified = false;
            BaiduMapFragment.setLocationNeedRestart(false);
            BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.clear);
            // Skipped while a load is running, since that load's reply rebuilds the views anyway.
            if (!BaiduMapFragment.isLoading()) {
                dialog.show();
                BaiduMapFragment.setLoading(true);
                NetUtils.loadData(mHandler, new TerminalListParams(GlobalParams.userkey, GlobalParams.userid), this);
            }
        } else {// 未切换用户
            if (GlobalParams.isInfoModified) {
                GlobalParams.isInfoModified = false;
                // 头像更新
                if (GlobalParams.selectedTerminal != null) {
                    int pos = GlobalParams.terminalList.indexOf(GlobalParams.selectedTerminal);
                    choose_terminal_gallery.choose(pos);
                    personName_textview.setText(CommonUtils.idToName(GlobalParams.selectedTerminal.terminalid));
                } else {
                    choose_terminal_gallery.choose(0);
                    personName_textview.setText(CommonUtils.idToName(GlobalParams.terminalList.get(0).terminalid));
                }
                if (selectPersonListAdapter != null) {
                    selectPersonListAdapter.notifyDataSetChanged();
                }
                List<String> images = getImageFromDict();
                choose_terminal_gallery.notifyDataSetChanged(images);
                BaiduMapFragment.changeTitleNameAndImg(getString(R.string.all_people));
            }
            queryMsgCount();
            // In clear mode, no selection requests every location, and a selection returns to
            // location mode. Otherwise, if the selection differs from temp, saved when the menu
            // opened, closeMenu has already switched terminal and only the restart flag is
            // cleared; if not, a pending restart resumes location mode.
            if (BaiduMapFragment.getCurMode() == MapFragment.ActionbarMode.clear) {
                MyLogger.jLog().i("======onResume4");
                if (GlobalParams.selectedTerminal == null) {// 获取全部终端位置
                    getTerminalsLocation();
                } else {
                    BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.location);
                }
            } else if (temp != null && GlobalParams.selectedTerminal != null
                    && !GlobalParams.selectedTerminal.terminalid.equals(temp.terminalid)) {// 切换终端
                BaiduMapFragment.setLocationNeedRestart(false);
            } else if (BaiduMapFragment.getLocationNeedRestart()) {// 未切换终端
                BaiduMapFragment.setLocationNeedRestart(false);
                MyLogger.jLog().i("======onResume3");
                BaiduMapFragment.startLocationMode();
            }
        }
    }

    /**
     * Time the last 891 message was queued; it starts at 0, so the first request always passes.
     */
    private long lastSyncTimeMillis;

    /**
     * Queues message 891 one second ahead only when more than 30 seconds have passed since the
     * last one was queued. Example: calls at 0 s and 20 s queue a single sync; a call at 31 s
     * queues another.
     */
    private void syncTimePre() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastSyncTimeMillis > 30 * 1000) {
            mHandler.sendEmptyMessageDelayed(891, 1000);// 只有进入后台在发送的时候是无效的
            lastSyncTimeMillis = currentTimeMillis;
        }
    }

    /**
     * With no terminal the expanded bottom panel is closed and the bar cleared. With a selection
     * only that terminal is synced; otherwise each terminal in list order gets its own request.
     */
    private void syncTime() {
        if (GlobalParams.dict.size() == 0) {
            if (BaiduMapFragment.getLayouBottomMax().getVisibility() == View.VISIBLE) {
                BaiduMapFragment.getLayouBottomMax().setVisibility(View.GONE);
                BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.clear);
            }
        } else {
            if (GlobalParams.selectedTerminal != null) {
                doSync(GlobalParams.selectedTerminal.terminalid);
            } else {
                for (int i = 0; i < GlobalParams.terminalList.size(); i++) {
                    String terminalid = GlobalParams.terminalList.get(i).terminalid;
                    doSync(terminalid);
                }
            }
        }
    }

    // MyLocationClient holds the sync callbacks only weakly, so the latest one per device is kept
    // here; nothing removes it, and it stays until the next sync of that device replaces it.
    private HashMap<String, LocationCallBack> syncCallbacks = new HashMap<String, LocationCallBack>();

    /**
     * Builds a callback for one terminal and starts its sync through MyLocationClient, keeping the
     * callback in syncCallbacks under that id.
     */
    private void doSync(String terminalid) {
        // The callback acts only on state 101: it calls invalidate, then posts the result to
        // mHandler as message 890 unless onDestroy has already marked the handler destroyed.
        LocationCallBack callBack = new LocationCallBack(terminalid) {
            @Override
            public void onReceiveLocation(int state, LocationResult content) {
                switch (state) {
                    case 101:
                        invalidate();
                        if (!mHandler.isDestroy) {
                            Message msg = Message.obtain();
                            msg.what = 890;
                            msg.obj = content;
                            mHandler.sendMessage(msg);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        syncCallbacks.put(terminalid, callBack);
        MyLocationClient.syncTime(callBack, GlobalParams.userkey, GlobalParams.userid, terminalid, this);
    }

    /**
     * Dropping pending 891 messages keeps a queued sync from running after the screen leaves the
     * front; onResume asks for a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mHandler.removeMessages(891);
    }

    private ResideMenu resideMenu;
    ImageView helpimage, reside_setting, reside_update;
    private Dialog adb;

    /**
     * Builds the side menu and sizes its views from fractions of the GlobalParams window size,
     * which must already be set when onCreate calls this. Example: with widowHeight 1920, the
     * first line's top margin is (int)(1920 * 0.28) = 537 px.
     */
    private void setUpMenu() {
        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setSwipeDirectionDisable(0);
        resideMenu.setScaleValue(0.9f);
        firstLine = resideMenu.findViewById(R.id.firstLine);
        RelativeLayout.LayoutParams firstLineParams = new RelativeLayout.LayoutParams(firstLine.getLayoutParams());
        firstLineParams.topMargin = (int) (GlobalParams.widowHeight * 0.28f);
        firstLine.setLayoutParams(firstLineParams);
        menuList = (ListView) resideMenu.findViewById(R.id.menuList);
        final MenuAdapter menuAdapter = new MenuAdapter(this);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The menu adapter turns the list row into an action index, and menuClickEvent
                // switches on that index.
                int pos = menuAdapter.getPosition(arg2);
                menuClickEvent(pos);
            }
        });

        menu_click_ring = resideMenu.findViewById(R.id.menu_click_ring);
        ViewHelper.setAlpha(menu_click_ring, 0.0f);
        personName_textview = (TextView) resideMenu.findViewById(R.id.personName_textview);
        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) personName_textview.getLayoutParams();
        nameParams.topMargin = (int) (GlobalParams.widowHeight * 0.168f);
        nameParams.width = (int) (GlobalParams.widowWidth * 0.27f);
        personName_textview.setLayoutParams(nameParams);

        /**
         * 左箭头处理
         */
        left_linkline_iv = resideMenu.findViewById(R.id.left_linkline_iv);
        RelativeLayout.LayoutParams leftArrowParams = (RelativeLayout.LayoutParams) left_linkline_iv.getLayoutParams();
        leftArrowParams.width = (int) (GlobalParams.widowWidth * 0.0676f);
        leftArrowParams.height = (int) (GlobalParams.widowHeight * 0.0207f);
        leftArrowParams.topMargin = (int) (GlobalParams.widowHeight * 0.117f);
        leftArrowParams.leftMargin = (int) (GlobalParams.widowWidth * 0.156f);
        left_linkline_iv.setLayoutParams(leftArrowParams);

        right_linkline_iv = resideMenu.findViewById(R.id.right_linkline_iv);
        RelativeLayout.LayoutParams rightArrowParams = (RelativeLayout.LayoutParams) right_linkline_iv.getLayoutParams();
        rightArrowParams.width = (int) (GlobalParams.widowWidth * 0.0676f);
        rightArrowParams.height = (int) (GlobalParams.widowHeight * 0.0207f);
        rightArrowParams.topMargin = (int) (GlobalParams.widowHeight * 0.117f);
        rightArrowParams.leftMargin = (int) (GlobalParams.widowWidth * 0.49f);
        right_linkline_iv.setLayoutParams(rightArrowParams);

        choose_terminal_gallery = (ChooseTerminalGallery) resideMenu.findViewById(R.id.residemenu_choose_terminal_gallery);
        resideMenu.addIgnoredView(choose_terminal_gallery);
        choose_terminal_gallery.setOnTerminalChangedListener(new ChooseTerminalGallery.OnTerminalChangedListener() {
            @Override
            public void OnTerminalChanged(int terminalIndex) {
                // Scrolling the gallery changes the selection only when a single watch is already
                // selected; in all-people mode only the name label and the arrows follow the
                // gallery.
                if (GlobalParams.selectedTerminal != null) {
                    GlobalParams.selectedTerminal = GlobalParams.terminalList.get(terminalIndex);
                    // 一键协助,在点击图标后切换人物，需要关闭功能按钮
                    if (BaiduMapFragment.getLayoutBottom().getVisibility() == View.VISIBLE)
                        BaiduMapFragment.getLayoutBottom().setVisibility(View.GONE);
                }
                // Arrows show whether more faces lie to either side. Example with 3 watches: index
                // 0 shows only the right arrow, index 2 only the left, index 1 both.
                if (terminalIndex == 0) {
                    left_linkline_iv.setVisibility(View.INVISIBLE);// 最前面
                    right_linkline_iv.setVisibility(View.VISIBLE);
                } else if (terminalIndex == GlobalParams.dict.size() - 1) {
                    left_linkline_iv.setVisibility(View.VISIBLE);// 最后面
                    right_linkline_iv.setVisibility(View.INVISIBLE);
                } else {
                    left_linkline_iv.setVisibility(View.VISIBLE);// 中间
                    right_linkline_iv.setVisibility(View.VISIBLE);
                }
                personName_textview.setText(CommonUtils.idToName(GlobalParams.terminalList.get(terminalIndex).terminalid));
            }
        });

        choose_terminal_gallery.setOnGalleryClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the face already centred opens that watch's settings, after the
                // ring animation; taps on other faces are ignored here.
                if (!GlobalParams.dict.isEmpty() && choose_terminal_gallery.getSelectedItemIndex() == position) {
                    Intent intent = new Intent(MyMainActivity.this, TerminalSettingCenterActivity.class);
                    intent.putExtra("terminal", GlobalParams.terminalList.get(position));
                    choose_terminal_gallery.startOnClickAnimation(menu_click_ring, intent);
                }
            }
        });
        helpimage = (ImageView) resideMenu.findViewById(R.id.help);
        helpimage.setOnClickListener(this);

        reside_setting = (ImageView) resideMenu.findViewById(R.id.reside_setting);
        reside_setting.setOnClickListener(this);

        reside_update = (ImageView) resideMenu.findViewById(R.id.reside_update);
        reside_update.setOnClickListener(this);
    }

    /**
     * Each action targets the watch centred in the gallery, not selectedTerminal, and opens the
     * add-device screen instead when dict is empty. Case 6 opens the find dialog, which reads the
     * gallery index when confirmed.
     */
    protected void menuClickEvent(int pos) {
        switch (pos) {
            case 0: // 监护看管
                if (GlobalParams.dict != null && !GlobalParams.dict.isEmpty()) {
                    Intent CustodyIntent = new Intent(this, SecurityActivity.class);
                    int index = choose_terminal_gallery.getSelectedItemIndex();
                    Bundle bundle = new Bundle();
                    bundle.putString("terminalid", GlobalParams.terminalList.get(index).terminalid);
                    CustodyIntent.putExtras(bundle);
                    startActivity(CustodyIntent);
                } else {
                    startActivity(new Intent(this, AddDeviceActivity.class));
                }
                break;
            case 1:// 安全
                if (GlobalParams.dict != null && !GlobalParams.dict.isEmpty()) {
                    Intent SafetyIntent = new Intent(this, SafetyActivity.class);
                    int index = choose_terminal_gallery.getSelectedItemIndex();
                    Bundle bundle = new Bundle();
                    bundle.putString("terminalid", GlobalParams.terminalList.get(index).terminalid);
                    SafetyIntent.putExtras(bundle);
                    startActivity(SafetyIntent);
                } else {
                    startActivity(new Intent(this, AddDeviceActivity.class));
                }
                break;
            case 2: // 家庭号码
                if (GlobalParams.dict != null && !GlobalParams.dict.isEmpty()) {
                    Intent NumberSettingIntent = new Intent(this, NewFamilySettingActivity.class);
                    int index = choose_terminal_gallery.getSelectedItemIndex();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("terminal", GlobalParams.terminalList.get(index));
                    NumberSettingIntent.putExtras(bundle);
                    startActivity(NumberSettingIntent);
                } else {
                    startActivity(new Intent(this, AddDeviceActivity.class));
                }
                break;
            case 3:// 步数
                if (GlobalParams.dict != null && !GlobalParams.dict.isEmpty()) {
                    // 先移除和它相关，在启动计步
                    BaiduMapFragment.removeTrackChangeLayout();
                    BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.clear);
                    Intent pedoIntent = new Intent(this, PedometerActivity.class);
                    int index = choose_terminal_gallery.getSelectedItemIndex();
                    pedoIntent.putExtra("terminalid", GlobalParams.terminalList.get(index).terminalid);
                    pedoIntent.putExtra("userterminalid", GlobalParams.terminalList.get(index).userterminalid);
                    startActivity(pedoIntent);
                } else {
                    startActivity(new Intent(this, AddDeviceActivity.class));
                }
                break;
            case 4:// 报警
                if (GlobalParams.dict != null && !GlobalParams.dict.isEmpty()) {
                    Intent alarmIntent = new Intent(this, AlarmListActivity.class);
                    int index = choose_terminal_gallery.getSelectedItemIndex();
                    alarmIntent.putExtra("terminalid", GlobalParams.terminalList.get(index).terminalid);
                    startActivity(alarmIntent);
                } else {
                    startActivity(new Intent(this, AddDeviceActivity.class));
                }
                break;
            case 5:
                if (GlobalParams.dict != null && !GlobalParams.dict.isEmpty()) {
                    Intent silenceIntent = new Intent(this, SilenceActivity.class);
                    int index = choose_terminal_gallery.getSelectedItemIndex();
                    silenceIntent.putExtra("terminalid", GlobalParams.terminalList.get(index).terminalid);
                    startActivity(silenceIntent);
                } else {
                    startActivity(new Intent(this, AddDeviceActivity.class));
                }
                break;
            case 6:// 寻找手表
                if (GlobalParams.dict != null && !GlobalParams.dict.isEmpty()) {
                    TerminalListResult terminal = GlobalParams.selectedTerminal;
                    showFindWatchDialog();
                } else {
                    startActivity(new Intent(this, AddDeviceActivity.class));
                }
                break;
            case 7:// 更改手表卡号
                if (GlobalParams.dict != null && !GlobalParams.dict.isEmpty()) {
                    int index = choose_terminal_gallery.getSelectedItemIndex();
                    TerminalListResult terminal = GlobalParams.terminalList.get(index);
                    QueryUserTerminalInfoResult terminalInfo = GlobalParams.dict.get(terminal.terminalid);
                    // A missing number, or one not 11 characters long, is rejected before the
                    // prefix test, which also keeps substring(0, 5) in range.
                    if (terminalInfo.mobile == null || terminalInfo.mobile.length() != 11) {
                        PromptManager.toast(getApplicationContext(), getString(R.string.error_phonenumber_input));
                    } else {
                        if (terminalInfo.mobile.substring(0, 5).equals("17056")) {// 只有17056号段可以更改
                            Intent intent = new Intent(this, QueryPhoneChangeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("terminal", GlobalParams.terminalList.get(index));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            PromptManager.toast(getApplicationContext(), getString(R.string.phone_numer_must_17056));
                        }
                    }
                } else {
                    startActivity(new Intent(this, AddDeviceActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the edit dialog layout with the text field hidden. Confirming sends a search request
     * for the watch centred in the gallery, with the reply going to mHandler, and closes the
     * dialog. The views are stored in fields and replaced on every call.
     */
    private void showFindWatchDialog() {
        adb = new Dialog(context, R.style.wait_dialog);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_myedit, null);
        titleText = (TextView) v.findViewById(R.id.titleText);
        mTvContent = (TextView) v.findViewById(R.id.tv_find_termianl);
        myEdit = (EditText) v.findViewById(R.id.myEdit);
        myEdit.setVisibility(View.GONE);
        mTvContent.setVisibility(View.VISIBLE);
        titleText.setText("寻找手表");

        cancelBtn = (Button) v.findViewById(R.id.cancelBtn);
        sureBtn = (Button) v.findViewById(R.id.sureBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adb.dismiss();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = choose_terminal_gallery.getSelectedItemIndex();
                PromptManager.longToast(context, getString(R.string.search_watch_help));
                NetUtils.loadData(mHandler,
                        new SearchParams(GlobalParams.userkey, GlobalParams.userid, GlobalParams.terminalList.get(index).terminalid), context);
                adb.dismiss();
            }
        });
        adb.setContentView(v);
        adb.show();
    }

    /**
     * Every touch is routed through resideMenu, and its return value becomes the activity's
     * result.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return resideMenu.dispatchTouchEvent(ev);
    }

    private boolean menuIsOpen = false;
    private boolean canStartAnimation = true;
    /**
     * openMenu saves the current selection in temp, and closeMenu compares against it to call
     * switchTerminal when the menu changed the watch. menuIsOpen keeps each handler from running
     * twice in a row.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
            if (!menuIsOpen) {
                menuIsOpen = true;
                temp = GlobalParams.selectedTerminal;
                startOpenMenuAnimation();
                BaiduMapFragment.removeTrackChangeLayout();
                mMapManager.removeInfoWindow();
                // An open trace pop-up is dismissed, and message 3 is removed from the fragment's
                // handler so it does not run after the dismissal.
                if (BaiduMapFragment.isTracePopWindowShow()) {
                    BaiduMapFragment.getLocalHandler().removeMessages(3);
                    BaiduMapFragment.getTracePopWindow().dismiss();
                    BaiduMapFragment.setTracePopWindowShow(false);
                }
                // 菜单页中选中当前终端的头像
                if (GlobalParams.selectedTerminal != null) {
                    int index = GlobalParams.terminalList.indexOf(GlobalParams.selectedTerminal);
                    choose_terminal_gallery.choose(index);
                    personName_textview.setText(CommonUtils.idToName(GlobalParams.selectedTerminal.terminalid));
                } else if (GlobalParams.terminalList != null && !GlobalParams.terminalList.isEmpty()
                        && GlobalParams.terminalList.get(choose_terminal_gallery.getSelectedItemIndex()) != null) {
                    int msgCount = GlobalParams.terminalList.get(choose_terminal_gallery.getSelectedItemIndex()).msgCount;
                }

            }
        }

        @Override
        public void closeMenu() {
            if (menuIsOpen) {
                menuIsOpen = false;
                canStartAnimation = true;
                // 切换终端
                if (temp != null && GlobalParams.selectedTerminal != null
                        && !GlobalParams.selectedTerminal.terminalid.equals(temp.terminalid)) {
                    temp = GlobalParams.selectedTerminal;
                    switchTerminal(GlobalParams.selectedTerminal.terminalid);
                }
            }
        }
    };

    /**
     * @Description:打开菜单页动画
     */
    private void startOpenMenuAnimation() {
        // Only clears canStartAnimation; closeMenu sets it back to true.
        if (canStartAnimation) {
            canStartAnimation = false;
        }
    }

    /**
     * @Description:切换终端
     */
    private TerminalListResult temp;
    View firstLine;

    /**
     * Resets the title and switches the map to location mode for the newly selected watch.
     */
    private void switchTerminal(String terminalid) {
        BaiduMapFragment.changeTitleNameAndImg(getString(R.string.all_people));
        BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.location);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reside_setting:
                Intent intentsetting = new Intent(this, SettingActivity.class);
                startActivity(intentsetting);
                break;
            case R.id.reside_update:
                // The update download needs mounted external storage; without it only a toast is
                // shown.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    PromptManager.toast(getApplicationContext(), getString(R.string.check_sdcard));
                    break;
                }
                // Skipped while the service is already downloading. The installed version code and
                // the channel string are sent, and case 1047 handles the reply and closes the
                // dialog.
                if (!mService.isLoading()) {
                    dialog.show();
                    PackageInfo info = null;
                    try {
                        info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (null != info) {
                        NetUtils.loadData(mHandler, new GetNewAppParams(1, info.versionCode + "", getResources().getString(
                                R.string.gardenor_location_channel)), this);
                    }
                }
                break;
            case R.id.help:
                Intent intentabout = new Intent(this, AboutActivity.class);
                startActivity(intentabout);
                break;
        }
    }

    /**
     * @Description:连按两次返回键退出客户端
     */
    private long exitTime = 0;

    /**
     * When Changetraclayoutkshow returns false, the track change layout is removed and nothing
     * else happens. Otherwise an open picker is closed first, then a menu opened by the left
     * button, and only then does the double-press exit apply.
     */
    @Override
    public void onBackPressed() {
        if (BaiduMapFragment.Changetraclayoutkshow()) {
            if (isSelectPerson) {
                if (isopne) {
                    resideMenu.closeMenu();
                    isopne = false;
                } else {
                    ExitApp();
                }
            } else {
                selectPersonLayout.Close();
                isSelectPerson = true;
            }
        } else {
            BaiduMapFragment.removeTrackChangeLayout();
        }
    }

    /**
     * A second press within 2 seconds finishes; otherwise a toast shows and the timer restarts.
     * Example: presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s each only show the
     * toast.
     */
    public void ExitApp() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            PromptManager.toast(getApplicationContext(), getString(R.string.press_to_exit));
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Requests every terminal's location in one call; the reply goes to the map fragment's own
     * handler, not to mHandler.
     */
    private void getTerminalsLocation() {
        // 获取全部终端的位置
        if (GlobalParams.dict.size() != 0) {
            if (BaiduMapFragment.getLayouBottomMax().getVisibility() == View.VISIBLE) {
                BaiduMapFragment.getLayouBottomMax().setVisibility(View.GONE);
            }

            String[] ids = new String[GlobalParams.terminalList.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = GlobalParams.terminalList.get(i).terminalid;
            }
            NetUtils.loadData(BaiduMapFragment.getLocalHandler(), new LocationParamsPlus(GlobalParams.userkey, ids), this);
        }
    }

    /**
     * A null selection is what the rest of the class treats as all-people mode.
     */
    private void ChangeAllPerson() {
        GlobalParams.selectedTerminal = null;
    }

    /**
     * Runs once the fragment's map is ready and takes over its views and manager. Logged in:
     * cached data is shown, the list is reloaded, and an intent with what 2014 opens the security
     * screen for a cached watch. Not logged in: cached data is shown, and a 2014 intent logs in
     * with saved credentials.
     */
    @Override
    public void onMapLoaded(View v) {
        infowindow_contener = BaiduMapFragment.getInfowindowContener();
        mMapManager = BaiduMapFragment.getMapManager();
        BaiduMapFragment.setOnLeftMenuClickListener(new MapFragment.ONLeftMenuClickListener() {
            @Override
            public void onLeftMenuClick(View v) {
                resideMenu.openMenu(0);
                // Records that the menu was opened by this button; onBackPressed reads it to close
                // the menu before exiting.
                isopne = true;
            }
        });

        BaiduMapFragment.setOnAddDeviceListener(new MapFragment.OnAddDeviceListener() {
            @Override
            public void onAddDevice(View v) {
                startActivity(new Intent(MyMainActivity.this, AddDeviceActivity.class));
            }
        });

        BaiduMapFragment.setTerminalGallery(choose_terminal_gallery);
        BaiduMapFragment.setOnImageLoadComplete(new MapFragment.OnImageLoadComplete() {
            @Override
            public void onImageLoadComplete() {
                if (selectPersonListAdapter != null) {
                    selectPersonListAdapter.notifyDataSetChanged();
                }
                List<String> images = getImageFromDict();
                choose_terminal_gallery.notifyDataSetChanged(images);
            }
        });

        BaiduMapFragment.setOnErrorPageClickListener(new MapFragment.OnErrorPageClickListener() {
            @Override
            public void onErrorPageClick(View v) {
                startActivity(new Intent(MyMainActivity.this, NetWorkWarningActivity.class));
            }
        });

        BaiduMapFragment.setOnRightButtonClickListener(new MapFragment.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick(View v) {
                BaiduMapFragment.removeTrackChangeLayout();// 有个TracePopWindow都要移除
                addSelectPersonLayout();
            }
        });

        // On reconnect: when not logged in, login runs with saved credentials and case 1002 loads
        // the list; when logged in but the list never finished loading, the load starts now.
        BaiduMapFragment.setOnNetStateChangeListener(new MapFragment.OnNetStateChangeListener() {
            @Override
            public void onNetStateChange(boolean isNetConnected) {
                if (isNetConnected) {
                    if (!GlobalParams.isLogin) {
                        String name = SPUtils.getString(MyMainActivity.this, "username", null);
                        String pwd = SPUtils.getString(MyMainActivity.this, "password", null);
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
                            NetUtils.loadData(mHandler, new LoginParams(name, pwd), MyMainActivity.this);
                        }
                    } else {
                        if (!BaiduMapFragment.isLoadDataComplete() && !BaiduMapFragment.isLoading()) {
                            BaiduMapFragment.setLoading(true);
                            NetUtils.loadData(mHandler, new TerminalListParams(GlobalParams.userkey, GlobalParams.userid),
                                    MyMainActivity.this);
                        }
                    }
                }
            }
        });
        // Set before showTemp, whose call to initRedPoint reaches updateRedPoint and uses this
        // view.
        title_red_point = v.findViewById(R.id.title_red_point);
        if (GlobalParams.isLogin) {
            showTemp();
            if (!BaiduMapFragment.isLoading()) {
                BaiduMapFragment.setLoading(true);
                dialog.show();
                NetUtils.loadData(mHandler, new TerminalListParams(GlobalParams.userkey, GlobalParams.userid), this);
                // The check runs right after the request is sent, so it matches against dict as
                // filled from the cache by showTemp, not the new reply.
                int type = getIntent().getIntExtra("what", 0);
                if (type == 2014) {
                    String terminalid = getIntent().getStringExtra("terminalid");
                    if (terminalid != null && GlobalParams.dict.keySet().contains(terminalid)) {
                        Intent CustodyIntent = new Intent(this, SecurityActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("terminalid", terminalid);
                        CustodyIntent.putExtras(bundle);
                        startActivity(CustodyIntent);
                    }
                }
            }
        } else {
            showTemp();
            int type = getIntent().getIntExtra("what", 0);
            if (type == 2014) {
                String name = SPUtils.getString(this, "username", null);
                String pwd = SPUtils.getString(this, "password", null);
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
                    NetUtils.loadData(mHandler, new LoginParams(name, pwd), this);
                }
            }
        }
    }

    /**
     * Same 2014 handling as in onMapLoaded, for an intent delivered while the activity exists;
     * only watches already in dict open the security screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyLogger.jLog().i("onNewIntent");
        int type = intent.getIntExtra("what", 0);
        if (type == 2014) {
            String terminalid = intent.getStringExtra("terminalid");
            if (terminalid != null && GlobalParams.dict.keySet().contains(terminalid)) {
                Intent CustodyIntent = new Intent(this, SecurityActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("terminalid", terminalid);
                CustodyIntent.putExtras(bundle);
                startActivity(CustodyIntent);
            }
        }
    }

    /**
     * Returns one path per terminal in list order, or a single default path when dict is empty, so
     * a size of 1 means either no watch or one. Each path is the saved icon for userterminalid; if
     * that lookup yields null, gender picks the icon: 1 boy, 2 girl, anything else the default.
     */
    private List<String> getImageFromDict() {
        List<String> images = new ArrayList<String>();
        if (GlobalParams.dict.isEmpty()) {
            images.add(GlobalParams.defaultIconPath);
        } else {
            String imagePath = null;
            for (TerminalListResult item : GlobalParams.terminalList) {
                imagePath = SPUtils.getString(getApplicationContext(), item.userterminalid + "icon",
                        GlobalParams.defaultIconPath);
                if (imagePath == null) {
                    int gender = GlobalParams.dict.get(item.terminalid).gender;
                    if (gender == 1) {
                        imagePath = GlobalParams.defaultIconPath_boy;
                    } else if (gender == 2) {
                        imagePath = GlobalParams.defaultIconPath_girl;
                    } else {
                        imagePath = GlobalParams.defaultIconPath;
                    }
                }
                images.add(imagePath);
            }
        }
        return images;
    }

    /**
     * Row count is listnum, with rows laid out as described where listnum is computed. getItem and
     * getItemId return null and 0; the click listeners resolve rows by position only.
     */
    public class SelectPersonListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        public SelectPersonListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listnum;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are recycled through the ViewHolder tag, and each branch below sets both
            // the image and the name for its row.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.selectperson_list_item, null);
                holder.select_person_headimage = (ImageView) convertView.findViewById(R.id.select_person_headimage);
                holder.select_person_name_textview = (TextView) convertView.findViewById(R.id.select_person_name_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //0、没有设备   1、有一个设备是  2、有多个
            if (GlobalParams.dict.size() == 0) {
                holder.select_person_headimage.setImageResource(R.drawable.select_person_addperson);
                holder.select_person_name_textview.setText(getString(R.string.add_watch));
            } else if (GlobalParams.dict.size() == 1) {
                //position和显示一一对应
                if (position == 0) {
                    holder.select_person_name_textview.setText(CommonUtils.idToName(GlobalParams.terminalList.get(position).terminalid));
                    holder.select_person_name_textview.setSelected(true);
                    TerminalListResult item = GlobalParams.terminalList.get(position);
                    // The bitmap is loaded on every bind from userterminalid and the gender stored
                    // in dict; this adapter keeps no cache.
                    Bitmap bitmap = ImageUtils.getImageBitmap(getApplicationContext(), item.userterminalid, GlobalParams.dict.get(item.terminalid).gender);
                    holder.select_person_headimage.setImageBitmap(bitmap);
                }
                if (position == 1) {
                    holder.select_person_headimage.setImageResource(R.drawable.select_person_addperson);
                    holder.select_person_name_textview.setText(getString(R.string.add_watch));
                }
            } else if (GlobalParams.dict.size() > 1) {
                if (position == 0) {
                    holder.select_person_headimage.setImageResource(R.drawable.select_person_allpeople);
                    holder.select_person_name_textview.setText(getString(R.string.all_people));
                } else if (position == listnum - 1) {
                    holder.select_person_headimage.setImageResource(R.drawable.select_person_addperson);
                    holder.select_person_name_textview.setText(getString(R.string.add_watch));
                } else {
                    holder.select_person_name_textview.setText(CommonUtils.idToName(GlobalParams.terminalList.get(position - 1).terminalid));
                    holder.select_person_name_textview.setSelected(true);
                    TerminalListResult item = GlobalParams.terminalList.get(position - 1);
                    Bitmap bitmap = ImageUtils.getImageBitmap(getApplicationContext(), item.userterminalid, GlobalParams.dict.get(item.terminalid).gender);
                    holder.select_person_headimage.setImageBitmap(bitmap);
                }
            }

            return convertView;
        }
    }

    public final class ViewHolder {
        public ImageView select_person_headimage;
        public TextView select_person_name_textview;
    }

    boolean isopne = false;
    /**
     * True means the picker overlay is closed; row taps act only while it is false.
     */
    boolean isSelectPerson = true;
    ListView menuList;
    TextView personName_textview;

    /**
     * @Description:相关变量
     */
    private NotificationManager pushManager;
    /**
     * Picker row count, recomputed from dict in updateGalleryAndListView and showTemp and read by
     * the adapter and the row listeners.
     */
    int listnum;
    ArrayList<String> terminalistId = new ArrayList<String>();
    ArrayList<TraceTermina> terminalocation = new ArrayList<TraceTermina>();
    WaitDialog dialog;
    Context context;
    private IMainService mService;
    /**
     * True only while a pull refresh waits for case 1004 or 1036 to close its spinner.
     */
    private boolean isUserRefresh;
    private View menu_click_ring;

    private ChooseTerminalGallery choose_terminal_gallery;
    /**
     * Once connected, the activity registers as the service's push event handler, so onKickUser
     * and the other callbacks reach it; onDestroy removes it before unbinding.
     */
    private ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mConn = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = (IMainService) service;
            mService.setPushEventHandler(MyMainActivity.this);
        }
    };
    private BaseMapManager mMapManager;
    /**
     * Holds the list from case 1004 until case 1036 publishes it.
     */
    private List<TerminalListResult> tempTerminalList; // 保存新数据

    /**
     * Removes the service link and the observer, then resets the shared login, selection and
     * modification flags. changeAccount set to true makes the next onResume only clear that flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            mService.removePushEventHandler(this);
            unbindService(mConn);
        }
        // Registered by initRedPoint once the map has loaded.
        getContentResolver().unregisterContentObserver(observer);
        dialog.dismiss();

        mHandler.isDestroy = true;// dialog消失之后
        GlobalParams.selectedTerminal = null;
        GlobalParams.isLogin = false;
        GlobalParams.changeAccount = true;
        GlobalParams.isListModified = false;
        GlobalParams.isInfoModified = false;

        AppManager.getInstatnce().finishActivity(this);
    }

    /**
     * Clears all notifications shown by the app each time this screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (pushManager == null) {
            pushManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        pushManager.cancelAll();
    }

    /**
     * Dials the selected watch, or the first one in all-people mode; dict must hold the info for
     * that terminal.
     */
    @Override
    public void callPhone(View v) {
        if (GlobalParams.selectedTerminal != null) {
            String telnumber = GlobalParams.dict.get(GlobalParams.selectedTerminal.terminalid).mobile;
            Uri uri = Uri.parse("tel:" + telnumber);
            Intent tellPhone = new Intent(Intent.ACTION_DIAL, uri);
            try {
                startActivity(tellPhone);
            } catch (Exception e) {
            }
        } else {
            String telnumber = GlobalParams.dict.get(GlobalParams.terminalList.get(0).terminalid).mobile;
            Uri uri = Uri.parse("tel:" + telnumber);
            Intent tellPhone = new Intent(Intent.ACTION_DIAL, uri);
            try {
                startActivity(tellPhone);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void pushMessage(View v) {
        if (GlobalParams.dict != null && !GlobalParams.dict.isEmpty()) {
            Intent CustodyIntent = new Intent(this, SecurityActivity.class);
            // The watch whose info window is shown: the selected one, else the first, as in callPhone.
            int index = GlobalParams.selectedTerminal == null ? 0 : GlobalParams.terminalList.indexOf(GlobalParams.selectedTerminal);
            Bundle bundle = new Bundle();
            bundle.putString("terminalid", GlobalParams.terminalList.get(index).terminalid);
            CustodyIntent.putExtras(bundle);
            startActivity(CustodyIntent);
        } else {
            startActivity(new Intent(this, AddDeviceActivity.class));
        }
    }

    /**
     * Opens family number settings for the same watch pushMessage picks: the selected one, else
     * the first.
     */
    @Override
    public void setting(View v) {
        if (GlobalParams.dict != null && !GlobalParams.dict.isEmpty()) {
            Intent NumberSettingIntent = new Intent(this, NewFamilySettingActivity.class);
            int index = GlobalParams.selectedTerminal == null ? 0 : GlobalParams.terminalList.indexOf(GlobalParams.selectedTerminal);
            Bundle bundle = new Bundle();
            bundle.putParcelable("terminal", GlobalParams.terminalList.get(index));
            NumberSettingIntent.putExtras(bundle);
            startActivity(NumberSettingIntent);
        } else {
            startActivity(new Intent(this, AddDeviceActivity.class));
        }
    }

    /**
     * A kick event from the service invalidates the map's current location callback, clears the
     * action bar and shows a dialog that can reload the list.
     */
    @Override
    public void onKickUser(String terminalid, String cardNumber) {
        if (BaiduMapFragment.getCallback() != null) {
            BaiduMapFragment.getCallback().invalidate();
        }
        BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.clear);
        showKickUserDialog(terminalid, cardNumber, true);
    }

    /**
     * An unknown terminal shows the card number and never reloads on confirm; a known one shows
     * its saved name and reloads only when refresh is true, which queryKickUserData never passes.
     */
    private void showKickUserDialog(String terminalId, String cardNumber, boolean refresh) {
        QueryUserTerminalInfoResult terminalInfo = GlobalParams.dict.get(terminalId);
        final String name;
        final boolean refresh_onCommit;
        if (terminalInfo == null) {
            name = cardNumber;
            refresh_onCommit = false;
        } else {
            name = terminalInfo.name;
            refresh_onCommit = refresh;
        }
        MyPromptDialog commitDialog = new MyPromptDialog(this, getString(R.string.delete_member), name
                + getString(R.string.kick_from_memberlist), new CommitDialogCallBack() {

            @Override
            public void onCommit() {
                if (refresh_onCommit) {
                    BaiduMapFragment.setLoading(true);
                    dialog.show();
                    NetUtils.loadData(mHandler, new TerminalListParams(GlobalParams.userkey, GlobalParams.userid),
                            getApplicationContext());
                }
            }

            @Override
            public void onCancel() {

            }
        });
        commitDialog.setCancelable(false);
        commitDialog.show();
    }

    /**
     * Observes the message provider URI including descendants, so any change below it recounts;
     * onDestroy unregisters the observer.
     */
    private void initRedPoint() {
        getContentResolver().registerContentObserver(MyContentProvider.MSG_URI, true, observer);
        queryMsgCount();
    }

    /**
     * Built on mHandler, so onChange runs on the main thread, where the red point view can be
     * changed.
     */
    private ContentObserver observer = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            queryMsgCount();
        }
    };

    /**
     * Sums counts from seven provider URIs into each terminal's msgCount, resetting it first so
     * repeated calls do not accumulate. The red point shows when any terminal's count is above
     * zero; nothing happens while terminalList is null.
     */
    private void queryMsgCount() {
        if (GlobalParams.terminalList != null) {
            boolean isSHow = false;
            for (TerminalListResult item : GlobalParams.terminalList) {
                item.msgCount = 0;
                item.msgCount += CommonUtils.getMsgCount(this, item.terminalid, MyContentProvider.AUTHPASS_URI);
                item.msgCount += CommonUtils.getMsgCount(this, item.terminalid, MyContentProvider.AUTHPHONE_URI);
                item.msgCount += CommonUtils.getMsgCount(this, item.terminalid, MyContentProvider.OWNERCHANGE_URI);
                item.msgCount += CommonUtils.getMsgCount(this, item.terminalid, MyContentProvider.ISCHAGER_URI);
                item.msgCount += CommonUtils.getMsgCount(this, item.terminalid, MyContentProvider.ISLOWBAT_URI);
                item.msgCount += CommonUtils.getMsgCount(this, item.terminalid, MyContentProvider.PUSHFENCING_URI);
                item.msgCount += CommonUtils.getMsgCount(this, item.terminalid, MyContentProvider.SOSMSG_URI);
                if (item.msgCount > 0) {
                    isSHow = true;
                }
            }
            updateRedPoint(isSHow);
        }
    }

    /**
     * Switches only between VISIBLE and INVISIBLE; a view in the GONE state is left unchanged.
     */
    private void updateRedPoint(boolean isShow) {
        if (isShow) {
            if (title_red_point.getVisibility() == View.INVISIBLE) {
                title_red_point.setVisibility(View.VISIBLE);
            }
        } else {
            if (title_red_point.getVisibility() == View.VISIBLE) {
                title_red_point.setVisibility(View.INVISIBLE);
            }
        }
    }
}
