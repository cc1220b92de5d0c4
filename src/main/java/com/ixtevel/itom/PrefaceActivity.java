/*
 * Entry screen for signed-out users, offering register and log in. Both buttons start their screen
 * for a result with request code 0. A RESULT_OK from either closes this screen, so Back does not
 * return here after signing in. onCreate also runs the update check, and onResume and onPause
 * report the page to the analytics agent.
 */
package com.ixtevel.itom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.car.wifi.R;
import com.ixtevel.itom.personal.LoginActivity;
import com.ixtevel.itom.personal.RegistActivity;
import com.ixtevel.util.UmengUpdater;
import com.umeng.analytics.MobclickAgent;

public class PrefaceActivity extends Activity implements View.OnClickListener {
	
	private Button registButton;
	private Button loginButton;
	private static final int REQUEST_CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengUpdater.checkUpdateIfNeeded(this);
		setContentView(R.layout.preface_activity_layout);
		
		registButton = (Button)findViewById(R.id.regist);
		loginButton = (Button)findViewById(R.id.login);
		
		registButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist:
			Intent registIntent = new Intent(this, RegistActivity.class);
			// RegistActivity is opened with the extra case set to regist.
			registIntent.putExtra("case", "regist");
			startActivityForResult(registIntent, REQUEST_CODE);
			break;
		case R.id.login:
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivityForResult(loginIntent, REQUEST_CODE);
			break;
		}
	}
	
	/**
	 * No FLAG_ACTIVITY_NEW_TASK is added, unlike LaunchActivity.launch, so c must be an Activity
	 * context.
	 */
	public static void launch(Context c) {
		Intent intent = new Intent(c, PrefaceActivity.class);
		c.startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
