/*
 * Stores login, binding and device details in two private SharedPreferences files, one for the
 * account ("user_account") and one for the device ("iton_mifi"), plus a separate language file.
 * Every method opens the file on each call, and every write goes through an editor finished with
 * commit, which writes synchronously before returning. Login state goes in through saveLogin and
 * comes out through loadUser, getToken and isAutoLogin; logout clears the credentials but keeps
 * the phone number. Device records are written as a whole by saveMifi and read back in parts by
 * loadMifi and loadMifiVersions.
 */
package com.ixtevel.itom.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.car.wifi.R;
import com.ixtevel.itom.entity.Mifi;
import com.ixtevel.itom.entity.UserInfo;
import com.ixtevel.util.Constants;

public class AppPreferences {
	
	public static final String PREFERENCE_USER = "user_account";
	public static final String PREFERENCE_MIFI = "iton_mifi";
	
	public static final String KEY_ITON_CARFI_TOKEN = "user_itonCarFiToken";
	public static final String KEY_PASSWORD = "user_password";
	public static final String KEY_IS_AUTO_LOGIN = "auto_login";

	public static final String KEY_PHONE = "user_phone";

	public static final String KEY_MIFI_ID = "mifi_id";
	public static final String KEY_MIFI_IMSI = "mifi_imsi";
	public static final String KEY_LOGO_UPDATETIME = "logo_updatetime";
	/**
	 * The bind flags, the communication flag and the logo time live in the account file, not the
	 * device file, as the getters and savers below show.
	 */
	public static final String KEY_IS_BIND_MIFI = "is_bind_mifi";
	public static final String KEY_IS_BIND_WIFI = "is_bind_wifi";
	public static final String KEY_MIFI_SSID = "mifi_ssid";
	public static final String KEY_MIFI_ICCID = "mifi_iccid";
	public static final String KEY_MIFI_COMMUN_SUCCESS = "mifi_commun_sucess";
	public static final String KEY_MIFI_FM = "mifi_fm";
	public static final String KEY_MIFI_PWD = "mifi_pwd";
	public static final String KEY_MIFI_FVER = "mifi_fver";
	public static final String KEY_MIFI_SYSTEMVERSION= "mifi_sys_ver";
	
	public static final String KEY_MIFI_UVER = "mifi_uver";

