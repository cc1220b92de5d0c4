/*
 * Shows the router's data plan on the home page: total and remaining flow, a usage bar, operator
 * and signal, Wi-Fi name and connected device count. Each refreshStatus pass reads the bind and
 * communication flags and the Mifi from AppPreferences. It updates the not-connected banner on the
 * UI thread and fetches base info from the router's web page when connected and resumed. It then
 * posts a flow request to the server, whose reply or error schedules the next pass. resumed and
 * visibleToUser gate that rescheduling. mifiConnected and hasPermission gate the router request,
 * the failure counting in Constants.counter and the two tappable rows.
 */
package com.ixtevel.itom.main.flow;

import app.http.HttpException;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.TitleBarFragment;
import com.ixtevel.itom.entity.FlowInfo;
import com.ixtevel.itom.entity.FlowRequest;
import com.ixtevel.itom.entity.ItonRespone;
import com.ixtevel.itom.entity.Mifi;
import com.ixtevel.itom.entity.MifiBaseInfo;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.UserBindRequest;
import com.ixtevel.itom.main.set.WifiSettingsActivity;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.prefs.FlowFormatter;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.widget.FlowBar;
import com.ixtevel.network.EmptyRequestCallback;
import com.ixtevel.network.RequestManager;
import com.ixtevel.util.Constants;
import com.ixtevel.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home page for data usage. It polls on a Timer: refreshStatus reloads router state from
 * preferences, then requests flow info, and each flow response schedules the next pass while the
 * page is visible and resumed.
 */
public class FlowInfoFragment extends TitleBarFragment implements View.OnClickListener {

    /**
     * Router web page fetched by loadBaseInfo through RequestManager and by loadMifiInfo through
     * AsyncRequest; its JSON has a code and a result object that MifiBaseInfo.parseJson reads.
     */
    private static final String MIFI_BASE_INFO = Constants.MIFI_WEBAPP_URL + "/getBaseInfo.asp";
    /**
     * Inflated once and reused when onCreateView runs again, so the view fields bound from it stay
     * valid; onDestroyView detaches it from its old parent.
     */
    private View rootView;

    private TextView operatorView;
    private TextView residualFlowView;
    private TextView wifiNameView;
    private TextView deviceNumView;
    private TextView usedFlowView;
    private TextView totalFlowView;
    private ImageView signalView;
    private FlowBar flowBar;
    private RelativeLayout wifiRow;
    private RelativeLayout packageRow;
    private TextView unconnectionPrompt;
    private RelativeLayout unconnectionLayout;
    private MainActivity mainActivity;
    /**
     * Runs refreshStatus passes off the main thread. It is created in onResume, cancelled and
     * nulled in onPause, and created again on demand by scheduleRefresh and by the not-bound retry
     * in refreshStatus.
     */
    private Timer refreshTimer;
    /**
     * Incremented on each refreshStatus pass that reaches loadFlowInfo; scheduleRefresh waits
     * longer after the first such pass (count 1) than after later ones.
     */
    private int refreshCount=0;
    /**
     * Set in onResume and cleared in onPause. refreshStatus calls loadBaseInfo, and flow responses
     * reschedule polling, only while this is true.
     */
    boolean resumed=true;

    /**
     * Router identity reloaded from AppPreferences on every bound refreshStatus pass; loadFlowInfo
     * reads its ids and refreshStatus shows its SSID.
     */
    private Mifi mifi;
    /**
     * 路由器是否已连接
     */
    private boolean mifiConnected=false;
    /**
     * 路由器是否已绑定
     */
    private boolean mifiBound=false;
    /**
     * Last value passed to setUserVisibleHint; flow replies and errors reschedule polling only
     * while it and resumed are both true.
     */
    private boolean visibleToUser;
    /**
     * Reloaded from AppPreferences.isMifiCommunSuccess on each pass and true until the first one.
     * loadBaseInfo flips the stored value after repeated failures or a later success. onClick
     * opens the settings screens only while it and mifiConnected are true.
     */
    private boolean hasPermission=true;

    @Override
    public CharSequence getPageTitle(Context context) {
        return context.getString(R.string.index_title);
    }

    @Override
    public void configLeftButton(TextView view) {
        //left button not show
        view.setText(null);
    }

    @Override
    public boolean onLeftButtonClick() {
        return false;
    }

    @Override
    public boolean onRightButtonClick() {
        return false;
    }

