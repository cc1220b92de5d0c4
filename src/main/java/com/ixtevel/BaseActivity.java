/*
 * Base activity that hides the title bar, locks portrait orientation, and registers each created
 * activity with the application's activity manager. It removes the activity from that manager
 * again on a back press.
 */
package com.ixtevel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

public class BaseActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before any content view is set, so subclasses call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏显示
		AppAplication application=(AppAplication) getApplication();
		application.getActivityManager().pushActivity(this);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppAplication application=(AppAplication) getApplication();
		application.getActivityManager().popActivity(this);
	}
}
