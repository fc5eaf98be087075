/*
 * Declares the map operations an implementation must provide, with no behavior of its own. These
 * cover moving the camera to a string longitude/latitude at a zoom level, and playing back a
 * List<LocusResult> track with play, pause, resume, seek, next, previous and stop bound to a
 * SeekBar and three ImageViews. They also cover drawing LocationResult and BDLocation positions
 * and registering click listeners.
 */
package com.gardenor.location.extra;

import android.widget.ImageView;
import android.widget.SeekBar;

import com.baidu.location.BDLocation;
import com.gardenor.location.extra.net.LocationResult;
import com.gardenor.location.extra.net.LocusResult;

import java.util.List;

/**
 * @description 地图方法抽出接口
 */
public interface BaseMapManager
{

    public void setMapStatus(String longitude, String latitude, int level);

    public void playNext();

    public void playPre();

    public void play(List<LocusResult> locusResultList, boolean isPlay, SeekBar seekBar, ImageView playIV, ImageView lastPlayIV,
            ImageView nextPlayIV);

    public void seekTo(int progress, boolean isSeekTo);

    public boolean isPlaying();

    public void pause();

    public void resume();

    public void stop();

    public void zoomTo(int toLevel);

    public void setIsComplete(boolean isComplete);

    public void removeInfoWindow();

    public void destroy();

    public void showLastLocation(String terminalid);

    /**
     * Both listener types are declared inside BaiduMapManager, so every implementation of this
     * interface depends on that class.
     */
    public void setMarkerOnClickOnListen(BaiduMapManager.MarkerOnClickListen itemClickListen);

    public void setInfoWindowOnClickListen(BaiduMapManager.InfoWindowOnClickListen itemClickListen);

    public void showLocation(LocationResult locationhSingle, boolean isSetMapStatus);

    public void showLocation(List<LocationResult> list);
    
    public void syncTime(LocationResult locationhSingle);

    public void showPhoneLocation(BDLocation bdLocation, boolean isPopupWindow, boolean isAnimate);
    
    public void showPhoneAndTerminal(BDLocation phoneLocation, LocationResult terminalLocation);
}
