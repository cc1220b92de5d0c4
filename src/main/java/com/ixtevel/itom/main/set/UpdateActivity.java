/*
 * Shows the app, uboot and firmware versions and closes the screen on a quick rightward swipe. The
 * app version comes from Constants.VERSION_NAME. The other two are read from the "iton_mifi"
 * preferences, where the device's values were stored earlier. fetchVersionInfo asks the server's
 * versionInfo/update module for version data; a non-null app version is saved as "app_version" and
 * shown in place of the constant.
 */
package com.ixtevel.itom.main.set;

import app.http.HttpException;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.util.Constants;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.entity.GujianItem;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.volleyrequest.AsyncRequest;

/**
 * 
 * @Description 更新
 */
public class UpdateActivity extends TitleFragmentActivity implements
		OnTouchListener {

	private RelativeLayout updateLayout;
	private TextView appVersionView;
	private TextView ubootVersionView;
	private TextView firmVersionView;
	private float downX;
	private float moveX;
	private static final int MIN_SWIPE_DISTANCE = 150;
	private static final int MIN_SWIPE_VELOCITY = 200;
	private VelocityTracker velocityTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		setTitle(R.string.version_info);
		getLeftbutton().setImageResource(R.drawable.nav_back);

		updateLayout = (RelativeLayout) findViewById(R.id.updateLayout);
		updateLayout.setOnTouchListener(this);

		appVersionView = (TextView) findViewById(R.id.app_version);
		ubootVersionView = (TextView) findViewById(R.id.uboot_version);
		firmVersionView = (TextView) findViewById(R.id.firm_version);

		SharedPreferences prefs = getSharedPreferences(
				"iton_mifi", Context.MODE_PRIVATE);
		// Defaults are "1" for firmware and an empty string for uboot when nothing has been
		// stored.
		String firmVersion = prefs.getString("mifi_fver", "1");
		String ubootVersion = prefs.getString("mifi_uver", "");
		// Taken from the build constant, not from the "app_version" key that fetchVersionInfo
		// writes.
		String appVersion = Constants.VERSION_NAME;

		appVersionView.setText(appVersion);
		ubootVersionView.setText(ubootVersion);
		firmVersionView.setText(firmVersion);
	}

	@Override
	public void onLeftButtonClick() {
		super.onBackPressed();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each event is added before the switch so the move velocity includes the current point.
		trackVelocity(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getRawX();
		}
			break;

		case MotionEvent.ACTION_UP:
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_MOVE: {
			moveX = event.getRawX();
			// Positive only for rightward motion. For example, down at 50 and move at 250 gives
			// 200, which is over 150, so finishing also needs an x speed above 200 px/s.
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
		// Consuming every event keeps the rest of the gesture coming to this listener.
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
		// Cleared so the next ACTION_DOWN obtains a fresh tracker.
		velocityTracker = null;
	}

	private int computeVelocityX() {
		// A 1000 ms unit gives pixels per second, matching MIN_SWIPE_VELOCITY.
		velocityTracker.computeCurrentVelocity(1000);
		return Math.abs((int) velocityTracker.getXVelocity());
	}

	/* 获取版本号 */
	private void fetchVersionInfo() {
		AsyncRequest.Builder builder = new AsyncRequest.Builder();
		builder.setModule("/versionInfo/update");
		builder.setResponseType(new TypeReference<Response<GujianItem>>() {
		}.getType());
		builder.setResponseListener(new ResponseListener() {
			@Override
			public void onResponse(Object response) {
				handleResponse((Response) response);
			}

			@Override
			public void onErrorResponse(HttpException exception) {
				Toast.makeText(UpdateActivity.this,
						R.string.get_version_info_failed, Toast.LENGTH_SHORT)
						.show();
			}

			public void handleResponse(Response<GujianItem> response) {
				// A null response is ignored without any message. A null result shows the failure
				// toast.
				if (response != null) {
					GujianItem item = response.getResult();
					if (item != null) {
						String appVersion = item.getApp();
						// A missing app version leaves both the stored value and the label as they
						// were.
						if (appVersion != null) {
							SharedPreferences prefs = getSharedPreferences(
									"iton_mifi",
									Context.MODE_PRIVATE);
							Editor editor = prefs.edit();
							editor.putString("app_version", appVersion);
							// commit writes synchronously before the label is updated.
							editor.commit();
							appVersionView.setText(appVersion);
						}
					} else {
						Toast.makeText(UpdateActivity.this,
								R.string.get_version_info_failed,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		builder.build().get();
	}
}
