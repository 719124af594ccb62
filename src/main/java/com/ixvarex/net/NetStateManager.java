package com.ixvarex.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the application context so that isOnline can be asked from anywhere.
 */
public class NetStateManager {
	/**
	 * Static, so the last instance built sets it for everyone. Until one is built, isOnline throws
	 * a NullPointerException.
	 */
	private static Context mContext;

	public NetStateManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
