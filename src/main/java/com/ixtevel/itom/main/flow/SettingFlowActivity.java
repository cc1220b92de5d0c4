/*
 * Screen for viewing and editing a data plan. On create it GETs the saved configuration from
 * /flowInfo/config, sending device ids from the "iton_mifi" preferences and the token from
 * "user_account". applyConfig fills the type, start date, amount and warning rows, and wires them
 * to popups only when info_source is 0. The picker callbacks update the shared fields type,
 * typePosition, startDate and trafficWarning together with the labels. submitFlow rebuilds the
 * request from those fields and from the label text, then POSTs it to the same module and closes
 * the screen on code 1. Each popup dims the window with lightOff when shown and restores it with
 * lightOn on dismiss.
 */
package com.ixtevel.itom.main.flow;

import app.http.HttpException;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.activity.AsyncWorkTask;
import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.util.BitmapBlurUtil;
import com.ixtevel.util.Constants;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.entity.FlowConfig;
import com.ixtevel.itom.entity.FlowConfigRequest;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.prefs.FlowFormatter;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.ErrorCode;
import com.ixtevel.itom.volleyrequest.UserBehavior;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 流量设置
 * 
 */
public class SettingFlowActivity extends TitleFragmentActivity implements
		View.OnClickListener {

	private RelativeLayout rlTypePackages;
	private TextView tvTypePackages;
	private RelativeLayout rlStartDate;
	private TextView tvStartDate;
	private RelativeLayout rlPackageFlow;
	private TextView tvPackageFlow;
	private RelativeLayout rlTrafficWarning;
	private TextView tvTrafficWarning;
	private Button btnSubmit;
	private ProgressDialog progressDialog;
	private SharedPreferences settings;
	/**
	 * Starts as an empty config, so the load-failure paths still have something to pass to
	 * applyConfig; it is replaced only by a successful load.
	 */
	private FlowConfig flowConfig = new FlowConfig();
	/**
	 * Always kept as yyyy-MM-dd for the request; the label may show MM/dd/yyyy instead.
	 */
	private String startDate;
	private SimpleDateFormat sdf;
	private SimpleDateFormat sdfEn;
	/**
	 * Server key taken from values; an empty value makes submitFlow fall back to flowConfig's
	 * type.
	 */
	private String type = "";
	private String language;
	/**
	 * Index shared by values and typeLabels, used to preselect the type wheel.
	 */
	private int typePosition = 0;
	/**
	 * Index into warning_values; 8 is the "90 %" default.
	 */
	private int trafficWarning = 0;
	/**
	 * Set by either load-failure path; after that, checkConditionAndTip shows a warning but does
	 * not block editing or submitting.
	 */
	private boolean configLoadFailed = false;

	/**
	 * Server keys, also shown as labels in English; typeLabels below must keep the same order,
	 * because a wheel position is mapped back through this array.
	 */
	private static final String[] values = { "month", "quarter", "halfYear",
			"year" };
	private static final String[] typeLabels = { "月 份", "季 度", "半 年", "一 年" };
	/**
	 * Thresholds from 50 to 100 in steps of 5; submitFlow turns the label back into an integer by
	 * cutting at "%" and trimming.
	 */
	private static final String[] warning_values = { "50 %", "55 %", "60 %",
			"65 %", "70 %", "75 %", "80 %", "85 %", "90 %", "95 %", "100 %" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_flow_layout);
		initView();
	}

	private void initView() {
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdfEn = new SimpleDateFormat("MM/dd/yyyy");
		setTitle(R.string.set_flow_title);
		getLeftbutton().setImageResource(R.drawable.nav_back);
		rlTypePackages = (RelativeLayout) findViewById(R.id.rl_type_packages);
		tvTypePackages = (TextView) findViewById(R.id.type_packages);
		rlStartDate = (RelativeLayout) findViewById(R.id.rl_start_date);
		tvStartDate = (TextView) findViewById(R.id.start_date);
		rlPackageFlow = (RelativeLayout) findViewById(R.id.rl_package_flow);
		tvPackageFlow = (TextView) findViewById(R.id.package_flow);
		rlTrafficWarning = (RelativeLayout) findViewById(R.id.rl_traffic_warning);
		tvTrafficWarning = (TextView) findViewById(R.id.traffic_warning);
		btnSubmit = (Button) findViewById(R.id.submit);
		language = AppPreferences.getLanguage(this);
		// An empty stored language falls back to Constants.language.
		if (language.equals(""))
			language = Constants.language;
		settings = getSharedPreferences("iton_mifi", MODE_PRIVATE);
		getFlowPackage();
	}

	/**
	 * 获取流量套餐
	 */
	private void getFlowPackage() {
		// The dialog is created once and reused by load and submit; its message is set only when
		// it is created.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.load_flow));
		}
		progressDialog.show();
		AsyncRequest.Builder requestBuilder = new AsyncRequest.Builder();
		// A TreeMap sends the query parameters sorted by key.
		Map<String, String> querys = new TreeMap<String, String>();
		querys.put("mifi_id", settings.getString("mifi_id", ""));
		querys.put("imsi", settings.getString("mifi_imsi", ""));
		querys.put("iccid", settings.getString("mifi_iccid", ""));
		requestBuilder.addQueryParameters(querys);
		SharedPreferences user_account = getSharedPreferences("user_account",
				MODE_PRIVATE);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("itonCarFiToken",
				user_account.getString("user_itonCarFiToken", ""));
		requestBuilder.setRequestHeaders(headers);
		requestBuilder
				.setResponseType(new TypeReference<Response<FlowConfig>>() {
				}.getType());
		requestBuilder.setResponseListener(new ResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(Object object) {
				handleResponse((Response<FlowConfig>) object);
			}

			@Override
			public void onErrorResponse(HttpException e) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(SettingFlowActivity.this,
						R.string.get_flow_fail, Toast.LENGTH_SHORT).show();
				configLoadFailed = true;
				// Applying the empty default config still fills every row with its defaults after
				// a network error.
				applyConfig(flowConfig);
			}

			public void handleResponse(Response<FlowConfig> response) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				// Code 1 means success; any other code leaves flowConfig as the empty default but
				// still applies it.
				if (response.getCode() == 1) {
					flowConfig = response.getResult();
					applyConfig(flowConfig);
				} else {
					configLoadFailed = true;
					// The message comes from the result's description, with the generic
					// request_failed text also passed in.
					String msg = ErrorCode.getErrorMessage(
							SettingFlowActivity.this, response.getResult().getDescription(),
							getResources().getString(R.string.request_failed));
					Toast.makeText(SettingFlowActivity.this, msg, Toast.LENGTH_SHORT)
							.show();
					applyConfig(flowConfig);
				}
			}
		});
		requestBuilder.setModule("/flowInfo/config");
		AsyncRequest request = requestBuilder.build();
		request.get();
	}

	/**
	 * 设置流量套餐
	 */
	private void submitFlow() {
		// Only shows a warning when loading failed; submission continues.
		checkConditionAndTip();
		if (TextUtils.isEmpty(tvPackageFlow.getText().toString())) {
			Toast.makeText(SettingFlowActivity.this,
					R.string.flow_package_no_empty, Toast.LENGTH_SHORT).show();
		} else {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(
						R.string.set_flow));
			}
			progressDialog.show();
			AsyncRequest.Builder requestBuilder = new AsyncRequest.Builder();
			FlowConfigRequest flowConfigRequest = new FlowConfigRequest();
			flowConfigRequest.setIccid(settings.getString("mifi_iccid", ""));
			flowConfigRequest.setMifi_id(settings.getString("mifi_id", ""));
			flowConfigRequest.setImsi(settings.getString("mifi_imsi", ""));
			double flow = 0;
			// Label text is converted back to a number: "500M" gives 500, and "2G" gives 2 × 1024
			// = 2048, so the total is sent in the unit of the M labels. A label with neither
			// letter sends 0.
			if (tvPackageFlow.getText().toString().contains("M")) {
				flow = Double.valueOf(tvPackageFlow.getText().toString()
						.split("M")[0]);
			} else if (tvPackageFlow.getText().toString().contains("G")) {
				flow = Double.valueOf(tvPackageFlow.getText().toString()
						.split("G")[0]);
				flow = flow * 1024;
			}
			flowConfigRequest.setTotoal_flow(flow);
			// For example, "85 %" splits to "85 ", which is trimmed to 85.
			flowConfigRequest.setMonitor_threshold(Integer
					.valueOf(tvTrafficWarning.getText().toString()
							.split("%")[0].trim()));
			flowConfigRequest.setStart_date(startDate);
			if (!TextUtils.isEmpty(type))
				flowConfigRequest.setType(type);
			else
				flowConfigRequest.setType(flowConfig.getType());
			requestBuilder.setRequestBody(flowConfigRequest);
			SharedPreferences user_account = getSharedPreferences(
					"user_account", MODE_PRIVATE);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("itonCarFiToken",
					user_account.getString("user_itonCarFiToken", ""));
			requestBuilder.setRequestHeaders(headers);
			requestBuilder
					.setResponseType(new TypeReference<Response<FlowConfig>>() {
					}.getType());
			requestBuilder.setResponseListener(new ResponseListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onResponse(Object object) {
					handleResponse((Response<FlowConfig>) object);
				}

				@Override
				public void onErrorResponse(HttpException e) {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					Toast.makeText(SettingFlowActivity.this,
							R.string.set_flow_fail, Toast.LENGTH_SHORT).show();
				}

				public void handleResponse(Response<FlowConfig> response) {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					if (response.getCode() == 1) {
						// On success, a setFlow behaviour record stamped with the current time is
						// queued before the screen closes.
						new AsyncWorkTask(
								SettingFlowActivity.this,
								new BehaviorRecord(UserBehavior.setFlow, System
										.currentTimeMillis())).execute();
						Toast.makeText(SettingFlowActivity.this,
								R.string.set_flow_sucess, Toast.LENGTH_SHORT)
								.show();
						SettingFlowActivity.this.finish();
					} else {
						String msg = ErrorCode.getErrorMessage(
								SettingFlowActivity.this, response.getResult().getDescription(),
								getResources().getString(
										R.string.request_failed));
						Toast.makeText(SettingFlowActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			requestBuilder.setModule("/flowInfo/config");
			AsyncRequest request = requestBuilder.build();
			request.post();
		}
	}

	@Override
	public void onLeftButtonClick() {
		super.onBackPressed();
	}

	/**
	 * Copies a config into the four rows and the shared fields, choosing defaults for missing
	 * values, and decides whether the screen can be edited.
	 */
	private void applyConfig(FlowConfig config) {
		if (configLoadFailed) {
		}
		if (!TextUtils.isEmpty(language)) {
			// An unknown type leaves typePosition unchanged, so in "ch" the label shows that
			// earlier position while type keeps the server's raw value.
			int typeIndex = Arrays.asList(values).indexOf(config.getType());
			if (typeIndex > -1)
				typePosition = typeIndex;
			// English shows the raw server key. "ch" shows the Chinese label. For any other
			// non-empty language, the type label and field are not set.
			if (language.equals("en")) {
				if (TextUtils.isEmpty(config.getType())) {
					tvTypePackages.setText(values[0]);
					type = values[0];
				} else {
					tvTypePackages.setText(config.getType());
					type = config.getType();
				}
			} else if (language.equals("ch")) {
				if (TextUtils.isEmpty(config.getType())) {
					tvTypePackages.setText(typeLabels[0]);
					type = values[0];
				} else {
					tvTypePackages.setText(typeLabels[typePosition]);
					type = config.getType();
				}
			}
		} else {
			if (TextUtils.isEmpty(config.getType())) {
				tvTypePackages.setText(typeLabels[0]);
				type = values[0];
			} else {
				int typeIndex = Arrays.asList(values).indexOf(config.getType());
				if (typeIndex > -1) {
					tvTypePackages.setText(typeLabels[typeIndex]);
					type = config.getType();
					typePosition = typeIndex;
				}
			}
		}
		// With no start date, today is used: it is stored as yyyy-MM-dd and shown as MM/dd/yyyy in
		// English.
		if (TextUtils.isEmpty(config.getStart_date())) {
			Date curDate = Calendar.getInstance().getTime();
			startDate = sdf.format(curDate);
			if (language.equals("en")) {
				tvStartDate.setText(sdfEn.format(curDate));
			} else {
				tvStartDate.setText(startDate);
			}
		} else {
			startDate = config.getStart_date();
			resetStartDate();
		}
		// Zero shows "0M". FlowFormatter decides when the value is shown in G; otherwise the raw
		// value gets an "M" suffix.
		if (config.getTotoal_flow() == 0) {
			tvPackageFlow.setText("0M");
		} else if (FlowFormatter.isGigabyteScale(config.getTotoal_flow())) {
			double gigabytes = FlowFormatter.toGigabytes(config.getTotoal_flow());
			tvPackageFlow.setText(FlowFormatter.format(gigabytes) + "G");
		} else {
			tvPackageFlow.setText(config.getTotoal_flow() + "M");
		}
		// A threshold of 0, or one not in warning_values (for example 72), falls back to index 8,
		// "90 %".
		if (config.getMonitor_threshold() == 0) {
			trafficWarning = 8;
			tvTrafficWarning.setText("90 %");
		} else {
			int warningIndex = Arrays.asList(warning_values).indexOf(
					config.getMonitor_threshold() + " %");
			if (warningIndex > -1) {
				trafficWarning = warningIndex;
				tvTrafficWarning.setText(config.getMonitor_threshold() + " %");
			} else {
				trafficWarning = 8;
				tvTrafficWarning.setText("90 %");
			}
		}
		// Only info_source 0 wires the rows and the submit button. Any other source hides submit
		// and leaves the rows without listeners, so the screen is read-only.
		if (config.getInfo_source() == 0) {
			rlTypePackages.setOnClickListener(this);
			rlStartDate.setOnClickListener(this);
			rlPackageFlow.setOnClickListener(this);
			rlTrafficWarning.setOnClickListener(this);
			btnSubmit.setOnClickListener(this);
		} else {
			btnSubmit.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs startDate as dash-separated year, month and day; in English it reorders these to
	 * MM/dd/yyyy, and a string with fewer than three parts would throw.
	 */
	private void resetStartDate() {
		if (language.equals("en")) {
			String[] split = startDate.split("-");
			StringBuffer sb = new StringBuffer();
			sb.append(split[1]).append("/").append(split[2]).append("/")
					.append(split[0]);
			tvStartDate.setText(sb.toString());
		} else {
			tvStartDate.setText(startDate);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			submitFlow();
			break;
		case R.id.rl_type_packages:
			showTypePicker();
			break;
		case R.id.rl_start_date:
			showDatePicker();
			break;
		case R.id.rl_package_flow:
			showFlowPicker();
			break;
		case R.id.rl_traffic_warning:
			showThresholdPicker();
			break;
		}
	}

	/**
	 * Shows the amount popup centred, seeded with the current label; a confirmed item replaces the
	 * label text, which submitFlow later parses.
	 */
	public void showFlowPicker() {
		checkConditionAndTip();
		FlowPackagePopup flowPopup = new FlowPackagePopup(this, tvPackageFlow
				.getText().toString());
		flowPopup.setOnConfirmListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String item) {
				tvPackageFlow.setText(item);
			}
		});
		flowPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				lightOn();
			}
		});
		flowPopup.showAtCenter();
		lightOff();
	}

	private void checkConditionAndTip() {
		if (configLoadFailed) {
			BitmapBlurUtil.showMessage(this, R.string.get_flow_fail);
		}
	}

	public void showDatePicker() {
		// The popup is seeded with the displayed label text, which it parses as yyyy-MM-dd.
		FlowDatePopup datePopup = new FlowDatePopup(this,
				tvStartDate.getText().toString());
		datePopup.setListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String item) {
				// The picked string becomes startDate directly, so it must be in the dash form
				// that resetStartDate and the request expect.
				startDate = item;
				resetStartDate();
			}
		});
		datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				lightOn();
			}
		});
		datePopup.show();
		lightOff();
	}

	private void showTypePicker() {
		int currentPosition = typePosition;
		List<String> values;
		// English lists the server keys, other languages the Chinese labels; in both cases the
		// selected position is mapped back through values.
		if (language.equals("en")) {
			values = Arrays.asList(SettingFlowActivity.values);
		} else {
			values = Arrays.asList(typeLabels);
		}
		FlowWheelPopup wheelPopup = new FlowWheelPopup(this, values,
				currentPosition);
		wheelPopup.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String item) {
				typePosition = position;
				type = SettingFlowActivity.values[position];
				tvTypePackages.setText(item);
			}
		});
		wheelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				lightOn();
			}
		});
		wheelPopup.showAtBottom();
		lightOff();
	}

	private void showThresholdPicker() {
		// Opens the wheel on the stored index; the callback saves the new index so the next
		// opening starts there.
		int currentPosition = trafficWarning;
		FlowWheelPopup wheelPopup = new FlowWheelPopup(this,
				Arrays.asList(warning_values), currentPosition);
		wheelPopup.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String item) {
				trafficWarning = position;
				tvTrafficWarning.setText(item);
			}
		});
		wheelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				lightOn();
			}
		});
		wheelPopup.showAtBottom();
		lightOff();
	}

	/**
	 * Launches this screen from any context.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, SettingFlowActivity.class);
		context.startActivity(intent);
	}

}
