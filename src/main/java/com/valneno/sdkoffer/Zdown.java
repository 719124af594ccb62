/*
 * Handles an ad click: reports the click, then starts a download unless one for the same app name
 * began within the last 50 seconds. Start times are kept in the SA store "qumiAppStats_zdy" under
 * the app name plus "dStart_zdy". downFile writes that time, posts a notification keyed by the
 * numeric ad ID, and hands the work to a ZDYDown thread.
 */
package com.valneno.sdkoffer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import android.util.Log;

public class Zdown {
	Context mContext;
	private NotificationManager notificationManager;

	public Zdown(Context con) {
		mContext = con;
		notificationManager = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void downFrUrl(String adClickURL, String appName,
			String advertiseId, String trackId, String mPackageName1) {
		if (adClickURL != null) {

			try {
				String params = "";
				String dURl = "";
				String displayAdURLParams = QuMiConnectCore.getURLParamsZDY();

				if (true) {
					dURl = "http://stats.offerwall.example/api/sdk/cloud/stat/clicked?";
					params = displayAdURLParams + "&ad_id=" + advertiseId
							+ "&track_id=" + trackId + "&from=wallboard" + "&";
				}
				// A failed click report is only printed; the download still goes ahead.
				String result = Bsce.connectToURL(dURl, params);
				Log.i("duijie", "点击：" + result);

			} catch (Exception e2) {
				e2.printStackTrace();
			}
			SA apptime = new SA(mContext, "qumiAppStats_zdy");
			apptime.getLong(appName + "dFinishTime_zdy");
			long lastdsTime = apptime.getLong(appName + "dStart_zdy");

			// 1111111111L marks that no download start time has been stored yet
			if (lastdsTime == 1111111111L) {

				downFile(adClickURL, mPackageName1, advertiseId, appName,
						trackId);
				return;
			} else {

				long nowTime = System.currentTimeMillis();
				// E.g. last start at 1,000,000 ms and now 1,040,000 gives 40,000 ≤ 50,000, so the
				// click is dropped; at 1,060,000 the download starts.
				if (nowTime - lastdsTime <= 50000) {
					Log.i("duijie", "重复下载：" + appName);
					return;
				}
			}
			downFile(adClickURL, mPackageName1, advertiseId, appName, trackId);
		}
	}

	private void downFile(String url, String mPackageName2,
			String madvertiseId, String appNamedd, String mtrackId) {

		Notification defaultNotification = new Notification();

		defaultNotification.icon = android.R.drawable.stat_sys_download_done;
		defaultNotification.tickerText = "下载";

		Intent defaultIntent = new Intent();
		defaultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		PendingIntent initialIntent = PendingIntent.getActivity(mContext, 0,
				defaultIntent, 0);

		defaultNotification.setLatestEventInfo(mContext, "准备下载", "接收数据中,即将下载"
				+ appNamedd, initialIntent);

		// The ad ID must be a decimal int, or NumberFormatException escapes downFrUrl; the same
		// number is the notification ID and is passed to ZDYDown.
		int maId = Integer.valueOf(madvertiseId).intValue();
		notificationManager.notify(maId, defaultNotification);
		SA appstats = new SA(mContext, "qumiAppStats_zdy");

		// Stores 1 under the bare app name in the same stats store.
		appstats.putInt(appNamedd + "", 1);

		// The start time is saved before the thread runs, so a second click within 50 seconds is
		// dropped even while this download is still in progress.
		appstats.putLong(appNamedd + "dStart_zdy", System.currentTimeMillis());

		ZDYDown mZDYDown = new ZDYDown(mContext, url, maId, appNamedd,
				mPackageName2, mtrackId, defaultNotification, initialIntent);
		mZDYDown.start();
	}

}
