/*
 * Central store for server and device endpoint URLs, request-type tags, broadcast actions,
 * preference names and app-wide mutable state. The URL constants are built once, when the class
 * loads, by joining a base address with fixed paths. The non-final static fields are process-wide
 * state: BindOrCheck reads and writes them during binding, and other code reads them afterwards.
 * No field is guarded by a lock, so every reader sees whatever the last writer stored.
 */
package com.ixtevel.util;

import android.net.wifi.WifiManager;

import com.ixtevel.bean.TariffDetilEntry;

import java.util.ArrayList;

public class AppConstant {

    public static String PACKAGE_NAME = "com.car.wifi";
    public static String APP_VERSION = "1.0.0";
    /**
     * Default versions, replaced by the u_ver and f_ver values from a successful bind reply.
     */
    public static String Uboot_VERSION = "v0001";
    public static String Firm_VERSION = "v0001";
    /**
     * Connection and bind status flags. BindOrCheck sets them: isBindSuccess decides whether
     * getData sends a bind at all, and isResetSuccess is set once a trail-switch reset post
     * succeeds.
     */
    public static boolean isItonNet = false;
    public static boolean isBindSuccess = false;
    public static boolean isMifiConnec = false;
    public static boolean isResetSuccess = false;
    public static boolean isTariff_Infos = false;
    public static WifiManager wifiManager;

    public static final int RESPONSE_FAILED = 0;
    public static final int RESPONSE_SUCCESS = 1;

    /**
     * Read once, when the class loads. Setting the carwifi.cloud property after that leaves
     * ROOT_ADDRESS and every URL built from it unchanged.
     */
    public static final String CLOUD = System.getProperty("carwifi.cloud", "http://203.0.113.10");

    /**
     * Each server endpoint below appends a path to this base, so flowInfo resolves to CLOUD
     * followed by /iton/flowInfo/flowInfo.
     */
    public static final String ROOT_ADDRESS = CLOUD + "/iton/";

    public static final String flowInfo  = ROOT_ADDRESS + "flowInfo/flowInfo";

    public static final String UpUsrFlow = ROOT_ADDRESS + "flowInfo/uploadFlow";

    public static final String tariffInfo = ROOT_ADDRESS+"tariffInfo/tariffInfos";

    public static final String flowentryKey = "flowentryKey";
    /**
     * Base for the hotspot device's own pages. Check is built on it, and so is BindOrCheck's
     * resetSwitch request, as ROOT_ADDRESS_MIFI + "resetSwitch.asp".
     */
    public static final String ROOT_ADDRESS_MIFI = Constants.MIFI_BASE_URL;

    public static final String Check = ROOT_ADDRESS_MIFI + "loginMifi.asp";

    /**
     * Web-app base on the device. BaseInfo and bind add .asp page names to it, and BindOrCheck
     * appends its query string to bind.
     */
    public static final String MIfiPath = Constants.MIFI_WEBAPP_URL;
    /**
     * The plain lowercase strings from here on are request-type tags passed to DataManager.
     * BindOrCheck compares a reply's reqType field against BIND_MIFI and CHECK_MIFI.
     */
    public static final String GET_BASE_INFO = "getBaseInfo";
    public static final String BaseInfo = MIfiPath + "/getBaseInfo.asp";

    public static final String GET_MIFI = "getMifi";
    public static final String SET_MIFI = "setMifi";

    public static final String bind = MIfiPath + "/bindMifi.asp";
    public static final String BIND_MIFI = "bindMifi";
    public static final String BIND_DEVICE = "bindDevice";
    public static final String CHECK_MIFI = "checkMifi";

    public static final String GET_FLOW_MIFI = "getFlowMifi";

    public static final String SET_APN = "setAPN";

    public static final String FLOW_INFO = "flowInfo";
    public static final String TARIFF_INFOS = "tariffInfos";
    public static final String DEVICEINFO_EF_SWITCH = "deviceinfo_efSwitch";
    public static final String GPS_SWITCH = "gpsSwitch";

    public static final String UPDATE = "update";
    public static final String DELETE = "delete";
    public static final String DATES = "dates";

    public static final String GET_ELECT_FENCES = "getElectFences";
    public static final String STOP_WARN = "stopWarn";

    public static final String SET_FM = "setFM";

    public static final String DEVICEINFO_TRAIL_SWITCH = "deviceinfo_trailSwitch";
    public static final String TRAIL_INFOS = "trailInfos";
    public static final String LASTEST_TRAIL_INFOS = "lastestTrailInfos";

    public static final String DOWNLOAD = "download";

    public static final String CLOSE_FENCES = "closeFences";

    public static final String NET_CHANGED = "netChanged";

    public static final String RESET_SWITCH = "resetSwitch";

    public static final String UPLOAD_TRAIL_INFOS = "uploadTrailInfos";
    public static final String UPload_flow = "UPload_flow";

