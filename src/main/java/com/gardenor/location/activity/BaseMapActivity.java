/*
 * Abstract base for map screens: it hosts the MapFragment declared in its layout and keeps the
 * user key, user id and terminal list in static GlobalParams fields. When
 * GlobalParams.currentAppIsIcare() is false, it does these things itself: it initializes the Baidu
 * map SDK, reads the user and terminal from its launch intent, and drives the fragment's title,
 * action bar and back-key handling. When it is true, these steps are skipped or left to the
 * defaults.
 */
package com.gardenor.location.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.gardenor.location.extra.BaiduMapManager;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.net.TerminalListResult;
import com.gardenor.location.fragment.MapFragment;
import com.gardenor.location.utils.ResourceUtils;

import java.util.ArrayList;

public abstract class BaseMapActivity extends FragmentActivity implements BaiduMapManager.InfoWindowOnClickListen, MapFragment.MapListener {


    public MapFragment BaiduMapFragment;             //百度地图对象


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, because the layout holds the map fragment and the
        // Baidu SDK has to be initialized before map views are created.
        if (!GlobalParams.currentAppIsIcare()) {
            SDKInitializer.initialize(getApplication());
            GlobalParams.initChannel(this);
            GlobalParams.initImagePath(this);
            initDevice();
        }
        setContentView(ResourceUtils.getLayoutId(this, "gardenor_location_first_activity"));
        BaiduMapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(ResourceUtils.getId(this, "map"));

        // A non-null bundle means the activity is being recreated. Restoring here, after
        // initDevice, lets the saved key and id override the intent's values, and the fragment is
        // marked as having its data loaded.
        if (savedInstanceState != null) {
            GlobalParams.userkey = savedInstanceState.getString("userkey");
            GlobalParams.userid = savedInstanceState.getString("userid");

            BaiduMapFragment.setLoadDataComplete(true);
        }

        getDimension();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onMapLoaded(View view) {
        if (!GlobalParams.currentAppIsIcare()) {
            BaiduMapFragment.getLayoutBottom().setVisibility(View.VISIBLE);
            BaiduMapFragment.changeActionbarMode(MapFragment.ActionbarMode.location);
            BaiduMapFragment.changeTitleNameAndImg(getString(ResourceUtils.getStringId(this, "gardenor_location_all_people")));
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return from the stopped state puts the intent's user and selected terminal back
        // into GlobalParams.
        if (!GlobalParams.currentAppIsIcare()) {
            initDevice();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, and they differ in case from the intent
        // extras userKey and userId.
        outState.putString("userkey", GlobalParams.userkey);
        outState.putString("userid", GlobalParams.userid);

    }

    /**
     * 初始化用户设备信息
     */
    private void initDevice() {

        GlobalParams.userkey = getIntent().getStringExtra("userKey");
        GlobalParams.userid = getIntent().getStringExtra("userId");
        GlobalParams.selectedTerminal = (TerminalListResult) getIntent().getParcelableExtra("terminal");
        // The list is rebuilt so it holds exactly the selected terminal. It is created if absent,
        // emptied if it has entries, and then given the intent's terminal.
        if (GlobalParams.terminalList == null) {
            GlobalParams.terminalList = new ArrayList<TerminalListResult>();
        }
        if (GlobalParams.terminalList.size() > 0) {
            GlobalParams.terminalList.clear();
        }

        GlobalParams.terminalList.add(GlobalParams.selectedTerminal);
    }


    public void getDimension() {
        GlobalParams.initScreen(this);
    }

    /**
     * 拿到信息窗口容器
     */
    public FrameLayout getInfowindowContener() {
        return BaiduMapFragment.getInfowindowContener();
    }

    /**
     * 按返回键隐藏窗口
     */
    @Override
    public void onBackPressed() {
        if (GlobalParams.currentAppIsIcare()) {
            super.onBackPressed();
        } else {
            // While Changetraclayoutkshow() returns false, back only calls
            // removeTrackChangeLayout; the default back handling runs once it returns true.
            if (BaiduMapFragment.Changetraclayoutkshow()) {
                super.onBackPressed();
            } else {

                BaiduMapFragment.removeTrackChangeLayout();
            }
        }

    }


}
