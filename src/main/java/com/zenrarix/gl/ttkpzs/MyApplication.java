/*
 * A process-wide singleton holding the app's activities in the order they were added.
 */
package com.zenrarix.gl.ttkpzs;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * The application-wide list of the app's open activities.
 */
public class MyApplication {
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * synchronized keeps two threads from each creating an instance on the first call.
	 */
	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	/**
	 * The same activity added twice appears twice in the list.
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
