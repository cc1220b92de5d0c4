/*
 * Runs the app's main screen: a four-page ViewPager driven by bottom tabs and a shared title bar,
 * plus the start-up flow that links the phone to a car device. onCreate reads the language-switch
 * flag and any stored mifi_id, builds the views and dialogs, registers the broadcast receiver and
 * then calls requestBind. The device's reply is checked against the stored id. If no id is stored,
 * the flow goes on to checkCarMeow on the server, which may lead to bindDevice. One
 * BindDialog-built dialog and one ProgressDialog are shared by every step, and dialogHelper
 * reconfigures the dialog before each show.
 */
package com.ixtevel.itom;

import app.http.HttpException;
import app.http.ResponseListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.AppAplication;
import com.ixtevel.activity.AsyncWorkTask;
import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.itom.entity.BindMeowInfo;
import com.ixtevel.itom.entity.BuylinkInfo;
import com.ixtevel.itom.entity.Mifi;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.ResponseBaseResult;
import com.ixtevel.itom.entity.UnbindRequestItem;
import com.ixtevel.itom.entity.UserBindRequest;
import com.ixtevel.itom.main.flow.FlowInfoFragment;
import com.ixtevel.itom.main.guiji.GuijiFragment;
import com.ixtevel.itom.main.music.MediaFragment;
import com.ixtevel.itom.main.music.SettingFMActivity;
import com.ixtevel.itom.main.set.MoreFragment;
import com.ixtevel.itom.component.MainTitleFragmentActivity;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.prefs.DeviceIdUtils;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.UserBehavior;
import com.ixtevel.network.EmptyRequestCallback;
import com.ixtevel.network.RequestManager;
import com.ixtevel.util.Constants;
import com.ixtevel.util.ToastUtils;
import com.ixtevel.util.UmengUpdater;

import app.response.TypeReference;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面页面
 */
public class MainActivity extends MainTitleFragmentActivity implements OnClickListener {

    static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Broadcast actions handled by actionReceiver. On API 33 and later the receiver is registered
     * as not exported, so only broadcasts from this app reach it.
     */
    public static final String ACTION_FINISH = "action_finish";
    public static final String ACTION_WIFI_SETTING = "action_wifi_setting";
    public static final String ACTION_EXIT_LOGIN = "action_exit_login";
    public static final String ACTION_CHECK_MEOW = "action_check_meow";

    private ViewPager viewPager;

    /**
     * Index order is the tab and pager order: 0 flow, 1 media, 2 GuijiFragment, 3 more.
     * TabPagerAdapter.instantiateItem overwrites both this array and the typed fields below with
     * the instances the FragmentManager actually attaches.
     */
    private TitleBarFragment[] fragments = null;

    private FlowInfoFragment flowFragment;
    private MediaFragment mediaFragment;
    private GuijiFragment guijiFragment;
    private MoreFragment setFragment;

    private ImageView rightButton;
    private TextView leftButton;

    /**
     * Holds the "UpdateLanguate" launch extra. Any non-null value suppresses the bind progress
     * dialog and the mismatch dialog, but only the exact value "UpdateLanguate" opens the More
     * tab.
     */
    private String updateLanguageFlag = null;

    /**
     * Stays true for 2000 ms after a first unhandled back press; a second press inside that window
     * exits.
     */
    private boolean backPressedOnce;

    //底部tab
    private View flowTab;
    private View musicTab;
    private View mapTab;
    private View moreTab;

    private Dialog bindDialog;

    public boolean bound = false;    // 是否绑定
    private ProgressDialog progressDialog;

    /**
     * Set before an unbind request is sent and cleared in both response callbacks, so repeated
     * confirms cannot start a second request while one is pending.
     */
    private boolean unbinding = false;

    private String language;
    /**
     * The mifi_id saved by an earlier successful bind, or "" when there is none. Every failure
     * path branches on it: with an id the app carries on quietly, without one a blocking dialog is
     * shown.
     */
    private String mifiId;

