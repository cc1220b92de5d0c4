/*
 * Sets up process-wide state when the application starts. It stores itself in a static field,
 * initializes the image loader with its default configuration and applies a saved language. Static
 * helpers then give other code the application context and pass activity tracking to the
 * ActivityStackManager singleton. They rely on onCreate having run first.
 */
package com.ixtevel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.ixtevel.activity.ActivityStackManager;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.util.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

/**
 * The application: one ActivityStackManager serves as activity manager, activity stack and page
 * tracker.
 */
public class AppAplication extends Application {

	/**
	 * Set in onCreate and null before it, so getAppContext and getInstance are only usable after
	 * the application has been created.
	 */
	private static AppAplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		String language = AppPreferences.getLanguage(this);
		// An empty saved language keeps the device locale and leaves Constants.language as it was.
		// "en" selects English; any other non-empty value selects Chinese.
		if (!language.equals("")) {
			Constants.language = language;
			Configuration configuration = getResources().getConfiguration();
			configuration.locale = language.equals("en") ? Locale.ENGLISH : Locale.CHINESE;
			getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
		}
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

	/**
	 * All three getters return the same singleton, so state pushed through one is seen through the
	 * others.
	 */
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