    /**
     * Intent action names for broadcasts, kept distinct from the request-type tags.
     */
    public static final String ACTION_START_PLAY = "com.car.wifi.play";
    public static final String ACTION_SET_FM_SUCCESS = "com.car.wifi.setFMSuccess";
    public static final String ACTION_CLOSE_ALARM_SUCCESS = "com.car.wifi.closeAlarmSuccess";


    /**
     * Fixed absolute paths under the primary external storage root.
     */
    public static final String duomimusic = "/storage/emulated/0/DUOMI/down";
    public static final String xiamimusic = "/storage/emulated/0/xiami";
    public static final String baidumusic = "/storage/emulated/0/Baidu_music/download";
    public static final String kuwomusic = "/storage/emulated/0/KuwoMusic/music";
    public static final String qianqianmusic = "######";
    public static final String qqMusic = "/storage/emulated/0/qqmusic/song";
    public static final String netclude = "/storage/emulated/0/netease/cloudmusic/Music";
    public static final String tiantianmusic = "/storage/emulated/0/ttpod/song";
    public static final String kugoumusic = "/storage/emulated/0/kgmusic/download";

    public final static String NotificationAction = "com.ixtevel.notification";

    public final static String NotificationFlag = "notigfication";

    /**
     * BindOrCheck.updateAction sends this action with an updateActionName extra. That extra holds
     * one of updateMifiName, updateMifiSetting or updateTrackStatus, so receivers can tell what
     * changed.
     */
    public final static String NotifitionDataChanged = "com.ixtevel.NotifitionDataChanged";

    /**
     * Each SHARED_PREFERENCES_* name without KEY is a preferences file, and the matching *_KEY
     * entries are keys inside it. BindOrCheck reads FIRST_START_KEY from FIRST_START and defaults
     * it to true.
     */
    public static final String SHARED_PREFERENCES_PLAY_MODE = "shared_preferences_play_mode";
    public static final String SHARED_PREFERENCES_PLAY_MODE_KEY = "shared_preferences_play_mode_key";

    public static final String SHARED_PREFERENCES_PUSH = "shared_preferences_push";
    public static final String SHARED_PREFERENCES_PUSH_JSON_KEY = "shared_preferences_push_json_key";
    public static final String SHARED_PREFERENCES_PUSH_FIRST_INTO_KEY = "shared_preferences_push_first_into_key";

    public static final String SHARED_PREFERENCES_BAR = "shared_preferences_bar";
    public static final String SHARED_PREFERENCES_BAR_STATUE_KEY = "shared_preferences_bar_statue_key";
    public static final String SHARED_PREFERENCES_BAR_IS_SUCCESS_KEY = "shared_preferences_bar_is_success_key";
    public static final String SHARED_PREFERENCES_BAR_KEY = "shared_preferences_bar_key";

    public static final String SHARED_PREFERENCES_TRACK = "shared_preferences_track";

    public static final String SHARED_PREFERENCES_TRACK_KEY = "shared_preferences_track_key";

    public static final String SHARED_PREFERENCES_CHANNELS = "shared_preferences_channels";

    public static final String SHARED_PREFERENCES_CHANNELS_NUM_KEY = "shared_preferences_channels_num_key";

    public static final String SHARED_PREFERENCES_BAR_SWITCH= "shared_preferences_bar_switch";

    public static final String SHARED_PREFERENCES_CHANNELS_SELECTED_KEY = "shared_preferences_channels_selected_key";

    public static final String SHARED_PREFERENCES_IS_PUSH_KEY = "shared_preferences_is_push_key";
    public static final String SHARED_PREFERENCES_BASE_INFO = "shared_preferences_base_info";
    public static final String SHARED_PREFERENCES_FIRST_START = "shared_preferences_first_start";
    public static final String SHARED_PREFERENCES_FIRST_START_KEY = "shared_preferences_first_start_key";
    public static final String MIFIINFOENTRYkEY = "MIFIINFOENTRYkEY";
    /**
     * Empty until BindOrCheck fills them. MIFI_ID is restored from preferences in its constructor,
     * and MIFI_ID, IMSI and iccid are overwritten on a successful bind or check reply.
     */
    public static String MIFI_ID = "";
    public static String IMSI = "";
    public static String iccid = "";
    public static String channelSelect = "";
    public static String deviceID = "";

    public final static String MusicListCacheKey = "MusicListCacheKey";
    public final static String TariffCacheKey = "TariffCacheKey";
    /**
     * Null until some caller assigns a list, so readers must handle null.
     */
    public static ArrayList<TariffDetilEntry> TariffDetilList = null;

    /**
     * updateActionName is the extra key. The three strings after it are the values BindOrCheck
     * broadcasts under that key.
     */
    public static final String updateActionName = "updateActionName";
    public static final String updateMifiName = "updateMifiName";
    public static final String updateMifiSetting = "updateMifiSetting";
    public static final String updateTrackStatus = "updateTrackStatus";

    public static final String USEfLOWkey = "USEfLOWKEY";

    public static  boolean del_fm_alarm = false;

}
