/*
 * Fetches the banner ad list on a worker thread and picks the first ad whose package is not
 * installed. It downloads that ad's picture and, on the main thread, gives the caller an ImageView
 * that handles clicks. Every failure along the way reaches the caller only through
 * getDisplayAdResponseFailed, also on the main thread. Displayed, clicked and actived stats are
 * sent through Qmmt.announce with from=banner.
 */
package com.valneno.sdkoffer;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ixvarex.window.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The display (banner) ad: fetches the banner list, hands the caller a picture of the first ad
 * whose app is not installed, and handles its click as the intercut does.
 */
public class QD {
	private Context context;
	/**
	 * Both caller callbacks are posted here, so TDAN always runs on the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public QD(Context context) {
		this.context = context;
	}

	public void getDisplayAd(final TDAN notifier) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String response = Bsce.connectToURL("http://apt.adnet.example/api/sdk/get?",
							QuMiConnectCore.getURLParams() + "&from=banner&");
					// A null body from Bsce makes this constructor throw, and the exception goes
					// to the catch below like any other failure.
					JSONObject obj = new JSONObject(response);
					if (!obj.getString("state").equalsIgnoreCase("success")) {
						throw new Exception(obj.getString("state"));
					}
					JSONArray ads = new JSONArray(obj.getString("data"));
					// Searching from 0, this returns the first uninstalled ad; if every app is
					// installed, it returns 0. For example, if the first of three ads is
					// installed, index 1 is used. An empty list gives -1, so getJSONObject throws
					// and the caller gets the failure callback.
					final JSONObject ad = ads.getJSONObject(Qmmt.getptoshownum(context, ads, 0));
					final Bitmap bitmap = Unit.getBitmapFromUrl(ad.getString("picture_url"));
					if (bitmap == null) {
						throw new Exception("no picture");
					}
					mainHandler.post(new Runnable() {
						public void run() {
							ImageView adView = new ImageView(context);
							adView.setImageBitmap(bitmap);
							adView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onAdClicked(ad);
								}
							});
							notifier.getDisplayAdResponse(adView);
						}
					});
					// The displayed stat is sent on the worker thread as soon as the view is
					// posted, before the caller actually receives it.
					stat("displayed", ad);
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						public void run() {
							notifier.getDisplayAdResponseFailed("获取广告失败: " + e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * The clicked stat is always sent first. click_event 2 either launches the installed app or
	 * starts a Da download; 1 opens QuMiActivity on target_url. Any other value, including a
	 * missing one read as 0, sends only the stat.
	 */
	private void onAdClicked(JSONObject ad) {
		stat("clicked", ad);
		String packageName = ad.optString("package_name");
		String targetUrl = ad.optString("target_url");
		int clickEvent = ad.optInt("click_event");
		if (clickEvent == 2) {
			if (Qmmt.checkWhetherExists(context, packageName)) {
				Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
				// Activity.
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launch);
				stat("actived", ad);
			} else {
				Notification nf = new Notification();
				nf.icon = android.R.drawable.stat_sys_download_done;
				nf.tickerText = "下载";
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// This PendingIntent and the notification are passed to Da together with the ad's
				// fields.
				PendingIntent pI = PendingIntent.getActivity(context, 0, intent, 0);
				new Da(context, targetUrl, ad.optInt("ad_id"), ad.optString("app_name"),
						packageName, ad.optString("track_id"), nf, pI).start();
			}
		} else if (clickEvent == 1) {
			Intent intent = new Intent(context, QuMiActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("includeUrl", targetUrl);
			context.startActivity(intent);
		}
	}

	/** Sends the banner stat of that name (displayed, clicked, actived) for the ad. */
	private void stat(String name, JSONObject ad) {
		// The stat name becomes part of the path. For example, "clicked" gives
		// .../api/sdk/stat/clicked?, followed by the connect parameters and the ad and track ids.
		Qmmt.announce("http://apt.adnet.example/api/sdk/stat/" + name + "?", ad.optString("ad_id"),
				ad.optString("track_id"), "banner");
	}
}
