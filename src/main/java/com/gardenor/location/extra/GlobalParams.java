/*
 * Holds process-wide mutable state for the location code. This includes login identity (userkey,
 * userid), the terminal list, per-terminal info and config maps, screen and dialog sizes, server
 * host and ports, and default icon file paths. The init methods fill parts of it from an Activity
 * or Context, and they have to run before readers such as CommonUtils and NetUtils use those
 * fields. Other classes read and write these fields directly, without accessors.
 */
package com.gardenor.location.extra;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.gardenor.location.extra.net.Params;
import com.gardenor.location.extra.net.QueryUserTerminalInfoResult;
import com.gardenor.location.extra.net.TerminalConfigResult;
import com.gardenor.location.extra.net.TerminalListResult;
import com.gardenor.location.utils.IOUtils;
import com.gardenor.location.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 保存全局变量
 */
public class GlobalParams {
    public static String channel;

    public static String userkey;
    
    public static String userid;

    // 用来保存选中的终端
    public static TerminalListResult selectedTerminal;
    
    /**
     * Searched linearly by CommonUtils to map between terminalid and userterminalid; stays null
     * until assigned.
     */
    public static List<TerminalListResult> terminalList;

    public static boolean isInfoModified = false;

    public static boolean isListModified = false;

    public static boolean isLogin = false;

    public static int widowWidth;
    
    public static int widowHeight;
    
    public static int dialogWidth;

    /**
     * The host and both ports can be overridden with the ecare.server.ip, ecare.server.port and
     * ecare.server.imagePort system properties. port serves the JSON requests in
     * NetUtils.loadData, and imagePort serves picture upload and download.
     */
    public static String ip = System.getProperty("ecare.server.ip", "203.0.113.18");
    public static int port = Integer.getInteger("ecare.server.port", 11645);
    public static int imagePort = Integer.getInteger("ecare.server.imagePort", 11647);

    /**
     * While false, the asynchronous NetUtils.loadData skips the network and answers its handler at
     * once with an empty message.
     */
    public static boolean ipUpdated = true;

    public static boolean changeAccount = true;

    public static String defaultIconPath;
    public static String defaultIconPath_girl;
    public static String defaultIconPath_boy;

    /**
     * Keyed by terminalid; CommonUtils reads name and gender from these entries, and LinkedHashMap
     * keeps them in insertion order.
     */
    public static LinkedHashMap<String, QueryUserTerminalInfoResult> dict = new LinkedHashMap<String, QueryUserTerminalInfoResult>();

    public static LinkedHashMap<String, TerminalConfigResult> configs = new LinkedHashMap<String, TerminalConfigResult>();
    
    public static boolean currentAppIsIcare()
    {
        return "I\u7275\u5ff5".equals("I\u7275\u5ff5");
    }

    /**
     * Needs an Activity for its WindowManager; dialogWidth is the screen width minus 30 dp,
     * converted to pixels by DensityUtil.dip2px.
     */
    public static void initScreen(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        GlobalParams.widowWidth = dm.widthPixels;
        GlobalParams.widowHeight = dm.heightPixels;
        GlobalParams.dialogWidth=GlobalParams.widowWidth - DensityUtil.dip2px(context, 30.0F);
    }

    /**
     * Copies three default icon PNGs from assets into the app files directory, one file at a time
     * and only when that file is absent, so an existing file is never refreshed from a changed
     * asset. An IOException is only printed, and each path field is set even when its copy failed.
     */
    public static void initImagePath(Context context) {
        GlobalParams.defaultIconPath = context.getFilesDir()
                + "/gardenor_location_default_icon.png";
        File file = new File(GlobalParams.defaultIconPath);
        if (!file.exists()) {
            try {
                InputStream in = context.getAssets().open("gardenor_location_default_icon.png");
                FileOutputStream out = new FileOutputStream(file);
                IOUtils.in2out(in, out);
                IOUtils.close(out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        GlobalParams.defaultIconPath_girl = context.getFilesDir()
                + "/gardenor_location_default_icon_girl.png";
        File girlIconFile = new File(GlobalParams.defaultIconPath_girl);
        if (!girlIconFile.exists()) {
            try {
                InputStream in = context.getAssets().open(
                        "gardenor_location_default_icon_girl.png");
                FileOutputStream out = new FileOutputStream(girlIconFile);
                IOUtils.in2out(in, out);
                IOUtils.close(out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        GlobalParams.defaultIconPath_boy = context.getFilesDir()
                + "/gardenor_location_default_icon_boy.png";
        File boyIconFile = new File(GlobalParams.defaultIconPath_boy);
        if (!boyIconFile.exists()) {
            try {
                InputStream in = context.getAssets().open(
                        "gardenor_location_default_icon_boy.png");
                FileOutputStream out = new FileOutputStream(boyIconFile);
                IOUtils.in2out(in, out);
                IOUtils.close(out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the channel and account-system strings by resource name; the second value is stored in
     * Params.accountSystem, not in this class.
     */
    public static void initChannel(Context context) {
        GlobalParams.channel = context.getResources().getString(
                ResourceUtils.getStringId(context,
                        "gardenor_location_channel"));
        Params.accountSystem = context.getResources().getString(
                ResourceUtils.getStringId(context,
                        "gardenor_location_accountSystem"));
    }

}
