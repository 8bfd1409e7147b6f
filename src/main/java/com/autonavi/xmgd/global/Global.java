/*
 * Central holder for app-wide constants and shared static state: storage limits, preference key
 * names, SharedPreferences handles, a call-in-progress flag and the custom intent action strings
 * the map screen accepts. isActioonForMap tests an incoming action against those nine action
 * strings, and writeLogo appends a timestamped line to a named file in a fixed directory on
 * external storage. The SharedPreferences fields start null and nothing here assigns them, so they
 * must be set elsewhere before any reads.
 */
package com.autonavi.xmgd.global;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Global {
    public static final int MAXHISTORY = 50;
    public static final int MAXFAVO = 200;
    public static final int MAXDSP = 100;

    /**
     * Starts null and is never opened by this class, so callers must not read from it until it has
     * been assigned.
     */
    public static SharedPreferences cache_autonavi = null; // 常规字段

    public static final int Syscode = 3076;
    public static final int PREF_NUM_KEY = 50;

    /**
     * Mutable static shared by every caller; it stays false until some other code sets it.
     */
    public static boolean isPhoneCalling = false; // 保存当前是否有电话呼叫

    public static final String MODEL = "Moto XT910";
    public static final String PACKAGENAME = "com.autonavi.xmgd.navigator.phone.moto.xt910";

    public static final String PREF_AUTONAVI = "autonavi"; // 首选对象名称
    public static SharedPreferences cache_Cross = null; // 路口放大图
    public static SharedPreferences cache_NetAround = null; // 网络周边查询
    public static SharedPreferences cache_NetPoi = null; // 网络POI查询
    public static SharedPreferences cache_Statu = null; // 状态存储与恢复
    public static SharedPreferences cache_General = null; // 一般参数存储与恢复
    public static SharedPreferences cache_DoorAddress = null; // 门址数据
    public static final String PREFERENCES_KEY_ACCEPT_DISCLAIMER = "DISCLSIMER"; // 免责声明键

    public static final String PREF_REMIDN = "DO_NOT_REMIND"; // 不再提醒开关
    public static final String PREF_MINIMAP_ACTION_URI = "MINIMAP_ACTION_URI";
    public static final String PREF_CACHE_STATUS = "CACHE_STATUS";

    // 延期到期时间
    public static java.util.Date delayDate = new java.util.Date(111, 11, 31);

    /** 地图自定义action：显示地图 */
    public static final String AUTONAVI_ACTION_SHOWMAP = "com.autonavi.xmgd.action.showMap";
    /** 地图自定义action：设置起点 */
    public static final String AUTONAVI_ACTION_SETSTART = "com.autonavi.xmgd.action.setStart";
    /** 地图自定义action：设置终点 */
    public static final String AUTONAVI_ACTION_SETDEST = "com.autonavi.xmgd.action.setDest";
    /** 地图自定义action：进入看路口画面 */
    public static final String AUTONAVI_ACTION_SHOWCROSS = "com.autonavi.xmgd.action.showCross";
    /** 地图自定义action：开始模拟 */
    public static final String AUTONAVI_ACTION_BEGINMOCK = "com.autonavi.xmgd.action.beginMock";
    /** 地图自定义action：停止模拟 */
    public static final String AUTONAVI_ACTION_STOPMOCK = "com.autonavi.xmgd.action.stopMock";
    /** 地图自定义action：重新计算当前路径 */
    public static final String AUTONAVI_ACTION_RECALROUTE = "com.autonavi.xmgd.action.recalRoute";
    /** 地图自定义action：删除当前路径 */
    public static final String AUTONAVI_ACTION_DELETEROUTE = "com.autonavi.xmgd.action.deleteRoute";
    /** 地图自定义action：退出程序 */
    public static final String AUTONAVI_ACTION_EXITAPP = "com.autonavi.xmgd.action.exitApp";

    public static boolean isActioonForMap(String action) {
        // Uses exact, case-sensitive equals with the action as receiver, so a null action throws
        // NullPointerException instead of returning false; any string outside the nine constants
        // returns false.
        return action.equals(Global.AUTONAVI_ACTION_SETSTART)
                || action.equals(Global.AUTONAVI_ACTION_SETDEST)
                || action.equals(Global.AUTONAVI_ACTION_SHOWMAP)
                || action.equals(Global.AUTONAVI_ACTION_SHOWCROSS)
                || action.equals(Global.AUTONAVI_ACTION_BEGINMOCK)
                || action.equals(Global.AUTONAVI_ACTION_STOPMOCK)
                || action.equals(Global.AUTONAVI_ACTION_RECALROUTE)
                || action.equals(Global.AUTONAVI_ACTION_DELETEROUTE)
                || action.equals(Global.AUTONAVI_ACTION_EXITAPP);
    }

    /**
     * Any exception, such as a missing directory, is caught and ignored, so the caller gets no
     * sign that nothing was written.
     */
    public static void writeLogo(String fileName, String str) {
        Log.i("writeLogo", "fileName=" + fileName + " , str=" + str);
        try {
            File file = new File("/sdcard/autonavidata50/" + fileName);
            // Opened in append mode, so each call adds to the file and earlier entries are kept.
            FileOutputStream fileout = new FileOutputStream(file, true);
            try {
            Date currentTime = new Date(System.currentTimeMillis());
            // Produces a timestamp with hyphens between every field, from year down to seconds,
            // followed by ": " as the line prefix.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String dateString = formatter.format(currentTime);
            String retStr = "";
            retStr += dateString + ": ";
            fileout.write(retStr.getBytes());
            // Each entry ends with CRLF, so one call writes exactly one line: timestamp prefix,
            // then the message.
            str += "\r\n";
            fileout.write(str.getBytes());
            fileout.flush();
            } finally {
                fileout.close();
            }
        } catch (Exception e) {
        }
    }
}
