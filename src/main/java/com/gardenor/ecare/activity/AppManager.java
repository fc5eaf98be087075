package com.gardenor.ecare.activity;

import java.util.ArrayList;
import java.util.Stack;

import android.app.Activity;

/**
 * Activity栈管理
 */
public class AppManager {

	private static AppManager instance = new AppManager();
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getInstatnce() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activityStack.remove(activity)) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
