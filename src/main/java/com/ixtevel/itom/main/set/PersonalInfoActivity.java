/*
 * Shows the logged-in user's phone number and offers back, reset password and logout. The number
 * comes from the stored user; if no user is stored, the field keeps its layout text. Logout signs
 * the analytics profile off, finishes every other tracked activity and clears the stored login. It
 * then opens PrefaceActivity and finishes this screen.
 */
package com.ixtevel.itom.main.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.car.wifi.R;
import com.ixtevel.AppAplication;
import com.ixtevel.itom.PrefaceActivity;
import com.ixtevel.itom.entity.UserInfo;
import com.ixtevel.itom.personal.RegistActivity;
import com.ixtevel.itom.personal.ResetPwdActivity;
import com.ixtevel.itom.prefs.AppPreferences;
import com.umeng.analytics.MobclickAgent;

public class PersonalInfoActivity extends Activity implements View.OnClickListener {

	private ImageView backButton;
	private RelativeLayout resetPwdLayout;
	private RelativeLayout exitLoginLayout;
	private TextView phoneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_layout);
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		resetPwdLayout = (RelativeLayout) findViewById(R.id.rl_reset_pwd);
		resetPwdLayout.setOnClickListener(this);
		exitLoginLayout = (RelativeLayout) findViewById(R.id.rl_exit_login);
		exitLoginLayout.setOnClickListener(this);

		phoneText = (TextView) findViewById(R.id.tv_phone_number);
		UserInfo user = AppPreferences.loadUser(this);
		if (user != null) {
			phoneText.setText(user.getPhone());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rl_reset_pwd:
			startResetPassword();
			break;
		case R.id.rl_exit_login:
			logout();
			break;
		}
	}

	private void logout() {
		MobclickAgent.onProfileSignOff();
		((AppAplication) getApplication()).getActivityStack().finishAllExcept(
				PersonalInfoActivity.class);
		AppPreferences.logout(this);
		// Other activities are finished first while this one stays alive to start PrefaceActivity.
		// CLEAR_TOP then removes anything above an existing PrefaceActivity instance.
		Intent intent = new Intent(this, PrefaceActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void startUpdatePassword() {
		Intent intent = new Intent(this, RegistActivity.class);
		intent.putExtra("case", "updatePassword");
		startActivity(intent);
	}

	private void startResetPassword() {
		startActivity(new Intent(this, ResetPwdActivity.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent records when this screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
