package com.ixtevel.activity;

import android.app.Activity;

import java.util.Stack;

public class ActivityStackManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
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
	 * Returns null when the stack is empty.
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
	 * Finishes and removes activities from the top until one whose class equals clazz exactly is
	 * on top; that one stays. Subclasses do not match, and with no match the stack is emptied.
	 */
	public void popToActivity(Class<?> clazz) {
		Activity activity = getTopActivity();
		while (activity != null && !activity.getClass().equals(clazz)) {
			finishActivity(activity);
			activity = getTopActivity();
		}
	}

	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** Finishes every activity on the stack except those of the given class. */
	public void finishAllExcept(Class<?> clazz) {
		for (Activity activity : new java.util.ArrayList<Activity>(activityStack)) {
			if (!activity.getClass().equals(clazz)) {
				finishActivity(activity);
			}
		}
	}

	public void onPageCreate(Activity activity) {
		pushActivity(activity);
	}

	public void onPageBack(Activity activity) {
		popActivity(activity);
	}
}