    @Override
    public void configRightButton(ImageView view) {
        //right button not show
        view.setImageBitmap(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity, or the cast throws ClassCastException; the reference is
        // kept for preferences, resources, UI-thread posting and its bound flag.
        mainActivity = (MainActivity) getActivity();
        mainActivity.setFragment(0,this);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.flow_layout, container,false);
            bindViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed=true;
        // A fresh Timer is needed because onPause cancels the previous one, and a cancelled Timer
        // rejects new tasks; the first pass runs after 1000 ms.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            public void run() {
                refreshStatus();
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts a new Timer, so this one stops with the pending pass.
        resumed=false;
        refreshTimer.cancel();
        // Nulling it makes scheduleRefresh and refreshStatus create a new Timer instead of
        // scheduling on the cancelled one, which would throw IllegalStateException.
        refreshTimer=null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        // mainActivity is only set in onCreateView, so a hint that arrives before the view exists
        // triggers no pass; becoming visible runs a pass at once on the caller's thread instead of
        // waiting for the Timer.
        if(mainActivity!=null&&isVisibleToUser){
            refreshStatus();
        }
    }

    /**
     * One polling pass, called from Timer threads and from setUserVisibleHint. The next pass comes
     * either from its own not-bound retry or from the flow request listener through
     * scheduleRefresh.
     */
    private void refreshStatus() {
        // Until MainActivity reports bound, nothing is read or requested and the pass retries
        // itself every 1000 ms.
        if(mainActivity.bound) {
            // The flags come from stored preferences, so values written there, including by
            // loadBaseInfo, take effect on the next pass.
            mifiConnected = AppPreferences.isMifiBound(mainActivity);
            mifiBound = AppPreferences.isWifiBound(mainActivity);
            hasPermission = AppPreferences.isMifiCommunSuccess(mainActivity);
            mifi = AppPreferences.loadMifi(mainActivity);
            // View changes are posted to the UI thread because this method may run on a Timer
            // thread.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Not bound shows mifi_unconn; bound but not connected shows unconn_bind_mifi;
                    // bound and connected hides the banner.
                    if (mifiBound) {
                        if (mifiConnected) {
                            unconnectionLayout.setVisibility(View.GONE);
                        } else {
                            unconnectionPrompt.setText(R.string.unconn_bind_mifi);
                            unconnectionLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        unconnectionPrompt.setText(R.string.mifi_unconn);
                        unconnectionLayout.setVisibility(View.VISIBLE);
                    }
                    wifiNameView.setText(mifi.getSsid());
                }
            });
            // Router base info is fetched only when resumed and connected, while the flow request
            // below goes out on every bound pass.
            if(resumed){
                if(mifiConnected) {
                    loadBaseInfo();
                }
            }
            refreshCount++;
            // Its listener keeps the polling chain going, so without this call the loop stops
            // until onResume or setUserVisibleHint starts a pass again.
            loadFlowInfo();
        }else{
            // After onPause the field is null, so a new Timer is created here for the retry.
            if (refreshTimer == null) {
                refreshTimer = new Timer();
            }
            refreshTimer.schedule(new TimerTask() {
                public void run() {
                    refreshStatus();
                }
            }, 1000);
        }
    }

    private void bindViews(View rootView) {
        operatorView = (TextView) rootView.findViewById(R.id.operators);
        residualFlowView = (TextView) rootView.findViewById(R.id.residual_flow);
        wifiNameView = (TextView) rootView.findViewById(R.id.wifi_name);
        deviceNumView = (TextView) rootView.findViewById(R.id.device_num);
        // Shows a count of 0 before any base info arrives; this relies on mainActivity, which
        // onCreateView sets before calling bindViews.
        showDeviceNumber("0");
        usedFlowView = (TextView) rootView.findViewById(R.id.smail);
        totalFlowView = (TextView) rootView.findViewById(R.id.total);
        signalView = (ImageView) rootView.findViewById(R.id.signal);
        flowBar = (FlowBar) rootView.findViewById(R.id.dashboard_pan);
        wifiRow = (RelativeLayout) rootView.findViewById(R.id.wifi_rl);
        // Both rows route to onClick, which checks mifiConnected and hasPermission before opening
        // a screen.
        wifiRow.setOnClickListener(this);
        packageRow = (RelativeLayout) rootView.findViewById(R.id.framelayout);
        packageRow.setOnClickListener(this);
        unconnectionPrompt = (TextView) rootView.findViewById(R.id.unconnection_prompt);
        unconnectionLayout = (RelativeLayout) rootView.findViewById(R.id.unconnection_prompt_lay);
    }

    /**
     * Posts the flow query to the server module /flowInfo/flowInfo and fills the flow views from
     * the reply. Both reply paths call scheduleRefresh while the page is visible and resumed,
     * which closes the polling loop.
     */
    private void loadFlowInfo() {
        AsyncRequest.Builder builder = new AsyncRequest.Builder();
        //设置参数
        if (!TextUtils.isEmpty(mifi.getMifi_id()) && !TextUtils.isEmpty(mifi.getImsi()) && !TextUtils.isEmpty(mifi.getIccid())) {
            FlowRequest flowRequest = new FlowRequest();
            //mifi id
            flowRequest.setMifi_id(mifi.getMifi_id());
            //imsi
            flowRequest.setImsi(mifi.getImsi());
            //iccid
            flowRequest.setIccid(mifi.getIccid());
            builder.setRequestBody(flowRequest);
        } else {
            UserBindRequest ubr = new UserBindRequest();
            ubr.setPhone(AppPreferences.getAccountPrefs(mainActivity).getString("user_phone", ""));
            builder.setRequestBody(ubr);
        }
        // The token is read from the user_account preferences and sent as the itonCarFiToken
        // header; a missing token is sent as an empty string.
        SharedPreferences sp = mainActivity.getSharedPreferences("user_account", Context.MODE_PRIVATE);
        Map<String,String> headers=new HashMap<>();
        String token = sp.getString("user_itonCarFiToken", "");
        headers.put("itonCarFiToken",token);
        builder.setRequestHeaders(headers);
        // The anonymous TypeReference subclass keeps the generic type Response<FlowInfo>, which
        // lets onResponse cast the parsed object.
        builder.setResponseType(new TypeReference<Response<FlowInfo>>() {
        }.getType());
        builder.setResponseListener(new ResponseListener() {
            @Override
            public void onErrorResponse(HttpException exception) {
                System.out.println("onErrorResponse isVisible:"+visibleToUser);
                if(visibleToUser&&resumed){
                    // Errors and responses both keep polling, but only while the page is visible
                    // and resumed.
                    scheduleRefresh();
                }
            }
            @Override
            public void onResponse(Object resp) {
                handleFlowResponse((Response<FlowInfo>) resp);
            }
            public void handleFlowResponse(Response<FlowInfo> resp) {
                Log.i("result","result:"+resp.toString());
                // Only code 1 updates the views; any other code leaves them unchanged but still
                // reaches the rescheduling below.
                if (resp.getCode() == 1) {
                    FlowInfo flowInfo = resp.getResult();
                    // A zero total shows the set_flow_title prompt instead of an amount; the used
                    // label's unit follows the scale chosen for the total.
                    if (flowInfo.getTotoal_flow() == 0) {
                        totalFlowView.setText(R.string.set_flow_title);
                        usedFlowView.setText("0"+"G");
                    }else if (FlowFormatter.isGigabyteScale(flowInfo.getTotoal_flow())) {
                        double val_gb = FlowFormatter.toGigabytes(flowInfo.getTotoal_flow());
                        totalFlowView.setText(FlowFormatter.format(val_gb) + "G");
                        usedFlowView.setText("0"+"G");
                    } else {
                        totalFlowView.setText(FlowFormatter.format(flowInfo.getTotoal_flow()) + "M");
                        usedFlowView.setText("0"+"M");
                    }
                    // Residual and bar are computed only when total exceeds used. For total 1000
                    // and used 300 the residual is 700, shown in G or M according to its own
                    // scale.
                    if (flowInfo.getTotoal_flow() > flowInfo.getUsed_flow()) {
                        double residualFlow = flowInfo.getTotoal_flow() - flowInfo.getUsed_flow();
                        if (FlowFormatter.isGigabyteScale(residualFlow)) {
                            double dbl_val_gb = FlowFormatter.toGigabytes(residualFlow);
                            residualFlowView.setText(FlowFormatter.format(dbl_val_gb) + "G");
                        } else {
                            residualFlowView.setText(FlowFormatter.format(residualFlow) + "M");
                        }
                        // With used 300 and total 1000 the ratio is 0.3, so barValue is 15 of the
                        // full 51 used below and current is 30.
                        double ratio = flowInfo.getUsed_flow() / flowInfo.getTotoal_flow();
                        int barValue = (int) (51 * ratio);
                        int current = (int) (ratio * 100);
                        // A positive monitor threshold is compared with the used percentage, and
                        // otherwise 90 is the limit. State 1 is passed when the percentage exceeds
                        // the limit, e.g. 95 with threshold 0, and state 0 otherwise, e.g. 30.
                        if (flowInfo.getMonitor_threshold() > 0) {
                            if (current > flowInfo.getMonitor_threshold()) {
                                flowBar.setProgress(barValue, 1);
                            } else {
                                flowBar.setProgress(barValue, 0);
                            }
                        } else {
                            if (current > 90) {
                                flowBar.setProgress(barValue, 1);
                            } else {
                                flowBar.setProgress(barValue, 0);
                            }
                        }
                    } else {
                        // Used at or above total, which includes a zero total, shows 0M remaining
                        // and a full bar of 51 in state 1.
                        residualFlowView.setText("0M");
                        flowBar.setProgress(51, 1);
                    }
                }
                System.out.println("onResponse isVisible:"+visibleToUser);
                // Reached for every reply, successful or not, so polling continues even when the
                // server returns another code.
                if(visibleToUser&&resumed){
                    scheduleRefresh();
                }
            }
        });
        builder.setModule("/flowInfo/flowInfo");
        AsyncRequest ar = builder.build();
        ar.post();
    }

    /**
     * Asks the router's base-info page for operator and device data and tracks failures in the
     * shared Constants.counter. With a connected router marked as working, each error bumps the
     * counter and stores a failed flag once it passes 2, e.g. on the third error in a row from 0.
     * With a router marked as failing, a success resets the counter and stores success, and
     * refreshStatus reads the stored flag as hasPermission on its next pass.
     */
    private void loadBaseInfo() {
        RequestManager rm = RequestManager.getInstance();
        rm.setContext(mainActivity);
        // The URL is sent with no parameters and UTF-8 as the charset argument; only onError and
        // onSuccess are handled.
        rm.sendRequest(true,MIFI_BASE_INFO, null, "UTF-8", new EmptyRequestCallback() {
            @Override
            public void onError(String result, boolean canReload) {
                // While the stored flag already says failure, errors only reset the counter, so
                // counting starts from zero once the flag is back to success.
                if(mifiConnected&&!hasPermission){
                    if(Constants.counter>0){
                        Constants.counter=0;
                    }
                }
                // count consecutive failures; after more than two, mark communication as failed
                if(mifiConnected&&hasPermission) {
                    Constants.counter++;
                    if(Constants.counter>2){
                        // hasPermission is true in this branch, so !hasPermission writes false,
                        // the failure state.
                        AppPreferences.saveMifiCommunSuccess(mainActivity,!hasPermission);
                    }
                }
                Log.d("getBaseInfo","onLoadFaild:"+Constants.counter);
            }

            @Override
            public void onSuccess(String result) {
                Log.w("result","result:"+result.toString());
                if(mifiConnected&&hasPermission) {
                    if(Constants.counter>0){
                        Constants.counter=0;
                    }
                }
                // Here hasPermission is false, so !hasPermission stores true and the next pass
                // treats router communication as working again.
                if(mifiConnected&&!hasPermission){
                    Constants.counter=0;
                    AppPreferences.saveMifiCommunSuccess(mainActivity,!hasPermission);
                }
                try {
                    JSONObject jo = new JSONObject(result);
                    // The result field is read as a string and parsed again, both for card_info
                    // here and by MifiBaseInfo.parseJson.
                    if (jo.getInt("code") == 1) {
                        String resultStr = jo.getString("result");
                        JSONObject jsonObject = new JSONObject(resultStr);
                        String cardInfo = jsonObject.getString("card_info");
                        // re-decode card_info from ISO8859-1 bytes as UTF-8
                        try {
                            // If the re-decoding throws, cardInfo keeps the value read just above.
                            cardInfo = new String(jsonObject.getString("card_info").getBytes("ISO8859-1"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The card info from parseJson is replaced with the re-decoded text before
                        // the views update; an empty value makes updateCardInfo build it from the
                        // PLMN.
                        MifiBaseInfo mbi = MifiBaseInfo.parseJson(resultStr);
                        mbi.setCard_info(cardInfo);
                        showDeviceNumber(mbi.getNum_phone());
                        updateCardInfo(mbi);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the count followed by a space and 台, styled in two spans. For "0" the text is "0 台":
     * span 0–1 gives the digit device_num_style and span 1–3 gives the space and unit
     * device_unit_style.
     */
    private void showDeviceNumber(String num_phone) {
        SpannableString spannableString = new SpannableString(num_phone + " 台");
        spannableString.setSpan(new TextAppearanceSpan(mainActivity, R.style.device_num_style), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(mainActivity, R.style.device_unit_style), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        deviceNumView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Fetches the same router page with an AsyncRequest GET, parsed into
     * ItonRespone<MifiBaseInfo>. A code 1 reply puts the count text into deviceNumView without the
     * spans used by showDeviceNumber, then updates operator and signal.
     */
    private void loadMifiInfo() {
        AsyncRequest.Builder builder = new AsyncRequest.Builder();
        builder.setCustomModule(MIFI_BASE_INFO);
        builder.setResponseType(new TypeReference<ItonRespone<MifiBaseInfo>>() {
        }.getType());
        builder.setResponseListener(new ResponseListener() {

            @Override
            public void onErrorResponse(HttpException exception) {
                if(mifiConnected&&hasPermission) {
                    Constants.counter++;
                }
            }
            @Override
            public void onResponse(Object resp) {
                handleBaseInfoResponse((ItonRespone<MifiBaseInfo>) resp);
            }

            public void handleBaseInfoResponse(ItonRespone<MifiBaseInfo> resp) {
                Log.w("result","result:"+resp.toString());
                if(mifiConnected&&!hasPermission){
                    Constants.counter++;
                }
                if (resp.getCode() == 1) {
                    MifiBaseInfo mbi = resp.getResult();
                    deviceNumView.setText(mbi.getNum_phone());
                    updateCardInfo(mbi);
                }
            }
        });
        builder.build().get();
    }

    /**
     * Shows operator text and signal icon. When card_info is empty, it is built from the PLMN code
     * and the network text and written back into mbi.
     */
    private void updateCardInfo(MifiBaseInfo mbi) {
        if(TextUtils.isEmpty(mbi.getCard_info())){
            String plmn=mbi.getPlmn();
            String network="";
            // Each code is tested in its own if and the codes are distinct, so at most one
            // matches; network stays empty for an unknown code.
            if (!plmn.equals("")) {
                if (plmn.equals("46000") ||
                        plmn.equals("46002") ||
                        plmn.equals("46004") ||
                        plmn.equals("46007") ||
                        plmn.equals("46008")) {
                    network = mainActivity.getResources().getString(R.string.CMCC);
                }
                if (plmn.equals("46001") || plmn.equals("46006")) {
                    network = mainActivity.getResources().getString(R.string.CUCC);
                }
                if (plmn.equals("46003") || plmn.equals("46005") || plmn.equals("46011")) {
                    network = mainActivity.getResources().getString(R.string.CTCC);
                }
                /* Turkey Network */
                if (plmn.equals("28601")) {
                    network = mainActivity.getResources().getString(R.string.Turkcell);
                }
                if (plmn.equals("28602")) {
                    network = mainActivity.getResources().getString(R.string.Vodafone);
                }
                if (plmn.equals("28603")) {
                    network = mainActivity.getResources().getString(R.string.Avea);
                }
                /* Iraq Network */
                if (plmn.equals("41805")) {
                    network = mainActivity.getResources().getString(R.string.AsiaCell);
                }
                if (plmn.equals("41808")) {
                    network = mainActivity.getResources().getString(R.string.SanaTel);
                }
                if (plmn.equals("41820")) {
                    network = mainActivity.getResources().getString(R.string.Zain);
                }
                if (plmn.equals("41830")) {
                    network = mainActivity.getResources().getString(R.string.Zain);
                }
                if (plmn.equals("41840")) {
                    network = mainActivity.getResources().getString(R.string.Korek);
                }
                if (plmn.equals("41845")) {
                    network = mainActivity.getResources().getString(R.string.Mobitel);
                }
                if (plmn.equals("41862")) {
                    network = mainActivity.getResources().getString(R.string.Itisaluna);
                }
                if (plmn.equals("41892")) {
                    network = mainActivity.getResources().getString(R.string.Omnnea);
                }
                /* Egypt Network */
                if (plmn.equals("60201")) {
                    network = mainActivity.getResources().getString(R.string.Mobinil);
                }
                if (plmn.equals("60203")) {
                    network = mainActivity.getResources().getString(R.string.Etisalat);
                }
                if (plmn.equals("60202")) {
                    network = mainActivity.getResources().getString(R.string.Vodafone);
                }
                /* UAE Network */
                if (plmn.equals("42403")) {
                    network = mainActivity.getResources().getString(R.string.du);
                }
                if (plmn.equals("42402")) {
                    network = mainActivity.getResources().getString(R.string.Etisalat);
                }
                /* KSA Network */
                if (plmn.equals("42001")) {
                    network = mainActivity.getResources().getString(R.string.AIJawal_STC);
                }
                if (plmn.equals("42003")) {
                    network = mainActivity.getResources().getString(R.string.Mobily);
                }
                if (plmn.equals("42004")) {
                    network = mainActivity.getResources().getString(R.string.ZainSA);
                }
                /* Qatar Network */
                if (plmn.equals("42701")) {
                    network = mainActivity.getResources().getString(R.string.ooredoo);
                }
                if (plmn.equals("42702")) {
                    network = mainActivity.getResources().getString(R.string.Vodafone);
                }
                /* KUW Network */
                if (plmn.equals("41904")) {
                    network = mainActivity.getResources().getString(R.string.Viva);
                }
                if (plmn.equals("41902")) {
                    network = mainActivity.getResources().getString(R.string.ZainKW);
                }
                if (plmn.equals("41903")) {
                    network = mainActivity.getResources().getString(R.string.K_S_COoredoo);
                }
                if (plmn.equals("9145")) {
                    network = mainActivity.getResources().getString(R.string.Airtel);
                }
            }
            // With NO SERVICE the card info is only the operator name. Otherwise the network text
            // is appended after a space, so an unmatched code leaves a leading space before it.
            if ("NO SERVICE".equals(mbi.getNetwork())){
                mbi.setCard_info(network);
            }else{
                mbi.setCard_info(network+" "+mbi.getNetwork());
            }
        }
        // If bindViews has not run, nothing is shown, but the card_info set above stays in mbi.
        if (operatorView != null) {
            operatorView.setText(mbi.getCard_info());
            if (signalView != null) {
                // Strength levels share icons: -1 and 0 use index_xinhao0, 1 uses index_xinhao2, 2
                // and 3 use index_xinhao3, and 4 and 5 use index_xinhao4. Any other value leaves
                // the current icon.
                switch (mbi.getSig_strength()) {
                    case -1:
                        signalView.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.index_xinhao0));
                        break;
                    case 0:
                        signalView.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.index_xinhao0));
                        break;
                    case 1:
                        signalView.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.index_xinhao2));
                        break;
                    case 2:
                        signalView.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.index_xinhao3));
                        break;
                    case 3:
                        signalView.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.index_xinhao3));
                        break;
                    case 4:
                        signalView.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.index_xinhao4));
                        break;
                    case 5:
                        signalView.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.index_xinhao4));
                        break;
                }
            }
        }
    }

    /**
     * Schedules the next refreshStatus pass on refreshTimer, creating a new Timer if onPause
     * cleared it.
     */
    private void scheduleRefresh() {
        // 10000 ms after the first pass (refreshCount 1), 6000 ms after every later one.
        int delay=refreshCount==1?10000:6000;
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        refreshTimer.schedule(new TimerTask() {
            public void run() {
                refreshStatus();
            }
        }, delay);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached rootView must leave its old parent before onCreateView hands it to a new
        // container; adding a view that still has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    @Override
    public void onClick(View v) {
        // Both rows need a connected router with working communication. Otherwise the mifi_unbind
        // message is shown, through ToastUtils for the package row and through Toast for the Wi-Fi
        // row.
        switch (v.getId()) {
            case R.id.framelayout:
                if(mifiConnected&&hasPermission){
                    SettingFlowActivity.start(mainActivity);
                }else {
                    ToastUtils.showToast(mainActivity,R.string.mifi_unbind);
                }
                break;
            case R.id.wifi_rl:
                if(mifiConnected&&hasPermission) {
                    WifiSettingsActivity.launch(mainActivity);
                }else {
                    Toast.makeText(mainActivity,R.string.mifi_unbind, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
