/*
 * A timer task that checks on each run whether the advertised package is installed, and does
 * nothing until it is. Once the package is found, it reports the install synchronously, cancels
 * the timer it runs on, and starts a second timer that scans recent tasks every 10 seconds,
 * starting after 3 seconds. When the package is first seen running, that timer stops. If the
 * "in"+package flag is 1 and the last accepted activation report is at least 10 seconds old, an
 * activation report is also sent on its own thread. A successful install report is recorded in
 * DataAdCache.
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

import com.ixvarex.zdy.DataAdCache;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

class ZDYBtak extends TimerTask {
	
	private Context ctx;
	private String displayAdURLParams = "";
	private String packageName="";
	private String appName="";
	private String myadid="";
	private String mytrackid="";
	/**
	 * The timer this task is scheduled on, kept so run can cancel it once the package is
	 * installed.
	 */
	Timer timer1;
	
	public ZDYBtak(Context ctx2, String mnappnamed2, String aid, String trackid2, Timer timer, String mpackagenamed) {
		ctx = ctx2;
		appName = mnappnamed2;
		myadid = aid;
		mytrackid = trackid2;
		timer1 = timer;
		// The URL parameters are captured once here, and every report this task sends uses this
		// snapshot.
		displayAdURLParams = QuMiConnectCore.getURLParamsZDY();
		packageName = mpackagenamed;
	}

	@Override
	public void run() {
		if(checkWhetherExists(packageName)){//已安装
			// Runs the network call on the timer thread before cancelling; cancelling from inside
			// a task lets the current run finish.
			finalcheckannounce();
			timer1.cancel();
			final Timer timerseaThread = new Timer();  
			TimerTask task = new TimerTask() {
				public void run() {
					boolean runflg = checkRun(packageName);
					if (runflg) {
						SA appactc = new SA(ctx, "qumigridactan");
						long acttime = appactc.getLong("acts"+packageName+"acttime");						
						SA actparams = new SA(ctx, "qumiads");
						// The flag is set by ZDYDown after it opens the installer. acttime is
						// written only when a report got a response, so a report last accepted at
						// time t allows another only once now is at least t + 10000 ms.
						if (actparams.getInt("in"+packageName)==1 && ((System.currentTimeMillis()-acttime)>=10*1000)) {//已安装刚下载打开的
							SA appactcd3 = new SA(ctx, "qumiactan");
							// Records the attempt time under the ad id in a separate store from
							// the response time written by announceact.
							appactcd3.putLong(myadid+"acttime", System.currentTimeMillis());
							announceact(Integer.valueOf(myadid), appName,packageName,mytrackid);
						}
						// Polling stops the first time the package is seen running, whether or not
						// an activation was reported.
						timerseaThread.cancel();
					}
				}
			};
			timerseaThread.schedule(task, 3000, 10000);
		}

	}
	
	/**
	 * Sends the activation report on a new thread; a non-null response counts as accepted and
	 * stamps the per-package time that run checks.
	 */
	protected void announceact(final int adidActive1,final String adNameActive1, final String packageName1, final String mtrack_id5) {  
		new Thread(new Runnable() {
			public void run() {
				String result = Bsce.connectToURL("http://stats.adnetwork.example/api/sdk/cloud/stat/actived?",displayAdURLParams + "&ad_id=" + adidActive1 +"&track_id="+mtrack_id5+"&from=wallboard"+"&");
				Log.i("duijie", "激活"+" response:" +result);
				if(result!=null)
				{
					SA appactc = new SA(ctx, "qumigridactan");
					appactc.putLong("acts"+packageName1+"acttime", System.currentTimeMillis());
				}
				
			}
		}).start();
	}
	
	/**
	 * Scans up to 64 recent tasks, resolves each task's base intent to a package and compares it
	 * without case. On a SecurityException it logs, shows a toast and returns false, so the
	 * 10-second poll keeps repeating.
	 */
	protected boolean checkRun(String targetPackage) {
		boolean checkres = false;
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = ctx.getPackageManager();
		try {

			List < ActivityManager.RecentTaskInfo > tasks = am.getRecentTasks(64, 0);
			for (ActivityManager.RecentTaskInfo ti: tasks) {
				Intent baseIntent = ti.baseIntent;
				ResolveInfo resolveInfo = pm.resolveActivity(baseIntent, 0);
				if (resolveInfo != null) {
					String taskPackage = resolveInfo.activityInfo.packageName;
			int id = ti.id;
					if (taskPackage.equalsIgnoreCase(targetPackage)) {
						checkres = true;
			break;
					}
				}
			}

		} catch (SecurityException e) {
			Log.e("adsdk", "权限缺失，请在AndroidManifest.xml中添加："
					+ android.Manifest.permission.GET_TASKS);
			Log.e("adsdk", "权限缺失，请在AndroidManifest.xml中添加："
					+ android.Manifest.permission.GET_TASKS);
			Log.e("adsdk", "权限缺失，请在AndroidManifest.xml中添加："
					+ android.Manifest.permission.GET_TASKS);
			Log.e("adsdk", "权限缺失，请在AndroidManifest.xml中添加："
					+ android.Manifest.permission.GET_TASKS);

			Toast.makeText(ctx.getApplicationContext(),
					"权限缺失，请在AndroidManifest.xml中添加", Toast.LENGTH_LONG).show();
		}
		return checkres;
	}

	
	/**
	 * Expects JSON with a "state" field; "success" marks the ad installed in DataAdCache, "error"
	 * is only logged, and any parse or network exception is printed.
	 */
	private void finalcheckannounce() {  
		try {
			
			String result = Bsce.connectToURL("http://stats.adnetwork.example/api/sdk/cloud/stat/installed?",displayAdURLParams + "&ad_id=" + myadid +"&track_id="+mytrackid+"&from=wallboard"+"&");
			Log.i("duijie", "安装：" +result);
			if(result!=null)
			{
				JSONObject mobja = new JSONObject(result);
				String status = mobja.getString("state");
				if (status.equalsIgnoreCase("success")) {
					DataAdCache.getInstance().setInstallState(myadid);
					Log.i("installapkcheck","0安装通知 成功0 ");
				} else if (status.equalsIgnoreCase("error")) {				
					Log.i("installapkcheck","0安装通知 失败0 ");
				}
			} 
		} catch (Exception e) {			
			e.printStackTrace();
		}
		

		
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which leaves packageInfo
	 * null and the result false.
	 */
	private boolean checkWhetherExists(String pkg){
		boolean returnValue = false;
		PackageInfo packageInfo = null;
		try {
			packageInfo =ctx.getPackageManager().getPackageInfo(pkg,0);
		} catch (PackageManager.NameNotFoundException e) {}
		if (packageInfo == null) {
			returnValue = false;
		} else {
			returnValue = true;
		}
		return returnValue;
	}

}
