/*
 * Starts a download for an ad click, with no click report and no check for a recent repeat. It
 * posts a "preparing download" notification whose ID is the numeric ad ID, then passes the URL,
 * ID, names, notification and pending intent to a GridDown thread.
 */
package com.valneno.sdkoffer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class down {
	Context mContext;
	private NotificationManager notificationManager;

	public down(Context con) {
		mContext = con;
		notificationManager = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void downFrUrl(String adClickURL, String appName,
			String advertiseId, String trackId, String mPackageName1) {
		if (adClickURL != null) {
			// A null URL does nothing; any other value goes straight to downFile.
			downFile(adClickURL, mPackageName1, advertiseId, appName, trackId);
		}
	}

	// 下载
	private void downFile(String url, String mPackageName2,
			String madvertiseId, String appNamedd, String mtrackId) {
		// 初始化收到消息下载进度通知

		Notification initialNotification = new Notification();

		initialNotification.icon = android.R.drawable.stat_sys_download_done;
		initialNotification.tickerText = "下载";
		// 为通知设定具体的事件

		Intent initialIntent = new Intent();
		initialIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// The pending intent wraps an empty intent flagged REORDER_TO_FRONT, with request code 0
		// and no flags.
		PendingIntent initialPendingIntent = PendingIntent.getActivity(
				mContext, 0, initialIntent, 0);

		initialNotification.setLatestEventInfo(mContext, "准备下载", "接收数据中,即将下载"
				+ appNamedd,

				initialPendingIntent);

		// A non-numeric ad ID throws NumberFormatException here, before any GridDown thread
		// starts.
		notificationManager.notify(Integer.valueOf(madvertiseId).intValue(),
				initialNotification);

		GridDown mGridDown = new GridDown(mContext, url,
				Integer.valueOf(madvertiseId), appNamedd, mPackageName2,
				mtrackId, initialNotification, initialPendingIntent);
		mGridDown.start();
	}


}
