/*
 * Binds the phone to the vehicle hotspot device and records the identity the device returns.
 * getData sends a bind request only while AppConstant.isBindSuccess is false, carrying the
 * telephony device id and an android-prefixed host name. The asynchronous reply goes to
 * bindOrCheckSuccess or bindOrCheckFailed. A successful reply fills the shared AppConstant fields,
 * caches a MifiEntry, persists MIFI_ID, starts push work and broadcasts a change. The reply's
 * r_flag becomes resetFlag, and resetOldData sends two reset posts when it equals "1". The
 * isfirst* flags let each kind of failure show a toast only once, until a success re-arms them.
 */
package com.ixtevel.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.car.wifi.R;
import com.ixtevel.bean.MifiEntry;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.loaddataservice.OnLoadDataListener;
import com.ixtevel.network.DataManager;
import com.ixtevel.network.DefaultDataLoadInterface;
import com.ixtevel.push.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindOrCheck implements OnLoadDataListener {

    private Context mcontext;
    private SharedPreferences mifi_id_sp;
    private long sleepTime = 1000 * 2;
    private LoadDataService loadDataService;

    /**
     * Holds "0" until a successful reply copies r_flag into it. Only the exact value "1" makes
     * resetOldData do anything.
     */
    public  String  resetFlag = "0";
    /**
     * Overwritten with the reply's is_first_bind string; it is never parsed as a boolean here.
     */
    public  String  isFirstBind = "true";
    private String updateFirmUrl ;

    private boolean bindSuccess = true;

    private boolean isFirstStart;

    private String getVersionUrl ;

    private Handler handler = new Handler();
    private String resetSwitchUrl;

    /**
     * Each flag is true while the next failure of its kind may show a toast. The first toast
     * clears it, and the matching success sets it again.
     */
    private boolean isfirstReconn_failed = true;
    private boolean isfristCheck_failed = true;
    private boolean isfirstReset_failed = true;
    private boolean isfristBind_failed = true;


    /**
     * Restores MIFI_ID from the "mifi_id_sp" preferences so it is usable before any bind
     * completes. It also registers itself with LoadDataService so that onFailedLoad receives that
     * service's errors.
     */
    public BindOrCheck(Context context){
        this.mcontext = context;
        isFirstStart = mcontext.getSharedPreferences(AppConstant.SHARED_PREFERENCES_FIRST_START,
                Context.MODE_PRIVATE).getBoolean(AppConstant.SHARED_PREFERENCES_FIRST_START_KEY, true);
        mifi_id_sp = mcontext.getSharedPreferences("mifi_id_sp", Context.MODE_PRIVATE);
        AppConstant.MIFI_ID = mifi_id_sp.getString("mifi_id_sp_key", "");
        loadDataService = new LoadDataService(context);
        loadDataService.setLoadWBListener(this);
    }

    public void getData() {
        if (!AppConstant.isBindSuccess) {
            DataManager dataManager = DataManager.getInstance();
            dataManager.setContext(mcontext);
            // The reply arrives later on the callbacks, so control returns here at once.
            dataManager.getDataIgnoreCache(true, AppConstant.BIND_MIFI, AppConstant.bind + "?mob_id=" + getDeviceId() + "&svr_addr=203.0.113.10&hostname=" + getHostName(),
                    null, "UTF-8", new DefaultDataLoadInterface() {

                        @Override
                        public void onLoadSuccess(String results) {
                            bindOrCheckSuccess(results);

                        }

                        @Override
                        public void onLoadFaild(String reason, boolean isShowReason) {
                            bindOrCheckFailed(reason, isShowReason);
                        }
                    });
        }
        // Runs right after the request is sent, so resetFlag still holds the previous reply's
        // r_flag, or "0" on a first call. bindOrCheckSuccess calls it again once the new value
        // arrives.
        resetOldData(resetFlag);
    }
    /**
     * Any flag other than "1", including "0", does nothing. The two posts are independent: the
     * device reset does not wait for the server post. Only the first post's success has an effect;
     * both failure callbacks are empty.
     */
    public void resetOldData(String flag) {
        if (flag.equals("1")) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mifi_id", AppConstant.MIFI_ID);
            params.put("state", "1");
            DataManager dataManager = DataManager.getInstance();
            dataManager.setContext(mcontext);
            dataManager.postDataIgnoreCache(
                    AppConstant.DEVICEINFO_TRAIL_SWITCH,
                    AppConstant.ROOT_ADDRESS
                            + "deviceinfo/trailSwitch", params,
                    "utf-8", new DefaultDataLoadInterface() {
                        @Override
                        public void onLoadSuccess(String results) {
                            // Re-arms the reset-failure toast. The two broadcasts then tell
                            // receivers that device settings and track status may have changed.
                            isfirstReset_failed = true;
                            AppConstant.isResetSuccess = true;
                            updateAction(AppConstant.updateMifiSetting);
                            updateAction(AppConstant.updateTrackStatus);

                        }

                        @Override
                        public void onLoadFaild(String reason, boolean isShowReason) {
                        }
                    });
            dataManager.postDataIgnoreCache(AppConstant.RESET_SWITCH,
                    AppConstant.ROOT_ADDRESS_MIFI + AppConstant.RESET_SWITCH + ".asp",
                    null, "utf-8", new DefaultDataLoadInterface() {
                        @Override
                        public void onLoadSuccess(String results) {
                        }

                        @Override
                        public void onLoadFaild(String reason, boolean isShowReason) {
                        }
                    });
        }
    }

    private void bindOrCheckSuccess(String result) {
        try {
            // The reply is nested: the outer object's result string is parsed again for code, and
            // for code 1 that object's result is parsed a third time for the device fields.
            JSONObject jsonObject = new JSONObject(result);
            String requestType = jsonObject.getString("reqType");

            if (AppConstant.BIND_MIFI.equals(requestType)
                    || AppConstant.CHECK_MIFI.equals(requestType)) {
                // Any bind or check reply, whatever its code, counts as reaching the device.
                AppConstant.isMifiConnec = true;
                AppConstant.isItonNet = true;
                JSONObject resultJson = new JSONObject(
                        jsonObject.getString("result"));
                int code = resultJson.getInt("code");
                if (code == 1) {
                    // Set before the fields are read, so a missing field below leaves
                    // isBindSuccess true while only some AppConstant fields have been updated.
                    AppConstant.isBindSuccess = true;
                    MifiEntry mifiInfoEntry = new MifiEntry();
                    JSONObject mifiJson = new JSONObject(resultJson.getString("result"));
                    AppConstant.MIFI_ID = mifiJson.getString("mifi_id");
                    AppConstant.IMSI = mifiJson.getString("imsi");
                    AppConstant.iccid = mifiJson.getString("iccid");
                    AppConstant.Uboot_VERSION = mifiJson.getString("u_ver");
                    AppConstant.Firm_VERSION = mifiJson.getString("f_ver");
                    // r_flag "0" keeps the device's fm and pwd, with fm falling back to 89.5 when
                    // empty. Any other r_flag stores fixed defaults instead.
                    if ("0".equals(mifiJson.getString("r_flag"))){
                        mifiInfoEntry.setFm(!TextUtils.isEmpty(mifiJson.getString("fm"))?
                                mifiJson.getString("fm"):"89.5");
                        mifiInfoEntry.setPwd(mifiJson.getString("pwd"));
                    }else {
                        mifiInfoEntry.setFm("89.5");
                        mifiInfoEntry.setPwd("12345678");
                    }
                    mifiInfoEntry.setMifi_id(AppConstant.MIFI_ID);
                    mifiInfoEntry.setIccid(mifiJson.getString("iccid"));
                    mifiInfoEntry.setImsi(mifiJson.getString("imsi"));
                    mifiInfoEntry.setFirm(mifiJson.getString("f_ver"));
                    mifiInfoEntry.setUboot(mifiJson.getString("u_ver"));
                    mifiInfoEntry.setisReset(mifiJson.getString("r_flag"));
                    String ssid = mifiJson.getString("ssid");
                    // Re-encodes the string as ISO-8859-1 bytes and decodes them as UTF-8. Each
                    // byte of a UTF-8 SSID that was read as one Latin-1 character is turned back
                    // into the original character. On any exception the raw value read just above
                    // is kept.
                    try {
                        ssid = new String(mifiJson.getString("ssid").getBytes("ISO8859-1"),
                                "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mifiInfoEntry.setSSID(ssid);
                    resetFlag = mifiJson.getString("r_flag");
                    Log.i("aaa", "服务器reset"+resetFlag);
                    isFirstBind = mifiJson.getString("is_first_bind");
                    // The entry is cached under the device's id value itself, not under a fixed
                    // key name.
                    SharedCache.putObject(mcontext, AppConstant.MIFI_ID, mifiInfoEntry);
                    // Written with commit, which is synchronous, so the constructor finds this id
                    // on the next start.
                    mifi_id_sp.edit().putString("mifi_id_sp_key", AppConstant.MIFI_ID).commit();
                    isfristBind_failed = true;
                    isfristCheck_failed = true;
                    // Push work starts only on a successful bind or check, using the api_key
                    // meta-data value.
                    PushManager.startWork(mcontext.getApplicationContext(),
                            0,
                            Utils.getMetaValue(mcontext, "api_key"));
                    updateAction(AppConstant.updateMifiName);
                } else if (code == 0) {
                    AppConstant.isBindSuccess = false;
                    if (requestType.equals(AppConstant.BIND_MIFI)) {
                        result = resultJson.getString("result");
                        try {
                            result = new String(result.getBytes("ISO8859-1"),
                                    "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (isfristBind_failed){
                            isfristBind_failed = false;
                        }


                    } else if (requestType.equals(AppConstant.CHECK_MIFI)) {
                        if (isfristCheck_failed){
                            Toast.makeText(mcontext, R.string.check_failed, Toast.LENGTH_SHORT).show();
                            isfristCheck_failed = false;
                        }
                    }
                    bindSuccess = false;
                }

            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            return;
        } finally {
            isfirstReconn_failed = true;
            resetOldData(resetFlag);
        }
    }


    public void updateAction(String actionString) {
        Intent intent = new Intent(AppConstant.NotifitionDataChanged);
        intent.putExtra(AppConstant.updateActionName, actionString);
        mcontext.sendBroadcast(intent);
    }

    /**
     * Clears isItonNet on every failure. The toast appears only on the first failure since the
     * last reply and only when the loader asks for it.
     */
    private void bindOrCheckFailed(String reason, boolean isShowReason) {
        AppConstant.isItonNet = false;
        if (isfirstReconn_failed && isShowReason){
            Toast.makeText(mcontext, reason, Toast.LENGTH_SHORT).show();
            isfirstReconn_failed = false;
        }
        if (!AppConstant.isMifiConnec) {
            bindSuccess = false;
        }
    }
    @Override
    public void onSuccessLoad(String results) {}

    /**
     * Receives LoadDataService failures. isfirstReset_failed is re-armed only when resetOldData's
     * trail-switch post succeeds.
     */
    @Override
    public void onFailedLoad(String reason, boolean isShowReason) {
        if (isfirstReset_failed && isShowReason){
            Toast.makeText(mcontext, reason, Toast.LENGTH_SHORT).show();
            isfirstReset_failed = false;
        }
    }

    /**
     * TelephonyManager.getDeviceId needs phone-state permission and can return null, which would
     * reach the bind query as the text "null".
     */
    public String getDeviceId(){
        TelephonyManager tm = (TelephonyManager)mcontext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Returns "android-" followed by ANDROID_ID, or an empty string when the id is null or empty.
     */
    private String getHostName() {
        String hostName = "";
        String androidId = Settings.Secure.getString(mcontext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        if (androidId != null && androidId.length() > 0) {
            hostName = "android-".concat(androidId);
        }
        return hostName;
    }


}
