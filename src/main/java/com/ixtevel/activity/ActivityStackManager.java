package com.ixtevel.activity;

import android.app.Activity;

import java.util.Stack;

public class ActivityStackManager {
	private static Stack<Activity> activityStack;
	private static ActivityStackManager instance;

	private ActivityStackManager() {
	}

	public static ActivityStackManager getInstance() {
		if (instance == null) {
			instance = new ActivityStackManager();
		}
		return instance;
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	/**
	 * Returns null when the stack is empty; activityStack itself is only created by the first
	 * pushActivity call.
	 */
	public Activity getTopActivity() {
		if (activityStack.empty()) {
			return null;
		} else {
			return activityStack.lastElement();
		}
	}

	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * Finishes and removes activities from the top until one whose class equals calzz exactly is
	 * on top; that one stays. Subclasses do not match, and with no match the stack is emptied.
	 */
	public void popToActivity(Class<?> calzz) {
		Activity activity = getTopActivity();
		while (activity != null && !activity.getClass().equals(calzz)) {
			finishActivity(activity);
			activity = getTopActivity();
		}
	}
}
