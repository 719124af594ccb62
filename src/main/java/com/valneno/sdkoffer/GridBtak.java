/*
 * Runs as a repeating timer task that waits for an advertised package to be installed, then
 * reports the install and cancels the timer that runs it. It then starts a second timer that, 3 s
 * later and every 10 s after that, scans recent tasks until the package appears. At that point it
 * reports an activation on a new thread, but only when the package's "in" flag is 1 and at least
 * 10 s have passed since the last successful activation report. Timestamps and flags are shared
 * through SA stores that Da also writes.
 */
package com.valneno.sdkoffer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.Toast;

import com.ixvarex.android.data.DataFloatCache;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

class GridBtak extends TimerTask {
	/**
	 * This is the Timer that schedules this task. Cancelling it once the package exists stops the
	 * install polling.
	 */
	Timer timer1;
	Context ctx;
	private String displayAdURLParams;
	String myadid;
	String mytrackid, appName;

	public GridBtak(Context context, String appName, String advertiseId,
			String trackId, Timer timer, String packageName) {
		ctx = context;
		this.appName = appName;
		myadid = advertiseId;
		mytrackid = trackId;
		this.timer1 = timer;
		// The URL parameters are captured once, at construction, and reused for every report.
		displayAdURLParams = QuMiConnectCore.getURLParams();
		this.packageName = packageName;
	}

	String packageName;

	@Override
	public void run() {

		if (checkWhetherExists(packageName)) {
			finalcheckannounce();
			timer1.cancel();
			// The variable is final so the inner task can cancel its own timer.
			final Timer timerseaThread = new Timer();
			// Wait until the installed app has been started, then report the activation
			timerseaThread.schedule(new TimerTask() {

				@Override
				public void run() {
					boolean runflg = checkRun(packageName);
					if (runflg) {
						SA appactc = new SA(ctx, "qumigridactan");
						// "acts" plus the package name plus "acttime" is the key that announceact
						// writes after a successful report. For example, a report at 100000 ms and
						// a check at 105000 ms gives 5000 < 10000, so nothing is sent.
						long acttime = appactc.getLong("acts" + packageName
								+ "acttime");
						SA actparams = new SA(ctx, "qumiads");
						if (actparams.getInt("in" + packageName) == 1
								&& System.currentTimeMillis() - acttime >= 10000L) {
							// The report time is also stored under the ad id in the separate
							// "qumiactan" store.
							SA appactcd3 = new SA(ctx,
									"qumiactan");
							appactcd3.putLong(myadid + "acttime",
									System.currentTimeMillis());
							announceact(Integer.valueOf(myadid), appName,
									packageName, mytrackid);
						}
						// Scanning stops as soon as the package appears in recent tasks, whether
						// or not a report was sent.
						timerseaThread.cancel();
					}
				}

			}, 3000L, 10000L);
		}
	}

	protected void announceact(final int adId, String adName, final String pkgName,
			final String trackId) {
		// The request runs on a new thread, so the timer thread is not blocked by the network
		// call. The timestamp is stored only when a response came back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				result = Bsce.connectToURL("http://www.adnet.example/api/sdk/cloud/stat/actived?",
						displayAdURLParams
						+ "&ad_id=" + adId + "&track_id=" + trackId
						+ "&from=grid" + "&");
				if (result != null) {
					SA appactc = new SA(ctx, "qumigridactan");
					appactc.putLong("acts" + pkgName + "acttime",
							System.currentTimeMillis());
				}
			}
		}).start();
	}

	/**
	 * Checks at most 64 recent tasks, resolving each task's base intent to an activity and
	 * comparing that activity's package name case-insensitively. Without the GET_TASKS permission
	 * a SecurityException is logged and shown as a toast, and the method returns false.
	 */
	protected boolean checkRun(String packageName) {
		boolean found = false;
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = ctx.getPackageManager();
		try {
			List<ActivityManager.RecentTaskInfo> appTaskList = am.getRecentTasks(64, 0);
			for (ActivityManager.RecentTaskInfo appTask : appTaskList) {
				Intent baseIntent = appTask.baseIntent;
				ResolveInfo resolveInfo = pm.resolveActivity(baseIntent, 0);
				if (resolveInfo != null) {
					String recentPackageName = resolveInfo.activityInfo.packageName;
					int appTaskId = appTask.id;
					if (recentPackageName.equalsIgnoreCase(packageName)) {
						found = true;
						return found;
					}
				}
			}
		} catch (SecurityException e) {
			Log.e("adsdk",
					"权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
			Log.e("adsdk",
					"权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
			Log.e("adsdk",
					"权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
			Log.e("adsdk",
					"权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
			Toast.makeText(ctx.getApplicationContext(), "权限缺失，请在AndroidManifest.xml中添加", 1)
					.show();
		}

		return found;

	}

	/** 通知网盟应用安装成功 */
	private void finalcheckannounce() {
		// Reports the install and reads "state" from the JSON reply. On "success" it removes the
		// ad id from DataFloatCache. Network or JSON exceptions are printed and swallowed, so the
		// caller goes on to the activation check either way.
		String status;
		try {
			String result = Bsce.connectToURL("http://www.adnet.example/api/sdk/cloud/stat/installed?",
					displayAdURLParams
					+ "&ad_id=" + myadid + "&track_id=" + mytrackid
					+ "&from=grid" + "&");

			JSONObject jsonObj = null;
			if (result != null) {
				jsonObj = new JSONObject(result);
				status = jsonObj.getString("state");
				if (status.equalsIgnoreCase("success")) {
					DataFloatCache.getInstance().removeKey(myadid);
					Log.i("installapkcheck", "0" + "安装通知 " + "成功" + 0 + " ");
				} else if (status.equalsIgnoreCase("error")) {
					Log.i("installapkcheck", "0" + "安装通知 " + "失败" + 0 + " ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A NameNotFoundException leaves packageInfo null, so an unknown package yields false.
	 */
	private boolean checkWhetherExists(String packageName) {
		PackageInfo packageInfo = null;
		boolean checkWhether;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(packageName,
					0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packageInfo == null) {
			checkWhether = false;
		} else {
			checkWhether = true;
		}

		return checkWhether;
	}

}
