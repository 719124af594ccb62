/*
 * Downloads an advertised APK on its own thread, shows the progress in a notification, then opens
 * the package installer and reports the download and install. The constructor picks the save
 * directory and posts a "preparing" notification under the ad id. run() writes the file while
 * updating the shared percentage lent, which a one-second timer reads and sends to DAhandler to
 * refresh that same notification. After a successful download, onDownSucc, down and openApk run in
 * that order; openApk either reports the install at once or schedules Btak to poll for it. The
 * Handler fields bind to the looper of the thread that constructs the object, so it must be built
 * on a thread that has one, such as the main thread.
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

public class Da extends Thread {

	/* 全局上下文 */
	private Context mydownc;
	/* 广告ID */
	private final String appIdDown;
	/* APKURL */
	private String apkUrl;
	/* URL参数 */
	private String displayAdURLParams;
	/* appName */
	private String mnappNamed;
	/**
	 * mPackagenamed is the package name used for the installed check and as part of the stored
	 * keys; downthreadtr is the track id sent with every report.
	 */
	private String mPackagenamed, downthreadtr;
	private Notification notification;
	private PendingIntent contentIntent;
	private String downFilePath;
	private Qmmt qumethod;
	private PendingIntent startIntent;

	public Da(Context mycontdd, String apkURL, int appid,
			String mdappNamed, String mPackagenameda, String mtrackId,
			Notification notice, PendingIntent clickIntent) {
		apkUrl = apkURL;
		// The ad id's string form doubles as the notification id through Integer.valueOf; it
		// always parses, because it comes from an int.
		appIdDown = String.valueOf(appid);

		displayAdURLParams = QuMiConnectCore.getURLParams();
		lent = 0;
		qumethod = new Qmmt();

		mnappNamed = mdappNamed;
		mPackagenamed = mPackagenameda;
		mydownc = mycontdd;
		downthreadtr = mtrackId;
		notification = notice;
		contentIntent = clickIntent;
		// The APK goes to the root of external storage when that is mounted, and otherwise to this
		// app's private files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdpath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			filesavepath = sdpath;
		} else {
			String path = mydownc.getFilesDir().getPath();

			filesavepath = path;
		}

		// This notification and every later progress notification share the ad id as their id, so
		// each one replaces the one before.
		startNotification = new Notification();
		startNotification.icon = android.R.drawable.stat_sys_download_done;
		startNotification.tickerText = "下载";

		Intent startInthnt = new Intent();
		startInthnt.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startIntent = PendingIntent.getActivity(mydownc, 0, startInthnt, 0);
		notificationManager = (NotificationManager) mydownc
				.getSystemService(Context.NOTIFICATION_SERVICE);
		startNotification.setLatestEventInfo(mydownc, "准备下载", "接收数据中,即将下载"
				+ mnappNamed, startIntent);

		notificationManager.notify(Integer.valueOf(appIdDown),
				startNotification);
	}

	/**
	 * tmpCount flips on every tick, so the progress text alternates, for example "42.." then
	 * "42...".
	 */
	boolean tmpCount = true;
	private Timer timerDownLoadThread = new Timer();

	@Override
	public void run() {
		// The toast runs on the constructing thread's looper, because toasts cannot be shown from
		// this worker thread.
		mainHandler.post(mMakeNotice);

		// Refresh the progress notification once per second until the download completes or fails
		timerDownLoadThread.schedule(new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				if (tmpCount) {

					tmpCount = false;
					msg.obj = lent + "..";

				} else {

					tmpCount = true;
					msg.obj = lent + "...";

				}
				DAhandler.sendMessage(msg);
				// The timer stops itself only once lent reaches 100. On a failed download the
				// catch blocks cancel it instead, so it never keeps ticking.
				if (lent == 100) {
					msg.what = 1;
					timerDownLoadThread.cancel();
					DAhandler.sendEmptyMessage(1);
				}
			}

		}, 0, 1000);

		// Before the request starts, this stores 1 under the app name and the start time under the
		// app name plus "dStart".
		SA appstats = new SA(mydownc, "qumiAppStats");
		appstats.putInt("" + mnappNamed, 1);
		appstats.putLong(mnappNamed + "dStart", System.currentTimeMillis());
		long length;
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		HttpResponse response = null;

		// Create new HTTP Client
		HttpClient httpClient = new DefaultHttpClient();

		// Define request method type
		HttpGet httpget = new HttpGet(
				apkUrl);

		try {

			// Get response
			response = httpClient.execute(httpget);
			// A non-200 status is turned into an IOException, so it reaches the same catch block
			// that cancels the timer.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}

			// Get the length of the file, from the response header
			HttpEntity entity = response.getEntity();
			// getContentLength returns a negative value when the size is unknown. In that case
			// lent stays 0 until it is forced to 100 after the loop.
			length = entity.getContentLength();

			// Initiate input stream for downloading apk file
			is = entity.getContent();

			if (is != null) {

				File file = new File(filesavepath + File.separator
						+ mnappNamed + ".apk");

				// When the target file does not exist yet, this creates the private files
				// directory, not filesavepath.
				if (!file.exists()) {
					File p = null;
					p = new File(mydownc.getFilesDir().getPath());
					p.mkdirs();
				}
				// This creates, or keeps, a file of the same name in the private files directory
				// with append and world-readable modes, and closes it without writing anything.
				mydownc.openFileOutput(mnappNamed + ".apk",
						Context.MODE_APPEND | Context.MODE_WORLD_READABLE).close();
				fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int ch = -1;
				int count = 0;

				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					if (length > 0) {
						// The percentage is computed in float arithmetic. For example, 512000
						// bytes of 1024000 gives 100.0 * 512000 / 1024000 = 50.
						lent = (int) (100.0F * count / length);
						if (lent < 0) {

							continue;
						}
					}
				}

			}

			// Close the output stream
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}

			// Forcing 100 here lets the timer's next tick send message 1 even when the content
			// length was unknown.
			lent = 100;
			onDownSucc();
			down();

		} catch (ClientProtocolException e) {
			timerDownLoadThread.cancel();
		} catch (IOException e) {
			timerDownLoadThread.cancel();
			Log.i("IOException", "IOExceptiona upgrading");
		}

	}

	/**
	 * Stores the ad id under "ban" plus the package name, then reports the download with
	 * from=banner. Any exception from the report is printed and otherwise ignored.
	 */
	private void onDownSucc() {
		SA banAdCache = new SA(mydownc, "qumibannerid");
		banAdCache.putValue("ban" + mPackagenamed,appIdDown);
		try {
			Bsce.connectToURL("http://apt.adnet.example/api/sdk/stat/downloaded?",
					displayAdURLParams + "&ad_id=" + appIdDown + "&track_id="
							+ downthreadtr + "&from=banner" + "&");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private NotificationManager notificationManager;

	private Notification startNotification;

	private int lent;

	/* 下载状态更新 */
	private android.os.Handler DAhandler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				notification.setLatestEventInfo(mydownc, "正在下载 "
						+ mnappNamed + ".apk", "下载已经完成:" + lent + "%",
						contentIntent);
				notificationManager.notify(Integer.valueOf(appIdDown),
						notification);
				break;
			case 1:
				Intent opInthnt = new Intent();
				File apkfile = new File(filesavepath + File.separator
						+ mnappNamed + ".apk");
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
				intent.setDataAndType(Uri.fromFile(new File(filesavepath
						+ File.separator + mnappNamed + ".apk")), type);
				// setFlags overwrites the two flags added above, so this pending intent carries
				// only REORDER_TO_FRONT.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				contentIntent = PendingIntent.getActivity(mydownc, 0, intent,
						0);
				notification.setLatestEventInfo(mydownc, "下载完成 "
						+ mnappNamed + ".apk", "下载已经完成:" + lent + "%",
						contentIntent);
				notificationManager.notify(Integer.valueOf(appIdDown),
						notification);
				break;
			}
		}
	};

	/* APK保存目录 */
	private String filesavepath = "";

	/**
	 * Records the finish time under the package name and opens the installer. It then sets "in"
	 * plus the package name to 1 in "qumiads", the flag that GridBtak checks before reporting an
	 * activation.
	 */
	private void down() {

		SA appstats = new SA(mydownc, "qumiAppStats");
		appstats.putLong(mPackagenamed + "dFinishTime",
				System.currentTimeMillis());
		openApk();

		SA actparams = new SA(mydownc, "qumiads");
		actparams.putInt("in" + mPackagenamed, 1);
	}

	private Timer timer1;

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because mydownc may not be an Activity. If the package is
	 * already installed when the installer opens, the install is announced at once. Otherwise Btak
	 * runs every 20 s after a first wait of 10 s, and it receives timer1 so that it can stop it.
	 */
	private void openApk() {
		File apkfile = new File(filesavepath + File.separator + mnappNamed
				+ ".apk");

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(new File(filesavepath
				+ File.separator + mnappNamed + ".apk")), type);
		mydownc.startActivity(intent);

		if (Qmmt.checkWhetherExists(mydownc, mPackagenamed)) {
			qumethod.announceInstalledT(appIdDown, downthreadtr);
		} else {
			// Poll until the package shows up as installed
			timer1 = new Timer();
			timer1.schedule(new Btak(mydownc, mnappNamed, appIdDown,
					downthreadtr, timer1, mPackagenamed), 10000L,
					20000L);
		}

	}

	final Handler mainHandler = new Handler();

	final Runnable mMakeNotice = new Runnable() {
		public void run() {
			Toast.makeText(mydownc, "应用已经开始下载", Toast.LENGTH_LONG).show();
		}
	};
}