	public static SharedPreferences getAccountPrefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_USER, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getMifiPrefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_MIFI, Context.MODE_PRIVATE);
	}

	public static String getToken(Context context) {
		// Returns an empty string when no token has been saved.
		return getAccountPrefs(context).getString(KEY_ITON_CARFI_TOKEN, "");
	}

	public static void clearToken(Context context){
		getAccountPrefs(context).edit().remove(KEY_ITON_CARFI_TOKEN).commit();
	}

	public static void saveMifi(Context context, Mifi mifi){
		SharedPreferences.Editor editor = getMifiPrefs(context).edit();
		// Line breaks are stripped from the fm and mifi_id values only; the other fields are saved
		// as given.
		editor.putString(KEY_MIFI_FM, mifi.getFm().replace("\n", ""));
		editor.putString(KEY_MIFI_SSID,mifi.getSsid());
		editor.putString(KEY_MIFI_IMSI, mifi.getImsi());
		
		editor.putString(KEY_MIFI_ICCID, mifi.getIccid());
		editor.putString(KEY_MIFI_PWD, mifi.getPwd());
		editor.putString(KEY_MIFI_FVER, mifi.getF_ver());
		editor.putString(KEY_MIFI_UVER, mifi.getU_ver());
		editor.putString(KEY_MIFI_SYSTEMVERSION, mifi.getSys_ver());
		editor.putString(KEY_MIFI_ID, mifi.getMifi_id().replace("\n", ""));
		editor.commit();
	}
	
	public static void clearMifi(Context context){
		SharedPreferences.Editor editor = getMifiPrefs(context).edit();
		
		// Removes the same nine keys that saveMifi writes, so a later loadMifi falls back to its
		// defaults.
		editor.remove(KEY_MIFI_ID);
		editor.remove(KEY_MIFI_FM);
		editor.remove(KEY_MIFI_SSID);
		editor.remove(KEY_MIFI_IMSI);
		editor.remove(KEY_MIFI_ICCID);
		editor.remove(KEY_MIFI_PWD);
		editor.remove(KEY_MIFI_FVER);
		editor.remove(KEY_MIFI_SYSTEMVERSION);
		editor.remove(KEY_MIFI_UVER);
		
		editor.commit();
		
	}

	public static void saveLogin(Context context, String phone, String password, String itonToken){
		SharedPreferences.Editor editor = getAccountPrefs(context).edit();
		editor.putString(KEY_PHONE, phone);
		editor.putString(KEY_PASSWORD, password);
		editor.putString(KEY_ITON_CARFI_TOKEN, itonToken);

		//登录成功的话,默认自动登录
		editor.putBoolean(KEY_IS_AUTO_LOGIN, true);
		editor.commit();
	}

	public static void savePassword(Context context, String password) {
		SharedPreferences.Editor editor = getAccountPrefs(context).edit();
		editor.putString(KEY_PASSWORD, password);
		editor.commit();
	}


	public static UserInfo loadUser(Context context){
		SharedPreferences pre = getAccountPrefs(context);

		UserInfo user = null;
		String phone = pre.getString(KEY_PHONE, "");
		String password = pre.getString(KEY_PASSWORD, "");
		// Returns null when no phone is stored, and a stored password without a phone is then
		// ignored; an empty password leaves the user's password unset.
		if (!TextUtils.isEmpty(phone)){
			user = new UserInfo();
			user.setPhone(phone);
		}

		if (user != null){
			if(!TextUtils.isEmpty(password))
				user.setPassword(password);
		}

		return user;
	}
	
	public static Mifi loadMifi(Context context){
		SharedPreferences pre = getMifiPrefs(context);
		Mifi mifi = new Mifi();
		mifi.setMifi_id(pre.getString(KEY_MIFI_ID, ""));
		mifi.setImsi(pre.getString(KEY_MIFI_IMSI, ""));
		mifi.setIccid(pre.getString(KEY_MIFI_ICCID, ""));
		// Only the id, IMSI, ICCID and SSID are read; when nothing is stored the SSID falls back
		// to the wifi_not_connected string and the others to empty strings.
		mifi.setSsid(pre.getString(KEY_MIFI_SSID, context.getResources().getString(R.string.wifi_not_connected)));
		return mifi;
	}
	
	public static Mifi loadMifiVersions(Context context){
		SharedPreferences pre = getMifiPrefs(context);
		Mifi mifi = new Mifi();
		mifi.setU_ver(pre.getString(KEY_MIFI_UVER, ""));
		mifi.setF_ver(pre.getString(KEY_MIFI_FVER, ""));
		return mifi;
	}

	public static String getLanguage(Context context) {
		// Uses its own "languageselect" file and key, separate from the two files above; gives an
		// empty string when unset.
		SharedPreferences prefs =  context.getSharedPreferences("languageselect",   Context.MODE_PRIVATE);
		return prefs.getString("languageselect", "");
	}

	public static boolean isMifiBound(Context context){
		return getAccountPrefs(context).getBoolean(KEY_IS_BIND_MIFI, false);
	}
	public static boolean isWifiBound(Context context){
		return getAccountPrefs(context).getBoolean(KEY_IS_BIND_WIFI, false);
	}
	public static boolean isMifiCommunSuccess(Context context){
		// Defaults to true, so communication counts as successful until false is saved.
		return getAccountPrefs(context).getBoolean(KEY_MIFI_COMMUN_SUCCESS, true);
	}
	public static long getLogoUpdateTime(Context context){
		return getAccountPrefs(context).getLong(KEY_LOGO_UPDATETIME, 0l);
	}
	
	public static void saveLogoUpdateTime(Context context,long updateTime){
		SharedPreferences.Editor editor = getAccountPrefs(context).edit();
		editor.putLong(KEY_LOGO_UPDATETIME, updateTime);
		editor.commit();
	}
	
	public static void saveMifiBound(Context context, boolean bind){
		// Resets the shared Constants.counter to 0 before storing the flag; saveMifiCommunSuccess
		// does the same.
		Constants.counter = 0;
		SharedPreferences.Editor editor = getAccountPrefs(context).edit();
		editor.putBoolean(KEY_IS_BIND_MIFI, bind);
		editor.commit();
	}
	
	public static void saveWifiBound(Context context, boolean bind){
		SharedPreferences.Editor editor = getAccountPrefs(context).edit();
		editor.putBoolean(KEY_IS_BIND_WIFI, bind);
		editor.commit();
	}
	
	public static void saveMifiCommunSuccess(Context context, boolean success){
		Constants.counter = 0;
		SharedPreferences.Editor editor = getAccountPrefs(context).edit();
		editor.putBoolean(KEY_MIFI_COMMUN_SUCCESS, success);
		editor.commit();
	}
	public static void saveMifiId(Context context,String mifiId){
		SharedPreferences.Editor editor = getMifiPrefs(context).edit();
		editor.putString(KEY_MIFI_ID, mifiId);
		editor.commit();
	}
	
	public static boolean isAutoLogin(Context context){
		return getAccountPrefs(context).getBoolean(KEY_IS_AUTO_LOGIN, false);
	}

	public static void logout(Context c) {
		SharedPreferences.Editor editor = getAccountPrefs(c).edit();
		// The phone number is kept, so after logout loadUser still returns a user, only without a
		// password.
		editor.remove(KEY_PASSWORD);
		editor.remove(KEY_ITON_CARFI_TOKEN);

		editor.putBoolean(KEY_IS_AUTO_LOGIN, false);
		editor.putBoolean("com.car.wifi.closeAlarmSuccess", false);

		editor.commit();
		// The communication flag is set back to true in a second, separate commit after the first
		// one has finished.
		SharedPreferences.Editor reditor = getAccountPrefs(c).edit();
		reditor.putBoolean(KEY_MIFI_COMMUN_SUCCESS, true);
		reditor.commit();

	}
}
