/*
 * Central store of SharedPreferences names and keys, broadcast action strings, request paths, URLs
 * for the cloud server and the local device web app, and a few mutable static fields shared across
 * the app. The URLs are built once, when the class initializes, from the system properties
 * carwifi.cloud and carwifi.box, so setting either property afterwards changes none of them.
 */
package com.ixtevel.util;

public class Constants {

	public static final String ITON_MIFI_NAME = "iton_mifi";
	public static final String MIFI_SSID_KEY = "mifi_ssid";
	public static final String MIFI_IMSI_KEY = "mifi_imsi";
	public static final String MIFI_ICCID_KEY = "mifi_iccid";
	public static final String MIFI_FM_KEY = "mifi_fm";
	public static final String MIFI_PASSWORD_KEY = "mifi_pwd";
	public static final String MIFI_FIRMWARE_VERSION_KEY = "mifi_fver";
	public static final String MIFI_UBOOT_VERSION_KEY = "mifi_uver";
	public static final String APP_VERSION_KEY = "app_version";
	public static final String FIRST_MIFI_FM_KEY = "first_mifi_fm";
	public static final String MIFI_SYSTEM_VERSION_KEY = "mifi_sys_ver";
	public static final String MIFI_COMMUN_SUCCESS_KEY = "mifi_commun_sucess";
	public static final String MIFI_ID_KEY = "mifi_id";
	public static final String PRODUCT_URL = "http://item.jd.com/1590405131.html"; 

	public static final String APN_NAME_KEY = "apn_name";
	public static final String APN_USER_NAME_KEY = "apn_user_name";
	public static final String APN_PASSWORD_KEY = "apn_pwd";
	public static final String APN_NUMBER_KEY = "apn_number";
	public static final String APN_TYPE_KEY = "apn_type";
	public static final String UPDATE_ACTION_NAME ="updateActionName";
	public static final String UPDATE_MIFI_NAME ="updateMifiName";
	public static final String UPDATE_MIFI_SETTING ="updateMifiSetting";
	public static final String UPDATE_TRACK_STATUS ="updateTrackStatus";
	public static final String NOTIFICATION_DATA_CHANGED_ACTION = "com.ixtevel.NotifitionDataChanged";
	public static final int DEFAULT_DELAY = 1000;
	
	/**
	 * Declared apart from UBOOT_STATE_VALUE_0 and UBOOT_STATE_VALUE_1 further down; together the
	 * three give 0, 1 and 2.
	 */
	public static final int UBOOT_STATE_VALUE_2= 2;
	/**
	 * These paths begin with '/', unlike the action names such as BIND_MIFI_ACTION, which carry no
	 * slash or extension.
	 */
	public static final String VERSION_UPDATE_PATH = "/versionInfo/update";
	public static final String DOWNLOAD_PATH = "/download.asp";
	public static final String READ_FILE_SIZE_PATH = "/readfilesize.asp";
	public static final String SET_MIFI_PATH = "/setMifi.asp";
	public static final String REBOOT_PATH = "/reboot.asp";
	public static final String DEFAULT_SET_PATH = "/defultset.asp";
	public static final String UNBIND_DEVICE_PATH = "/user/unbindDevice";
	public static final String ITON_CAR_FI_TOKEN = "itonCarFiToken";
	
	public static final String TRIAL_INFO_DETAILS_PATH = "/trailInfo/details";
	
	public static final String DETAILS_PATH = "/details";
	public static final String TRIAL_SWITCH_PATH = "/deviceinfo/trailSwitch";
	public static final String GPS_SWITCH_PATH = "/gpsSwitch.asp";
	/**
	 * Not final, so any code may assign it; it reads 0.0 until then.
	 */
	public static double ratio ;
	
	/**
	 * Ends with '/', so appended paths need no leading slash. The system property carwifi.cloud
	 * (scheme://host[:port]) points the cloud elsewhere.
	 */
	public static final String SERVER_URL = System.getProperty("carwifi.cloud", "http://203.0.113.10:8888") + "/app/";
	/**
	 * Uses the same carwifi.box property as MIFI_WEBAPP_URL, but ends in '/webapp/' where that one
	 * ends in '/webapp'.
	 */
	public static final String MIFI_BASE_URL = System.getProperty("carwifi.box", "http://192.168.0.1") + "/webapp/";
    public static final String BIND_MIFI_ACTION = "bindMifi";
	public static final String BASE_INFO_ACTION = "baseInfo";
	public static final String TRACK_PREFS_NAME = "shared_preferences_track";
	public static final String TRACK_PREFS_KEY = "shared_preferences_track_key";
	public static final String PLAY_MODE_PREFS_NAME = "shared_preferences_play_mode";
	public static final String PLAY_MODE_PREFS_KEY = "shared_preferences_play_mode_key";
	
