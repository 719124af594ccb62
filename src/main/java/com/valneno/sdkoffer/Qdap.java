/*
 * Downloads an APK over HTTP on its own thread and saves it to external storage, or to the app's
 * files directory when external storage is not mounted, while a status-bar notification keyed by
 * the ad id shows progress. The constructor posts a "preparing" notification. run() starts a
 * one-second timer that reads the shared progress field and messages DAhandler, then streams the
 * response into the file. After the download it records stats, reports it to the server and opens
 * the package installer. Installation is then either announced at once or polled by a repeating
 * Pai task.
 */
package com.valneno.sdkoffer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Qdap extends Thread {
	private String downloadUrl;
	private String displayAdURLParams;
	private String appIdDown;
	private Context context;
	private String appName;
	/**
	 * Kept in 0..100. The download thread writes it and the timer and handler threads read it; it
	 * reaches 100 only after the file is closed.
	 */
	private int progress;
	private Qmmt adUtils;
	private NotificationManager notificationManager;
	private PendingIntent contentIntent;
	private Notification notification;
	private Notification baseNotification;
	private PendingIntent baseIntent;
	private String trackId;
	private Timer timer1;
	private String packageName;
	Handler mainHandler = new Handler();
	private Timer timerDownLoadThread = new Timer();
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs Qdap. Message 0
	 * redraws the progress notification. Message 1 replaces contentIntent with one that opens the
	 * installer on the saved APK.
	 */
	private Handler DAhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				notification.setLatestEventInfo(context, "正在下载 " + appName
						+ ".apk", "下载已经完成:" + progress + "%", contentIntent);
				// appIdDown is the decimal form of an int, so parsing it gives back the same id,
				// and each notify replaces the earlier notification for this ad.
				notificationManager.notify(Integer.valueOf(appIdDown),
						notification);
				break;
			case 1:
				File file = new File(filesavepath + File.separator + appName
						+ ".apk");
				Intent mintent = new Intent();
				mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				mintent.setAction(Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
				mintent.setDataAndType(Uri.fromFile(new File(filesavepath
						+ File.separator + appName + ".apk")), type);
				mintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				contentIntent = PendingIntent.getActivity(context, 0, mintent,
						0);
				notification.setLatestEventInfo(context, "下载完成 " + appName
						+ ".apk", "下载已经完成:" + progress + "%", contentIntent);
				notificationManager.notify(Integer.valueOf(appIdDown),
						notification);
				break;
			}
		}
	};
	private String filesavepath = "";

	public Qdap(Context mcontext, String url, int appId,
			String appname, String packagement, String qumiTrackid,
			Notification notifcation, PendingIntent pintent) {
		downloadUrl = url;
		// Kept as a string for URLs and preference values, e.g. 123322 becomes "123322".
		appIdDown = appId + "";
		displayAdURLParams = QuMiConnectCore.getURLParams();
		progress = 0;
		adUtils = new Qmmt();
		appName = appname;
		packageName = packagement;
		context = mcontext;
		trackId = qumiTrackid;
		notification = notifcation;
		contentIntent = pintent;

		// The chosen root is used for the download, the notification intent and the installer
		// intent, so all of them point at the same file.
		String path;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			path = context.getFilesDir().getPath();
		}
		filesavepath = path;

		baseNotification = new Notification();
		baseNotification.icon = android.R.drawable.stat_sys_download_done;
		baseNotification.tickerText = "下载";

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		baseIntent = PendingIntent.getActivity(context, 0, intent, 0);

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		baseNotification.setLatestEventInfo(context, "准备下载", "接收数据中,即将下载"
				+ appName, baseIntent);
		// Uses the same id as the later progress notifications, so they replace this one.
		notificationManager.notify(Integer.valueOf(appIdDown), baseNotification);
	}

	public void run() {
		// The toast is posted through mainHandler because run() executes off the constructing
		// thread.
		mainHandler.post(mMakeNotice);
		// 每秒刷新一次下载进度通知，下载完成后切换为安装通知
		timerDownLoadThread.schedule(new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				// tmpCount alternates, so msg.obj switches between "50.." and "50..." on
				// successive ticks.
				if (tmpCount) {
					tmpCount = false;
					msg.obj = progress + "..";
				} else {
					tmpCount = true;
					msg.obj = progress + "...";
				}
				DAhandler.sendMessage(msg);
				// The message 0 just sent already shows 100%. Cancelling from inside the task lets
				// this run finish and stops later ticks.
				if (progress == 100) {
					timerDownLoadThread.cancel();
					msg.what = 1;
					DAhandler.sendEmptyMessage(1);
				}
			}
		}, 0, 1000);
		// Marks appName as started (value 1) and stores the start time under appName + "dStart".
		SA appstats = new SA(context, "qumiAppStats");
		appstats.putInt("" + appName, 1);
		appstats.putLong(appName + "dStart", System.currentTimeMillis());

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(downloadUrl);
		HttpResponse response;
		try {
			try {
				response = client.execute(get);
				// A non-200 status becomes an IOException. The outer catch cancels the timer, so
				// the notification keeps its last progress.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
				}
				HttpEntity entity = response.getEntity();
				// This is -1 when the length is unknown. Progress then stays 0 during the loop
				// until it is forced to 100.
				long length = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fileOutputStream = null;
				if (is != null) {
					File file = new File(filesavepath + File.separator
							+ appName + ".apk");
					if (!file.exists()) {
						new File(context.getFilesDir().getPath()).mkdirs();
					}
					// Opening in append mode creates appName.apk in the app files directory
					// without truncating any existing contents.
					context.openFileOutput(appName + ".apk",
							Context.MODE_APPEND
									| Context.MODE_WORLD_READABLE).close();

					// The actual write goes to filesavepath and truncates any earlier file there.
					fileOutputStream = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch = -1;
					int count = 0;
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
						count += ch;
						if (length > 0) {
							// Example: 512000 of 1024000 bytes gives 50. count is an int, so
							// bodies over Integer.MAX_VALUE bytes would wrap it.
							progress = (int) (count * 100f / length);
							if (progress < 0) {
							}
						}

					}
				}
				fileOutputStream.flush();
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				// This is forced so the timer switches to the install notification even when the
				// length was unknown.
				progress = 100;
				onDownSucc();
				down();
			} catch (ClientProtocolException e) {
				timerDownLoadThread.cancel();
			}
		} catch (IOException e) {
			timerDownLoadThread.cancel();
			Log.i("IOException", "IOExceptiona upgrading");
		}
	}

	/**
	 * Stores the ad id under "pop" + packageName, then reports the download with the URL params,
	 * ad id and track id. Any failure is swallowed, so down() still runs.
	 */
	private void onDownSucc() {
		SA banAdCache = new SA(context, "qumipopid");
		banAdCache.putValue("pop" + packageName, appIdDown);
		try {
			Bsce
					.connectToURL(
							"http://cut.adsdk.example/api/sdk/intercut/stat/downloaded?",
							displayAdURLParams + "&ad_id=" + appIdDown
									+ "&track_id=" + trackId + "&from=intercut");
		} catch (Exception e) {

		}
	}

	boolean tmpCount = true;
	final Runnable mMakeNotice = new Runnable() {
		public void run() {
			Toast.makeText(context, "应用已经开始下载", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Records the finish time under both an app-name key and a package-name key. It opens the
	 * installer before setting "in" + packageName to 1.
	 */
	private void down() {
		SA appstats = new SA(context, "qumiAppStats");
		appstats.putLong("po" + appName + "dFinishTime", System
				.currentTimeMillis());
		appstats.putLong("po" + packageName + "dFinishTime", System
				.currentTimeMillis());
		openApk();
		SA actparams = new SA(context, "qumiads");
		actparams.putInt("in" + packageName, 1);
	}

	private void openApk() {
		File file = new File(filesavepath + File.separator + appName + ".apk");
		Intent intent = new Intent();
		// NEW_TASK is needed because context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(new File(filesavepath
				+ File.separator + appName + ".apk")), type);
		context.startActivity(intent);		
		
		// If Qmmt.checkWhetherExists reports the package, the install is announced immediately.
		// Otherwise Pai runs on timer1 after 10 s and then every 20 s, and it receives timer1
		// itself.
		if (Qmmt.checkWhetherExists(context, packageName)) {
			Qmmt.announceInstalledpop(appIdDown, trackId);
		} else {
			timer1 = new Timer();
			timer1.schedule(new Pai(context, appName, appIdDown,
					trackId, timer1, packageName), 10000, 20000);
		}
	}
}