    /**
     * Stays null until fetchBuyLink gets any answer; the purchase button does nothing while it is
     * null.
     */
    private BuylinkInfo buyLinkInfo;
    private BindDialog dialogHelper;

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_FINISH.equals(action)) {
                finish();
            } else if (ACTION_WIFI_SETTING.equals(action)) {
                selectFlowTab();
            } else if (ACTION_EXIT_LOGIN.equals(action)) {
                goToPreface();
            } else if (ACTION_CHECK_MEOW.equals(action)) {
                if (bindDialog != null && bindDialog.isShowing()) {
                    bindDialog.dismiss();
                }
                // checkCarMeow calls getMifi_id().replace on this object, so the sender must put a
                // Mifi with a non-null id under "meow_wifi".
                Mifi mifi = (Mifi) intent.getSerializableExtra("meow_wifi");
                // 检查绑定猫
                checkCarMeow(mifi);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppAplication.addActivity(this);
        //语言更新标识
        updateLanguageFlag = getIntent().getStringExtra("UpdateLanguate");
        setContentView(R.layout.control_center_activity_layout);
        mifiId = AppPreferences.getMifiPrefs(this).getString("mifi_id", "");
        initViews();
        registerActionReceiver();
        requestBind();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        rightButton = getRightButton();
        leftButton = getLeftButton();

        // An empty saved language falls back to Constants.language; fetchBuyLink sends this value
        // to the server.
        language = AppPreferences.getLanguage(this);
        if (language.equals("")) {
            language = Constants.language;
        }
        //下方tab初始化
        flowTab = findViewById(R.id.flow_center);
        flowTab.setOnClickListener(this);
        flowTab.setSelected(true);
        musicTab = findViewById(R.id.music_center);
        musicTab.setOnClickListener(this);
        mapTab = findViewById(R.id.map_center);
        mapTab.setOnClickListener(this);
        moreTab = findViewById(R.id.more_center);
        moreTab.setOnClickListener(this);
        //viewpager初始化
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setEnabled(false);
        // With four pages, a limit of 3 keeps every fragment attached whichever page is current,
        // so switching tabs never recreates one.
        viewPager.setOffscreenPageLimit(3);

        flowFragment = new FlowInfoFragment();
        mediaFragment = new MediaFragment();
        guijiFragment = new GuijiFragment();
        setFragment = new MoreFragment();
        fragments = new TitleBarFragment[]{
                flowFragment,
                mediaFragment,
                guijiFragment,
                setFragment
        };
        final TabPagerAdapter adapter = new TabPagerAdapter(
                getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                // Page 1 (media) asks its fragment to launch the FM setting each time it becomes
                // current.
                if (position == 1) {
                    ((MediaFragment) fragments[1]).launchSettingFm();
                }
                // getPageTitle also installs the title-bar icon and click listener for this page,
                // so it must run on every selection.
                setTitle(adapter.getPageTitle(position));
                updateTabSelection(position == 0, position == 1, position == 2,
                        position == 3);
                // Each fragment sets up the shared left and right title buttons itself, then gets
                // its selection callback.
                fragments[position].configRightButton(rightButton);
                fragments[position].configLeftButton(leftButton);
                fragments[position].onFragmentSelected();
            }

            @Override
            public void onPageScrolled(final int arg0, final float arg1,
                                       final int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(final int arg0) {
            }
        };
        viewPager.setOnPageChangeListener(listener);

        // 判断是从语言切换页面跳转来的
        if (updateLanguageFlag != null
                && updateLanguageFlag.equals("UpdateLanguate")) {
            viewPager.setCurrentItem(3);
        } else {
            listener.onPageSelected(0);
        }
        dialogHelper = new BindDialog(this);
        // Created once and reused. Each show is preceded by a dialogHelper.show… call that sets
        // the content and button listeners.
        bindDialog = dialogHelper.createDialog();
        bindDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean handled = false;
                // Back on the bind dialog cannot just close it to reach the tabs: it logs out and
                // finishes the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    AppPreferences.logout(MainActivity.this);
                    bindDialog.dismiss();
                    finish();
                    handled = true;
                }
                return handled;
            }
        });

        // These dialog buttons all route to this activity's onClick, which switches on the view id
        // (exit, unlink_btn, unchange_btn, purchase).
        dialogHelper.setExitClickListener(this);
        dialogHelper.setBindClickListener(this);
        dialogHelper.setUnchangeClickListener(this);
        dialogHelper.setUnlinkClickListener(this);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(
                    R.string.load_car_meow));
        }
        // Back is consumed and outside touches are ignored, so the progress dialog closes only
        // through dismissProgress or an explicit dismiss.
        progressDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    handled = true;
                }
                return handled;
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH);
        filter.addAction(ACTION_WIFI_SETTING);
        filter.addAction(ACTION_EXIT_LOGIN);
        filter.addAction(ACTION_CHECK_MEOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    /**
     * 和车猫建立连接获得车猫数据
     */
    private void requestBind() {
        // 不是语言切换才显示对话框
        if (updateLanguageFlag == null) {
            progressDialog.show();
        }
        RequestManager manager = RequestManager.getInstance();
        manager.setContext(this);
        Map<String, String> params = new HashMap<>();
        params.put("mob_id", DeviceIdUtils.getDeviceId(this));
        params.put("svr_addr", "backend.example");
        manager.sendRequest(true, Constants.MIFI_WEBAPP_URL + "/bindMifi.asp", params, "UTF-8", new EmptyRequestCallback() {
            @Override
            public void onSuccess(String result) {
                dismissProgress();
                AppPreferences.saveWifiBound(MainActivity.this, true);
                handleBindResult(result);
            }

            @Override
            public void onError(String err, boolean netErr) {
                dismissProgress();
                AppPreferences.saveWifiBound(MainActivity.this, false);
                onBindFailed();
            }
        });
    }

    /**
     * A code of 1 carries a nested JSON string in "result" describing the device. Its mifi_id
     * decides the next step. An empty id does nothing. No stored id leads to the server check. A
     * matching stored id saves the device quietly. A different id either shows the bound-device
     * dialog or, during a language switch, marks it unbound without a dialog.
     */
    private void handleBindResult(String bindResult) {
        Log.i("result", "result:" + bindResult.toString());
        try {
            JSONObject json = new JSONObject(bindResult);
            int code = json.getInt("code");
            if (code == 1) {
                String value = json.getString("result");
                JSONObject jsonResult = new JSONObject(value);
                String mifi_ssid = jsonResult.getString("ssid");
                try {
                    // 转码
                    mifi_ssid = new String(jsonResult.getString("ssid")
                            .getBytes("ISO8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Parses the same inner JSON into a Mifi, then replaces its ssid with the
                // transcoded one.
                Mifi mifi = Mifi.parseJson(value);
                mifi.setSsid(mifi_ssid);
                if (!TextUtils.isEmpty(mifi.getMifi_id())) {
                    if (TextUtils.isEmpty(mifiId)) {
                        checkCarMeow(mifi);
                    } else if (mifi.getMifi_id().replace("\n", "").equals(mifiId)) {
                        dismissProgress();
                        AppPreferences.saveMifi(this, mifi);
                        AppPreferences.saveMifiBound(MainActivity.this, true);
                        bound = true;
                    } else {
                        dismissProgress();
                        if (updateLanguageFlag == null) {
                            dialogHelper.showBound(mifi);
                            bindDialog.show();
                        } else {
                            AppPreferences.saveMifiBound(MainActivity.this, false);
                            bound = true;
                        }
                    }
                }
            } else if (code == 0) {
                String value = json.getString("result");
                try {
                    value = new String(value.getBytes("ISO8859-1"), "UTF-8");

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Exact string match after the same Latin-1 to UTF-8 transcoding, so any change in
                // the server wording skips this branch.
                if ("绑定失败，该Mi-Fi已被其他用户绑定".equals(value)) {
                    dialogHelper.showBinded(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppPreferences.logout(MainActivity.this);
                            if (bindDialog.isShowing()) {
                                bindDialog.dismiss();
                            }
                            finish();
                        }
                    });
                    bindDialog.show();
                }
            } else {
                dismissProgress();
                AppPreferences.saveMifiBound(MainActivity.this, false);
                bound = true;
                Toast.makeText(MainActivity.this,
                        R.string.mifi_bind_fail, Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppPreferences.saveWifiBound(this, false);
            onBindFailed();
        }
    }

    /**
     * With a stored id, the app persists "unbound", lets the user keep using the tabs and runs the
     * update check. Without one, it loads the purchase link so the dialog's purchase button has a
     * URL, then shows a failure dialog whose retry reruns requestBind.
     */
    private void onBindFailed() {
        if (!TextUtils.isEmpty(mifiId)) {
            AppPreferences.saveMifiBound(MainActivity.this, false);
            bound = true;
            //自动检查更新
            UmengUpdater.checkUpdateIfNeeded(MainActivity.this);
        } else {
            fetchBuyLink();
            dialogHelper.showBindFail(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bindDialog.isShowing()) {
                        bindDialog.dismiss();
                    }
                    if (progressDialog != null) {
                        progressDialog.setMessage(getResources().getString(
                                R.string.load_car_meow));
                    }
                    progressDialog.show();
                    requestBind();
                }
            });
            bindDialog.show();
        }
    }

    /**
     * 检查车猫
     *
     * @param mifi
     */
    public void checkCarMeow(final Mifi mifi) {
        AsyncRequest.Builder builder = new AsyncRequest.Builder();
        Map<String, String> params = new HashMap<>();
        params.put("mifi_id", mifi.getMifi_id().replace("\n", ""));
        Set<String> paramNoEncodeSet = new HashSet<>();
        paramNoEncodeSet.add("mifi_id");
        // mifi_id is listed in the set passed to addParameterNoEncodeFilterSet alongside the query
        // parameters.
        builder.addParameterNoEncodeFilterSet(paramNoEncodeSet);
        builder.addQueryParameters(params);

        Map<String, String> map = new TreeMap<>();
        map.put("itonCarFiToken", AppPreferences.getToken(this));
        builder.setRequestHeaders(map);

        builder.setResponseType(new TypeReference<Response<BindMeowInfo>>() {
        }.getType());
        builder.setResponseListener(new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Response<BindMeowInfo>) response);
            }

            @Override
            public void onErrorResponse(HttpException error) {
                dismissProgress();
                if (!TextUtils.isEmpty(mifiId)) {
                    AppPreferences.saveMifiBound(MainActivity.this, false);
                    bound = true;
                    //自动检查更新
                    UmengUpdater.checkUpdateIfNeeded(MainActivity.this);
                } else {
                    dialogHelper.showBindFail(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppPreferences.logout(MainActivity.this);
                            if (bindDialog.isShowing()) {
                                bindDialog.dismiss();
                            }
                            if (progressDialog != null) {
                                progressDialog.setMessage(getResources().getString(
                                        R.string.check_car_meow));
                            }
                            progressDialog.show();
                            checkCarMeow(mifi);
                        }
                    });

                    bindDialog.show();
                }
            }

            public void handleResponse(Response<BindMeowInfo> response) {
                Log.i("result", "result:" + response.toString());
                dismissProgress();
                if (response.getCode() == 1) {
                    if (TextUtils.isEmpty(response.getResult().getPhone())) {
                        // 没有绑定手机
                        dialogHelper.showNoBind(mifi, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // bindDevice runs before the dialog is dismissed. Its own
                                // callbacks may later reconfigure and show the same bindDialog.
                                bindDevice(mifi);
                                if (bindDialog.isShowing()) {
                                    bindDialog.dismiss();
                                }
                            }
                        });
                        // Skips showing the dialog when the activity is finishing, because a
                        // dialog window cannot be attached to a finishing activity.
                        if (!isFinishing()) {
                            bindDialog.show();
                        }
                    } else {
                        dialogHelper.showBinded(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppPreferences.logout(MainActivity.this);
                                if (bindDialog.isShowing()) {
                                    bindDialog.dismiss();
                                }
                                finish();
                            }
                        });
                        bindDialog.show();
                    }

                } else {
                    if (!TextUtils.isEmpty(mifiId)) {
                        AppPreferences.saveMifiBound(MainActivity.this, false);
                    } else {
                        dialogHelper.showBindFail(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppPreferences.logout(MainActivity.this);
                                if (bindDialog.isShowing()) {
                                    bindDialog.dismiss();
                                }
                                if (progressDialog != null) {
                                    progressDialog.setMessage(getResources().getString(
                                            R.string.check_car_meow));
                                }
                                progressDialog.show();
                                checkCarMeow(mifi);
                            }
                        });
                        bindDialog.show();
                    }
                }
            }
        });
        builder.setModule("/user/checkCarFi");
        AsyncRequest request = builder.build();
        request.get();
    }

    /**
     * Asks /deviceinfo/buylink for a purchase URL in the current language. On a network error or a
     * non-1 code it stores a fixed fallback URL instead, so after any answer buyLinkInfo is
     * non-null.
     */
    public void fetchBuyLink() {
        AsyncRequest.Builder builder = new AsyncRequest.Builder();
        Map<String, String> params = new TreeMap<>();
        params.put("language", language);
        builder.addQueryParameters(params);
        builder.setResponseType(new TypeReference<Response<BuylinkInfo>>() {
        }.getType());
        builder.setResponseListener(new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Response<BuylinkInfo>) response);
            }

            @Override
            public void onErrorResponse(HttpException e) {
                buyLinkInfo = new BuylinkInfo();
                buyLinkInfo.setUrl("http://item.jd.com/1590405131.html");
            }

            public void handleResponse(final Response<BuylinkInfo> info) {
                Log.d("result", info.toString());
                if (info.getCode() == 1) {
                    buyLinkInfo = info.getResult();
                } else {
                    buyLinkInfo = new BuylinkInfo();
                    buyLinkInfo.setUrl("http://item.jd.com/1590405131.html");
                }
            }
        });
        builder.setModule("/deviceinfo/buylink");
        AsyncRequest request = builder.build();
        request.get();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 绑定设备
     */
    public void bindDevice(final Mifi mifi) {
        AsyncRequest.Builder builder = new AsyncRequest.Builder();
        UserBindRequest bindRequest = new UserBindRequest();
        bindRequest.setPhone(AppPreferences.getAccountPrefs(this).getString("user_phone", ""));
        bindRequest.setMifi_id(mifi.getMifi_id().replace("\n", ""));
        bindRequest.setIccid(mifi.getIccid());
        bindRequest.setImsi(mifi.getImsi());
        builder.setRequestBody(bindRequest);
        Map<String, String> map = new HashMap<>();
        map.put("itonCarFiToken", AppPreferences.getToken(this));
        builder.setRequestHeaders(map);
        builder.setResponseType(new TypeReference<Response<ResponseBaseResult>>() {
        }.getType());
        builder.setResponseListener(new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Response<ResponseBaseResult>) response);
            }

            @Override
            public void onErrorResponse(HttpException error) {
                dismissProgress();
                if (!TextUtils.isEmpty(mifiId)) {
                    AppPreferences.saveMifiBound(MainActivity.this, false);
                } else {
                    dialogHelper.showBindFailRetry(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppPreferences.logout(MainActivity.this);
                            if (bindDialog.isShowing()) {
                                bindDialog.dismiss();
                            }
                            if (progressDialog != null) {
                                progressDialog.setMessage(getResources().getString(
                                        R.string.bind_car_meow));
                            }
                            progressDialog.show();
                            bindDevice(mifi);
                        }
                    });
                    bindDialog.show();
                }
            }

            public void handleResponse(Response<ResponseBaseResult> response) {
                Log.i("result", "result:" + response.toString());
                dismissProgress();
                if (response.getCode() == 1) {
                    AppPreferences.saveMifi(MainActivity.this, mifi);
                    AppPreferences.saveMifiBound(MainActivity.this, true);
                    bound = true;

                    Toast.makeText(
                            MainActivity.this,
                            getResources().getString(
                                    R.string.bind_success),
                            Toast.LENGTH_LONG).show();
                    new AsyncWorkTask(MainActivity.this, new BehaviorRecord(UserBehavior.bindCarNew, System.currentTimeMillis()))
                            .execute();
                } else {
                    dialogHelper.showBinded(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppPreferences.logout(MainActivity.this);
                            if (bindDialog.isShowing()) {
                                bindDialog.dismiss();
                            }
                            finish();
                        }
                    });
                    bindDialog.show();
                }
            }
        });
        builder.setModule("/user/bindDevice");
        AsyncRequest request = builder.build();
        request.post();
    }

    /**
     * Indexes outside 0..3 are ignored. Only the array entry changes; the typed fields and the
     * page the pager already shows stay as they are.
     */
    public void setFragment(int index, TitleBarFragment fragment) {
        if (index <= 3 && index >= 0) {
            fragments[index] = fragment;
        }
    }

    public void selectFlowTab() {
        // setCurrentItem fires onPageSelected only if the page actually changes, so the tab
        // highlight is also set directly.
        viewPager.setCurrentItem(0, false);
        updateTabSelection(true, false, false, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit:
                if (bindDialog != null && bindDialog.isShowing()) {
                    bindDialog.dismiss();
                }
                startActivity(new Intent(this, PrefaceActivity.class));
                finish();
                break;
            case R.id.unlink_btn:
                if (bindDialog != null && bindDialog.isShowing()) {
                    bindDialog.dismiss();
                }
                showConfirmDialog(R.string.sure_to_reset,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                unbindDevice();
                            }
                        });
                break;
            // Keeps using the app with the device marked unbound, without unbinding on the server.
            case R.id.unchange_btn:
                AppPreferences.saveMifiBound(MainActivity.this, false);
                bound = true;

                if (bindDialog != null && bindDialog.isShowing()) {
                    bindDialog.dismiss();
                }
                break;
            case R.id.purchase:
                if (buyLinkInfo != null) {
                    openUrl(buyLinkInfo.getUrl());
                }
                break;
            case R.id.flow_center:
                viewPager.setCurrentItem(0, false);
                updateTabSelection(true, false, false, false);
                break;
            case R.id.music_center:
                viewPager.setCurrentItem(1, false);
                updateTabSelection(false, true, false, false);
                break;
            case R.id.map_center:
                viewPager.setCurrentItem(2, false);
                updateTabSelection(false, false, true, false);
                break;
            case R.id.more_center:
                viewPager.setCurrentItem(3, false);
                updateTabSelection(false, false, false, true);
                break;
        }
    }

    /**
     * 解绑确认弹框
     */
    private void showConfirmDialog(int resid, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.are_you_sure);
        builder.setMessage(getString(resid));
        builder.setPositiveButton(R.string.confirm, listener);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppPreferences.saveMifiBound(MainActivity.this, false);
                        bound = true;
                        dialogInterface.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * 解绑设备
     */
    private void unbindDevice() {
        // Ignored while a request is pending; unbinding is reset only in the request's callbacks.
        if (!unbinding) {
            unbinding = true;
            sendUnbindRequest();
        }
    }

    /**
     * 发送解绑请求
     */
    private void sendUnbindRequest() {
        AsyncRequest.Builder builder = new AsyncRequest.Builder();
        builder.setModule("/user/unbindDevice");
        Map<String, String> map = new HashMap<>();
        SharedPreferences preferences = getSharedPreferences("user_account", MODE_PRIVATE);
        String itonToken = preferences.getString("user_itonCarFiToken", "");
        String phoneId = preferences.getString("user_phone", "");
        String mifiId = getSharedPreferences("iton_mifi", Context.MODE_PRIVATE)
                .getString("mifi_id", "");
        map.put("itonCarFiToken", itonToken);
        builder.addRequestHeaders(map);
        UnbindRequestItem item = new UnbindRequestItem();
        item.setPhone(phoneId);
        item.setMifi_id(mifiId);
        builder.setRequestBody(item);
        builder.setResponseType(new TypeReference<Response<ResponseBaseResult>>() {
        }.getType());
        builder.setResponseListener(new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Response<ResponseBaseResult>) response);
            }

            @Override
            public void onErrorResponse(HttpException error) {
                unbinding = false;
                Toast.makeText(MainActivity.this, R.string.unbind_failed, Toast.LENGTH_SHORT).show();
            }

            public void handleResponse(Response<ResponseBaseResult> response) {
                unbinding = false;
                if (response != null) {
                    if (response.getCode() == 1) {
                        // On success the app records an unbindCarNew behavior event, shows a
                        // toast, then logs out and returns to PrefaceActivity after a delay.
                        new AsyncWorkTask(MainActivity.this, new BehaviorRecord(UserBehavior.unbindCarNew, System.currentTimeMillis()))
                                .execute();
                        Toast.makeText(MainActivity.this, R.string.unbind_success, Toast.LENGTH_SHORT).show();
                        goToPreface();
                    } else {
                        Toast.makeText(MainActivity.this, R.string.unbind_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        AsyncRequest request = builder.build();
        request.post();
    }

    /**
     * Logout, starting PrefaceActivity and finishing all happen inside the delayed Runnable, so
     * stored login data remains for the whole 1500 ms. The Handler is bound to the calling
     * thread's looper, which is the main thread for every caller here.
     */
    private void goToPreface() {
        //延时1.5秒跳转
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppPreferences.logout(MainActivity.this);
                Intent intent = new Intent(MainActivity.this, PrefaceActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1500);
    }

    /**
     * Empty URLs are ignored. If no app can handle ACTION_VIEW, startActivity throws and a toast
     * is shown instead.
     */
    private void openUrl(String urlStr) {
        if (TextUtils.isEmpty(urlStr)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlStr));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.not_open_browser,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in onCreate.
        unregisterActionReceiver();
    }

    private void unregisterActionReceiver() {
        unregisterReceiver(actionReceiver);
    }

    /**
     * The current page's fragment gets the first chance if it implements BackPressHandler.
     * Otherwise the first press only shows a hint, and a second press within 2 s performs the
     * normal back, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        int position = viewPager.getCurrentItem();
        if (fragments != null && fragments.length > position) {
            TitleBarFragment titleBarFragment = fragments[position];
            if (titleBarFragment instanceof BackPressHandler) {
                BackPressHandler backHandler = (BackPressHandler) titleBarFragment;
                boolean handled = backHandler.onBackPressed();
                if (handled) {
                    //操作已由子类处理
                    return;
                }
            }
        }

        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            showExitHint();
        }
    }

    /**
     * The current page's fragment handles the title button first; the base-class behavior runs
     * only when it returns false.
     */
    @Override
    public void onRightButtonClick2() {
        int position = viewPager.getCurrentItem();
        boolean handled = fragments[position].onRightButtonClick();

        if (!handled) {
            super.onRightButtonClick2();
        }
    }

    @Override
    public void onLeftButtonClick2() {
        int position = viewPager.getCurrentItem();
        boolean handled = fragments[position].onLeftButtonClick();

        if (!handled) {
            super.onLeftButtonClick2();
        }
    }

    /**
     * Example: a press at t=0 s shows the hint and sets the flag. A press at 1.5 s exits. With no
     * second press, the flag clears at 2 s and a press at 2.5 s shows the hint again.
     */
    private void showExitHint() {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
        backPressedOnce = true;
        Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.plealse_press_again), Toast.LENGTH_SHORT).show();
    }

    public int getCurrentTabIndex() {
        return viewPager.getCurrentItem();
    }

    /**
     * Exactly one argument is expected to be true, so only one tab shows as selected.
     */
    private void updateTabSelection(boolean flow, boolean music, boolean map, boolean more) {
        flowTab.setSelected(flow);
        musicTab.setSelected(music);
        mapTab.setSelected(map);
        moreTab.setSelected(more);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only values below 4 are applied; the page listener then updates the title, tabs and buttons.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.hasExtra("tabIndex")) {
            int tabIndex = intent.getIntExtra("tabIndex", 0);
            if (tabIndex < 4) {
                viewPager.setCurrentItem(tabIndex);
            }
        }
        super.onNewIntent(intent);
    }

    /**
     * The tabIndex extra is read only in onNewIntent, so it takes effect only when an existing
     * instance receives this intent; onCreate ignores it.
     */
    public static void launchWithTab(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tabIndex", tab);
        context.startActivity(intent);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * On API 11 and later the task is cleared so MainActivity becomes its root. Below that,
     * context must be an Activity, because it is cast and finished before the launch.
     */
    public static void launchClearTask(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            ((Activity) context).finish();
        }
        context.startActivity(intent);
    }

    /**
     * 底部菜单的适配器
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            fragments[position] = (TitleBarFragment) obj;
            switch (position) {
                case 0:
                    flowFragment = (FlowInfoFragment) obj;
                    break;
                case 1:
                    mediaFragment = (MediaFragment) obj;
                    break;
                case 2:
                    guijiFragment = (GuijiFragment) obj;
                    break;
                case 3:
                    setFragment = (MoreFragment) obj;
                    break;
                default:
                    break;
            }
            return obj;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        /**
         * Besides returning the title, this changes the shared title bar. Page 1 gets a drop-down
         * icon whose click opens the FM setting screen only if the device is bound and
         * communicating, and shows a toast otherwise. Every other page clears the icon and the
         * listener.
         */
        @Override
        public CharSequence getPageTitle(final int position) {
            if (position == 1) {
                setTitleRightDrawable(R.drawable.music_down_n);
                setTitleBarClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppPreferences.isMifiBound(MainActivity.this) && AppPreferences.isMifiCommunSuccess(MainActivity.this)) {
                            SettingFMActivity.launchForResult(fragments[position], MediaFragment.REQUEST_CODE_SETFM);
                            overridePendingTransition(R.anim.fade_in,
                                    R.anim.slide_down_out);
                        } else {
                            ToastUtils.showToast(MainActivity.this, R.string.mifi_unbind);
                        }
                    }
                });
            } else {
                setTitleRightDrawable(0);
                setTitleBarClickListener(null);
            }
            // Each fragment supplies its own title text.
            return fragments[position].getPageTitle(MainActivity.this);
        }
    }
}
