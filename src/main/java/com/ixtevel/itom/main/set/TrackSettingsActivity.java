/*
 * Keeps the device's track (GPS) switch in step with a checkbox. The checkbox starts from a
 * locally saved flag. A click sends the new state to the device web app's gpsSwitch.asp, guarded
 * by requestPending so only one request runs at a time. A reply with code 1 saves the new state
 * and records a behavior event; any failure puts the checkbox back from the saved flag.
 * fetchTrackSwitchState instead reads the state from the server using the stored token and mifi_id
 * and saves it into the same flag.
 */
package com.ixtevel.itom.main.set;

import app.http.HttpException;
import com.ixtevel.util.Constants;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.activity.AsyncWorkTask;
import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.TrackSwitchInfoItem;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.UserBehavior;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TrackSettingsActivity extends TitleFragmentActivity implements OnClickListener {

	private CheckBox trackCheckBox;
	private SharedPreferences prefs;
	private ProgressDialog progressDialog;
	/**
	 * Set from the first click until that request answers or fails. Clicks in between send
	 * nothing, and the reply handlers then reset the box from trackChecked or from the saved flag.
	 */
	private boolean requestPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_settings_layout);

		prefs = getSharedPreferences("shared_preferences_track",
				Context.MODE_PRIVATE);
		initViews();
	}

	private void initViews() {
		setTitle(R.string.track_settings);
		getLeftbutton().setImageResource(R.drawable.nav_back);

		trackCheckBox = (CheckBox) findViewById(R.id.check_track);
		refreshCheckState();
		trackCheckBox.setOnClickListener(this);
	}

	private void refreshCheckState() {
		boolean checked = prefs.getBoolean(
				"shared_preferences_track_key", true);
		trackCheckBox.setChecked(checked);
	}

	public void showProgress() {
		// The dialog is created once and reused for later requests.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.setting_track_switch));
		}
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_track:
			toggleSwitch();
			break;
		}
	}

	@Override
	public void onLeftButtonClick() {
		super.onBackPressed();
	}

	private void toggleSwitch() {
		if (!requestPending) {
			requestPending = true;
			sendTrackSwitch();
		}
	}

	private void fetchTrackSwitchState() {
		AsyncRequest.Builder builder = new AsyncRequest.Builder();
		builder.setModule("/deviceinfo/trailSwitch");
		Map<String, String> headers = new HashMap<String, String>();
		SharedPreferences userPrefs = getSharedPreferences("user_account",
				Context.MODE_PRIVATE);
		// The token is sent as the itonCarFiToken header; an empty string is sent if none was
		// stored.
		String itonCarFiToken = userPrefs.getString("user_itonCarFiToken", "");
		userPrefs.getString("user_phone", "");
		headers.put("itonCarFiToken", itonCarFiToken);
		builder.addRequestHeaders(headers);
		String mifiId = getSharedPreferences("iton_mifi", Context.MODE_PRIVATE)
				.getString("mifi_id", "");

		Set<String> encodeFilterSet = new HashSet<String>();
		encodeFilterSet.add("mifi_id");
		builder.addParameterNoEncodeFilterSet(encodeFilterSet);
		builder.addQueryParameter("mifi_id", mifiId);
		builder.setResponseType(new TypeReference<Response<TrackSwitchInfoItem>>() {}.getType());
		builder.setResponseListener(new ResponseListener() {

			@Override
			public void onResponse(Object response) {
				handleResponse((Response) response);
			}

			@Override
			public void onErrorResponse(HttpException exception) {
				Toast.makeText(TrackSettingsActivity.this,
						R.string.get_track_switch_state_failed, Toast.LENGTH_SHORT)
						.show();
				dismissProgress();
			}

			public void handleResponse(Response<TrackSwitchInfoItem> response) {
				// The dialog is dismissed before the response is checked, so every outcome closes
				// it.
				dismissProgress();
				if (response != null) {
					TrackSwitchInfoItem item = response.getResult();
					if (item != null) {
						// A state of 1 means on; any other value means off.
						boolean check = item.getState() == 1 ? true : false;
						// 保存至本地，并刷新ui
						prefs.edit().putBoolean("shared_preferences_track_key",
								check).commit();
						trackCheckBox.setChecked(check);
					} else {
						Toast.makeText(TrackSettingsActivity.this, R.string.get_track_switch_state_failed,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(TrackSettingsActivity.this, R.string.get_track_switch_state_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		builder.build().get();
	}

	private void sendTrackSwitch() {

		showProgress();

		AsyncRequest.Builder builder = new AsyncRequest.Builder();

		builder.setCustomModule(Constants.MIFI_WEBAPP_URL);
		builder.setModule("/gpsSwitch.asp");

		getSharedPreferences("iton_mifi", Context.MODE_PRIVATE)
				.getString("mifi_id", "");

		// By the time onClick runs the CheckBox has already toggled itself, so this is the
		// requested new state. It is captured as final so the reply uses the value that was sent.
		final boolean trackChecked = trackCheckBox.isChecked();
		Map<String, String> params = new TreeMap<String, String>();
		params.put("switch", trackChecked ? "1" : "0");
		builder.addQueryParameters(params);
		builder.setResponseType(new TypeReference<Response<String>>() {}.getType());
		builder.setResponseListener(new ResponseListener() {

			@Override
			public void onResponse(Object response) {
				handleResponse((Response) response);
			}

			@Override
			public void onErrorResponse(HttpException exception) {
				dismissProgress();
				requestPending = false;
				Toast.makeText(TrackSettingsActivity.this,
						R.string.check_connection_status, Toast.LENGTH_SHORT)
						.show();
				refreshCheckState();
			}

			public void handleResponse(Response<String> response) {
				// Cleared first so the user can click again whatever the outcome.
				requestPending = false;
				dismissProgress();
				if (response != null) {
					if (response.getCode() == 1) {

						// Logs an open or close behavior record through AsyncWorkTask, chosen by
						// the state that was sent.
						if (trackChecked) {
							new AsyncWorkTask(TrackSettingsActivity.this, new BehaviorRecord(
									UserBehavior.openTrail, System.currentTimeMillis())).execute();
							Toast.makeText(TrackSettingsActivity.this,
									R.string.track_switch_open_success, Toast.LENGTH_SHORT)
									.show();
						} else {
							new AsyncWorkTask(TrackSettingsActivity.this, new BehaviorRecord(
									UserBehavior.colseTrail, System.currentTimeMillis())).execute();
							Toast.makeText(TrackSettingsActivity.this,
									R.string.track_switch_close_success, Toast.LENGTH_SHORT)
									.show();
						}
						// Only a confirmed change is saved, so the flag always holds the last
						// state the device accepted. The failure paths rely on this when they call
						// refreshCheckState.
						prefs.edit().putBoolean("shared_preferences_track_key", trackChecked)
								.commit();
						trackCheckBox.setChecked(trackChecked);
					} else {
						Toast.makeText(TrackSettingsActivity.this, R.string.track_switch_failed,
								Toast.LENGTH_SHORT).show();
						// Reverts the box that the click had already toggled.
						refreshCheckState();
					}
				} else {
					Toast.makeText(TrackSettingsActivity.this, R.string.track_switch_failed,
							Toast.LENGTH_SHORT).show();
					refreshCheckState();
				}
			}
		});

		builder.build().get();
	}

}
