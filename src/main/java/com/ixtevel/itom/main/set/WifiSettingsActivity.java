/*
 * Screen for changing the device's WiFi name and password. It pre-fills both fields from the
 * iton_mifi preferences and enables the commit button only while both are non-empty. On commit it
 * checks them with BitmapBlurUtil before sending them to the device's web endpoint. On code 1 it
 * records the behaviour, shows a toast and, after a short delay, broadcasts action_wifi_setting
 * and closes itself; other codes and HTTP errors only show a failure toast.
 */
package com.ixtevel.itom.main.set;

import app.http.HttpException;
import com.ixtevel.util.Constants;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.activity.AsyncWorkTask;
import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.util.BitmapBlurUtil;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.UserBehavior;

import java.util.HashSet;
import java.util.Set;

public class WifiSettingsActivity extends TitleFragmentActivity implements
		View.OnClickListener {
	private EditText ssidInput;
	private EditText pwdInput;
	private Button commitButton;
	private ImageView showPwdIcon;
	/**
	 * Tracks whether the password is shown as plain text; toggleShowPassword flips it after
	 * switching the input type.
	 */
	private boolean pwdVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_settings_layout);
		setTitle(R.string.wifi_setting);
		getLeftbutton().setImageResource(R.drawable.nav_back);
		initViews();
	}

	private void initViews() {
		ssidInput = (EditText) findViewById(R.id.et_name);
		pwdInput = (EditText) findViewById(R.id.et_pwd);
		// Reapplied after every input-type change, because changing the type can also change the
		// field's typeface.
		pwdInput.setTypeface(Typeface.DEFAULT);
		SharedPreferences sp = getSharedPreferences("iton_mifi",
				Activity.MODE_PRIVATE);
		// Stored values win, and the fallbacks are used only when the keys are absent; the cursor
		// is then put at the end of each prefilled text.
		String name = sp.getString("mifi_ssid", "leadcoreMIFI");
		String pwd = sp.getString("mifi_pwd", "0123456789");
		ssidInput.setText(name);
		ssidInput.setSelection(name.length());
		pwdInput.setText(pwd);
		pwdInput.setSelection(pwd.length());

		commitButton = (Button) findViewById(R.id.btn_commit);
		// The watchers are attached after the prefill, so the initial setText calls do not run
		// them and the button starts in its layout state. The two watchers mirror each other: the
		// button is enabled only when the changed field and the other field are both non-empty, so
		// clearing the password disables it even with an SSID present.
		ssidInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {
					if (pwdInput.getText() != null
							&& pwdInput.getText().toString() != null
							&& pwdInput.getText().toString().length() > 0) {
						commitButton.setEnabled(true);
					} else {
						commitButton.setEnabled(false);
					}
				} else {
					commitButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		showPwdIcon = (ImageView) findViewById(R.id.iv_show_pwd);
		pwdInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {
					if (ssidInput.getText() != null
							&& ssidInput.getText().toString() != null
							&& ssidInput.getText().toString().length() > 0) {
						commitButton.setEnabled(true);
					} else {
						commitButton.setEnabled(false);
					}
				} else {
					commitButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		showPwdIcon.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}

	@Override
	public void onLeftButtonClick() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_show_pwd:
			toggleShowPassword();
			break;
		case R.id.btn_commit:
			submit();
			break;
		default:
			break;
		}
	}

	private void toggleShowPassword() {
		if (pwdVisible) {
			// Hidden mode needs TYPE_CLASS_TEXT combined with the password variation, while
			// visible mode uses the visible-password variation.
			pwdInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			showPwdIcon.setImageResource(R.drawable.login_eye);
		} else {
			pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			showPwdIcon.setImageResource(R.drawable.login_eye_pre);
		}
		pwdInput.setTypeface(Typeface.DEFAULT);
		// Puts the cursor back at the end after the input-type change.
		pwdInput.setSelection(pwdInput.length());
		pwdVisible = !pwdVisible;
	}

	private void submit() {
		String nameStr = ssidInput.getText().toString();
		String pwdStr = pwdInput.getText().toString();
		// Validation stops at the first failing field and shows its message, so a bad SSID is
		// reported before the password is checked.
		if (!BitmapBlurUtil.isValidSsid(nameStr)) {
			BitmapBlurUtil.showMessage(WifiSettingsActivity.this, R.string.wifi_ssid);
			return;
		}
		if (!BitmapBlurUtil.isValidPassword(pwdStr)) {
			BitmapBlurUtil.showMessage(WifiSettingsActivity.this,
					R.string.wifi_password_format_error);
			return;
		}
		AsyncRequest.Builder builder = new AsyncRequest.Builder();
		builder.setCustomModule(Constants.MIFI_WEBAPP_URL);
		builder.setModule("/setMifi.asp");
		// Both values are joined from the raw field text; for example, name car and password
		// 12345678 give ssid=car&pwd=12345678 before encoding.
		String queryString = "ssid=" + ssidInput.getText().toString() + "&"
				+ "pwd=" + pwdInput.getText().toString();

		// MIFICFG is in the no-encode set, so the Base64 text goes into the query without URL
		// encoding.
		Set<String> encodeFilter = new HashSet<String>();
		encodeFilter.add("MIFICFG");
		builder.addParameterNoEncodeFilterSet(encodeFilter);
		// ssid and password are sent Base64-encoded in a single parameter
		builder.addQueryParameter(
				"MIFICFG",
				Base64.encodeToString(queryString.getBytes(),
						Base64.NO_WRAP));
		builder.setResponseType(new TypeReference<Response<String>>() {
		}.getType());
		builder.setResponseListener(new ResponseListener() {

			@Override
			public void onResponse(Object responseObject) {
				handleResponse((Response<String>) responseObject);
			}

			@Override
			public void onErrorResponse(HttpException httpException) {
				// HTTP failures only show a toast; the screen stays open so the user can retry.
				Toast.makeText(WifiSettingsActivity.this,
						R.string.wifi_settings_failed, Toast.LENGTH_SHORT).show();
			}

			public void handleResponse(Response<String> response) {
				// A null response is ignored silently: there is no toast and the screen stays
				// open.
				if (response == null) {
					return;
				}
				if (response.getCode() == 1) {
					BehaviorRecord behavior = new BehaviorRecord(
							UserBehavior.setWifi, System.currentTimeMillis());
					AsyncWorkTask work = new AsyncWorkTask(
							WifiSettingsActivity.this, behavior);
					work.execute();
					Toast.makeText(WifiSettingsActivity.this,
							R.string.wifi_settings_success, Toast.LENGTH_SHORT)
							.show();
					notifySettingsChanged();
				} else {
					Toast.makeText(WifiSettingsActivity.this,
							R.string.wifi_settings_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		builder.build().get();

	}

	/**
	 * Entry point for callers that hold only a Context.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, WifiSettingsActivity.class);
		context.startActivity(intent);
	}

	private void notifySettingsChanged() {
		// The 1500 ms delay leaves the success toast on screen before the action_wifi_setting
		// broadcast goes out and the activity finishes; receivers registered for that action learn
		// that the settings changed.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent("action_wifi_setting");
				sendBroadcast(intent);
				finish();
			}
		}, 1500);
	}
}
