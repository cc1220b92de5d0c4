package com.ixtevel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ixtevel.activity.ActivityStackManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: one ActivityStackManager serves as activity manager, activity stack and page
 * tracker.
 */
public class AppAplication extends Application {

	private static AppAplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static AppAplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static void addActivity(Activity activity) {
		ActivityStackManager.getInstance().pushActivity(activity);
	}

	public static Activity getCurrentActivity() {
		return ActivityStackManager.getInstance().getTopActivity();
	}

	public ActivityStackManager getActivityManager() {
		return ActivityStackManager.getInstance();
	}

	public ActivityStackManager getActivityStack() {
		return ActivityStackManager.getInstance();
	}

	public ActivityStackManager getPageTracker() {
		return ActivityStackManager.getInstance();
	}
}
