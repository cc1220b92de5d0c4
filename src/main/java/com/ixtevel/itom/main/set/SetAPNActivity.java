/*
 * Edits the router's APN settings and sends them to the device web app. A radio group switches
 * between default mode, which sends only "type=0", and custom mode, which sends the APN name,
 * user, password, dial number and auth type. Either way the payload is Base64-encoded and sent as
 * the APNCFG query parameter of a GET to setAPN.asp. The custom values are saved in the
 * "iton_mifi" preferences, which also prefill the form at startup. apnMode, shared by the radio
 * listener, updateSubmitState and onClick, decides both which fields matter and whether submit is
 * enabled. A fast rightward swipe on the layout closes the screen.
 */
package com.ixtevel.itom.main.set;

import app.http.HttpException;
import com.ixtevel.util.Constants;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.util.StringHelper;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.volleyrequest.AsyncRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * @Description Apn设置
 */
public class SetAPNActivity extends TitleFragmentActivity implements
		OnClickListener, OnTouchListener {
	private EditText apnEdit, userNameEdit, passwordEdit, telEdit;
	private Spinner authSpinner;
	private Button submitButton;
	// 连接方式 0 默认 1 自定义
	private int apnMode = 0;
	private RadioGroup modeGroup;
	private LinearLayout customLayout;
	/**
	 * The order matters: spinner positions index into this array in onClick, and indexOfAuthType
	 * maps a saved name back to a position.
	 */
	private String[] authTypes = new String[] { "NO_AUTH", "PAP", "CHAP",
			"PAP_CHAP" };
	private String apnUrl;
	private LinearLayout apnLayout;
	private float downX;
	private float moveX;
	private static final int MIN_SWIPE_DISTANCE = 150;
	private static final int MIN_SWIPE_VELOCITY = 200;
	private VelocityTracker velocityTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apn_layout);
		initViews();
	}

	private void initViews() {
		setTitle(R.string.apn_settings);
		getLeftbutton().setImageResource(R.drawable.nav_back);

		apnEdit = (EditText) findViewById(R.id.apn);
		userNameEdit = (EditText) findViewById(R.id.user_name);
		passwordEdit = (EditText) findViewById(R.id.password);
		telEdit = (EditText) findViewById(R.id.tel_num);
		// All four watchers recompute the button state, but only the APN field's text affects the
		// result, and only in custom mode.
		apnEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSubmitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		userNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSubmitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSubmitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		telEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSubmitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		authSpinner = (Spinner) findViewById(R.id.type);
		ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(this,
				R.layout.channel_spinner, authTypes);
		channelAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		authSpinner.setAdapter(channelAdapter);

		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);

		modeGroup = (RadioGroup) findViewById(R.id.mode_group);
		customLayout = (LinearLayout) findViewById(R.id.custom_layout);
		modeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching modes shows or hides the custom fields and recomputes the
						// button, so returning to default re-enables submit even with an empty
						// APN.
						if (checkedId == R.id.mode_default) {
							apnMode = 0;
							customLayout.setVisibility(View.GONE);
							// 自定义切换到默认，总是可点击
							updateSubmitState();
						} else if (checkedId == R.id.mode_custom) {
							apnMode = 1;
							customLayout.setVisibility(View.VISIBLE);
							updateSubmitState();
						}
					}
				});
		// 获取已有数据
		apnLayout = (LinearLayout) findViewById(R.id.apn_layout);
		apnLayout.setOnTouchListener(this);
		// These are the same file and keys onClick writes in custom mode. The defaults are empty
		// strings, "*99#" for the number and NO_AUTH for the type.
		SharedPreferences prefs = getSharedPreferences("iton_mifi", Context.MODE_PRIVATE);
		String apnName = prefs.getString("apn_name", "");
		String apnUserName = prefs.getString("apn_user_name", "");
		String telNumber = prefs.getString("apn_number", "*99#");
		String apnPwd = prefs.getString("apn_pwd", "");
		String apnType = prefs.getString("apn_type", authTypes[0]);
		apnEdit.setText(apnName);
		userNameEdit.setText(apnUserName);
		passwordEdit.setText(apnPwd);
		telEdit.setText(telNumber);
		// A saved type that is not in authTypes selects position 0.
		authSpinner.setSelection(indexOfAuthType(apnType));

		// apnMode is still 0 here, so the button starts enabled whatever the fields hold.
		updateSubmitState();
	}

	/**
	 * Linear search by equals. A missing or null name returns 0, the NO_AUTH position.
	 */
	private int indexOfAuthType(String authType) {
		for (int i = 0; i < authTypes.length; i++) {
			if ((authTypes[i]).equals(authType)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * In default mode submit is always enabled. In custom mode it is enabled only while the APN
	 * field has at least one character.
	 */
	private void updateSubmitState() {
		if (apnMode == 0) {
			submitButton.setEnabled(true);
		} else {
			if (apnEdit.getText() == null
					|| apnEdit.getText().toString() == null
					|| apnEdit.getText().toString().length() <= 0) {
				submitButton.setEnabled(false);
			} else {
				submitButton.setEnabled(true);
			}
		}
	}

	@Override
	public void onLeftButtonClick() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			String data = null;
			if (apnMode == 0) {
				data = "type=0";
				// NO_WRAP keeps the Base64 text on one line, so no newline ends up in the query
				// value. getBytes uses the platform default charset.
				data = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
				apnUrl = Constants.MIFI_WEBAPP_URL + "/setAPN.asp"
						+ "?APNCFG=" + data;
				sendApnConfig(data);

			} else if (apnMode == 1) {
				String apnName = apnEdit.getText().toString();
				String userName = userNameEdit.getText().toString();
				String pwd = passwordEdit.getText().toString();
				String call = telEdit.getText().toString();

				// Validation order: an empty APN or an empty number shows a toast and returns
				// before anything is sent or saved.
				if (StringHelper.isEmpty(apnName)) {
					Toast.makeText(this, getString(R.string.apn_not_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringHelper.isEmpty(userName)) {
					// The placeholder replaces an empty user or password in both the payload and
					// the saved preferences, so the form shows it next time.
					userName = "***1*2*3***";
				}
				if (StringHelper.isEmpty(pwd)) {
					pwd = "***1*2*3***";
				}
				if (StringHelper.isEmpty(call)) {
					Toast.makeText(this, R.string.call_not_null,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The spinner position is used directly as the array index.
				String type = authTypes[authSpinner.getSelectedItemPosition()];
				// # 10进制 35
				call = call.replaceAll("#", "AA");
				// Fields are joined as key=value pairs with '&', and values are inserted as typed.
				// The whole string then travels as the single Base64 APNCFG value.
				data = "type=1";
				data += "&apn_name=" + apnName;
				data += "&user=" + userName;
				data += "&pwd=" + pwd;
				data += "&number=" + call;
				data += "&auth_type=" + type;

				data = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
				// The request is only queued here. The preferences below are written right away,
				// whether or not the device later accepts the settings.
				sendApnConfig(data);
				// 保存配置信息
				SharedPreferences prefs = getSharedPreferences("iton_mifi",
						Context.MODE_PRIVATE);
				Editor editor = prefs.edit();
				editor.putString("apn_name", apnName);
				editor.putString("apn_user_name", userName);
				editor.putString("apn_pwd", pwd);
				editor.putString("apn_number", call);
				editor.putString("apn_type", type);
				// commit writes synchronously, so the next onCreate reads these values.
				editor.commit();
			}
			break;
		}
	}

	/**
	 * GET to MIFI_WEBAPP_URL plus "/setAPN.asp", with APNCFG in the builder's no-encode filter
	 * set. Code 1 shows success and closes the screen; any other code or a network error shows the
	 * failure toast; a null response does nothing.
	 */
	private void sendApnConfig(String data) {
		AsyncRequest.Builder builder = new AsyncRequest.Builder();
		builder.setCustomModule(Constants.MIFI_WEBAPP_URL);
		builder.setModule("/setAPN.asp");

		Set<String> enodeFilterSet = new HashSet<String>();
		enodeFilterSet.add("APNCFG");
		builder.addParameterNoEncodeFilterSet(enodeFilterSet);
		builder.addQueryParameter("APNCFG", data);

		builder.setResponseType(new TypeReference<Response<String>>() {
		}.getType());

		builder.setResponseListener(new ResponseListener() {

			@Override
			public void onResponse(Object response) {
				handleResponse((Response) response);
			}

			@Override
			public void onErrorResponse(HttpException exception) {
				Toast.makeText(SetAPNActivity.this, R.string.apn_set_fail,
						Toast.LENGTH_SHORT).show();
			}

			public void handleResponse(Response<String> response) {
				if (response != null) {
					if (response.getCode() == 1) {
						Toast.makeText(SetAPNActivity.this,
								R.string.apn_set_success, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(SetAPNActivity.this,
								R.string.apn_set_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		builder.build().get();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Same swipe-to-close handling as the other settings screens: more than 150 px rightward
		// and faster than 200 px/s finishes with a slide animation.
		trackVelocity(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getRawX();
		}
			break;

		case MotionEvent.ACTION_UP:
			// Recycled on lift so the next gesture obtains a fresh tracker.
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_MOVE: {
			moveX = event.getRawX();
			int distance = (int) (moveX - downX);
			int velocity = computeVelocityX();
			if (distance > MIN_SWIPE_DISTANCE
					&& velocity > MIN_SWIPE_VELOCITY) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		}
			break;
		default:
			break;
		}
		return true;
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void releaseVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}

	private int computeVelocityX() {
		// Velocity in pixels per second, made absolute so direction comes only from the distance
		// check.
		velocityTracker.computeCurrentVelocity(1000);
		return Math.abs((int) velocityTracker.getXVelocity());
	}
}