	public static final String ACTION_CLOSE_ALARM_SUCCESS = "com.car.wifi.closeAlarmSuccess";
	public static final String ACTION_PLAY = "com.car.wifi.play";
	
	//固件升级偏好值
		public static final String FIRMWARE_PREFS_NAME = "gujian_sp";
		//固件升级状态key
		public static final String GUJIAN_STATE_KEY = "gujian_state";
		/**
		 * Three int values, 0 to 2; the FIRM_STATE_VALUE_* group below repeats the same numbers
		 * under its own key.
		 */
		public static final int GUJIAN_STATE_VALUE_0=0;
		public static final int GUJIAN_STATE_VALUE_1=1;
		public static final int GUJIAN_STATE_VALUE_2=2;
		
		//固件升级状态key
		public static final String FIRM_STATE_KEY="firm_state";
		public static final int FIRM_STATE_VALUE_0=0;
		public static final int FIRM_STATE_VALUE_1=1;
		public static final int FIRM_STATE_VALUE_2=2;
		
		//引导程序升级状态key
		public static final String UBOOT_STATE_KEY = "uboot_state";
		public static final int UBOOT_STATE_VALUE_0=0;		
		public static final int UBOOT_STATE_VALUE_1=1;		
		
	/**
	 * Mutable and initially true, shared through a plain static with no locking.
	 */
	public static boolean isEnabled = true;
	
	public static final String  LANGUAGE_KEY = "languageselect";
	public static final String  LANGUAGE_PREFS_NAME = "languageselect";
	public static final String  LANGUAGE_EN = "en";
	public static final String  LANGUAGE_CH = "ch";
	public static String language = "";
	//user info
	public static final String USER_ACCOUNT_KEY = "user_account";
	public static final String USER_PHONE_KEY = "user_phone";
	public static final String USER_PASSWORD_KEY = "user_password";
	public static final String AUTO_LOGIN_KEY = "auto_login";
	public static final String USER_TOKEN_KEY = "user_itonCarFiToken";
	public static final String LOGO_UPDATE_TIME_KEY ="logo_updatetime";
	public static final String IS_BIND_MIFI_KEY = "is_bind_mifi";
	public static final String IS_BIND_WIFI_KEY = "is_bind_wifi";
	
	/**
	 * Read from carwifi.box at class initialization like MIFI_BASE_URL, but without the trailing
	 * slash, so each URL below adds its own; for a box base B, BIND_MIFI_URL is B +
	 * "/webapp/bindMifi.asp".
	 */
	public static final String MIFI_WEBAPP_URL = System.getProperty("carwifi.box", "http://192.168.0.1") + "/webapp";
	public static final String SERVER_HOST = "mifi-server.example";
	public static final String BIND_MIFI_URL = MIFI_WEBAPP_URL+"/"+BIND_MIFI_ACTION + ".asp";
	public static final String LOGIN_MIFI_URL = MIFI_WEBAPP_URL+"/loginMifi.asp";
	public static final String BASE_INFO_URL = MIFI_WEBAPP_URL+"/getBaseInfo.asp";
	public static final String SET_MIFI_URL = MIFI_WEBAPP_URL+"/setMifi.asp";
	public static final String SET_FM_URL = MIFI_WEBAPP_URL+"/setFM.asp";
	public static final String SEARCH_FM_URL =MIFI_WEBAPP_URL+"/serchFM.asp";
	/**
	 * Slash-led like the paths above, so MIFI_WEBAPP_URL + SET_APN_PATH joins into B +
	 * "/webapp/setAPN.asp" for a box base B.
	 */
	public static final String SET_APN_PATH = "/setAPN.asp";	
	/**
	 * Plain mutable statics with neither volatile nor locking, so any use across threads needs its
	 * own synchronization.
	 */
	public static int counter = 0;
	public static boolean isPending = false;
	public static boolean isRunning = false;
	//应用程序包名
	public static String PACKAGE_NAME = "com.car.wifi";
	//版本名
	public static String VERSION_NAME = "1.0.0";
	//固件版本默认值
	public static String DEFAULT_FIRMWARE_VERSION = "v0001";
	//引导程序版本默认值
	public static String DEFAULT_UBOOT_VERSION = "v0001";
}
