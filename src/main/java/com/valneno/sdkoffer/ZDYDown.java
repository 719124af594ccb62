/*
 * A thread that downloads an APK over HTTP to the storage root, shows its progress in a
 * notification keyed by the ad id, then reports the download, opens the system installer and
 * starts install tracking. The constructor posts a "preparing" notification. run starts a
 * one-second timer that passes the percentage in lent to DAhandler, then streams the body to the
 * file. When lent reaches 100, the last message makes the notification open the APK. After the
 * download, onDownSucc and down record stats, launch the installer and set the "in"+package flag
 * that ZDYBtak reads.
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

public class ZDYDown extends Thread{
	private String downFilePath;
	private String apkUrl;
	private String filesavepath="";
	private Context mydownc ;
	private Notification progressNotification;
	private NotificationManager notificationManager;
	private PendingIntent contentIntent;
	private Timer timerDownLoadThread=new Timer();
	/**
	 * The percentage, 0 to 100, is written by the download thread and read by the timer thread;
	 * the value 100 triggers the completion message.
	 */
	private int lent;
	private String appIdDown="";
	private String displayAdURLParams="";
	private String mnappNamed = "", mPackagenamed = "";
	private String downthreadtr="";
	private ZDYQmmt qumethod;
	private Timer timer1;
	private PendingIntent defaultIntent;
	private Notification defaultNotification;
	
	/**
	 * appid also serves as the notification id through Integer.valueOf(appIdDown), so the progress
	 * updates replace this "preparing" notification.
	 */
	public ZDYDown(Context mydownc2, final String apkUrl2, int appid, String mnappnamed2, String mpackagenamed, String downthread3, Notification progressNotification2, PendingIntent contentIntent3) {
		this.apkUrl =apkUrl2;
		this.appIdDown = "" + appid;
		displayAdURLParams = QuMiConnectCore.getURLParamsZDY();
		lent = 0;
		qumethod = new ZDYQmmt();
		mnappNamed = mnappnamed2;
		mPackagenamed = mpackagenamed;
		mydownc = mydownc2;
		downthreadtr = downthread3;
		progressNotification = progressNotification2;
		contentIntent = contentIntent3;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			
			filesavepath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}else{
			String retPath1 = mydownc.getFilesDir().getPath();
			filesavepath = retPath1;
		}
		defaultNotification = new Notification();
		defaultNotification.icon = android.R.drawable.stat_sys_download_done;
		defaultNotification.tickerText = "下载";
		Intent intentdef= new Intent();  
	    intentdef.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    defaultIntent = PendingIntent.getActivity(mydownc, 0, intentdef, 0);
		
		notificationManager = (NotificationManager) mydownc.getSystemService(mydownc.NOTIFICATION_SERVICE);
		defaultNotification.setLatestEventInfo(mydownc,  "准备下载", "接收数据中,即将下载"+mnappNamed, defaultIntent);
		notificationManager.notify(Integer.valueOf(appIdDown), defaultNotification);
	}

	/**
	 * Field initializers run during construction, so this Handler and DAhandler bind to the
	 * constructing thread's Looper, and the toast and notification updates run there, not on the
	 * download thread.
	 */
	final Handler mainHandler = new Handler();

	// Create runnable for posting
	final Runnable mMakeNotice = new Runnable() {
		public void run() {
			Toast.makeText(mydownc, "应用已经开始下载", Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Alternates the ".." and "..." suffix put on msg.obj, which DAhandler does not read; it shows
	 * lent directly.
	 */
	boolean tmpCount = true;
	
	@Override
	public void run() {
		mainHandler.post(mMakeNotice);
		
		// Refresh the progress notification every second until the download is done
		TimerTask taskDownLoadThread = new TimerTask() {
			public void run() {
				Message msg = new Message();  
				msg.what = 0;
				if(tmpCount){
					tmpCount= false;
					msg.obj = lent+"..";
				}else{
					tmpCount= true;
					msg.obj =lent+"...";
				}
				DAhandler.sendMessage(msg);
				// lent reaches 100 when the byte count equals the content length or after the
				// stream ends; the timer then stops after sending message 1.
				if(lent == 100){
					msg.what = 1;					
					timerDownLoadThread.cancel();
					DAhandler.sendEmptyMessage(1);
				}
			}
		};
		timerDownLoadThread.schedule(taskDownLoadThread, 0, 1*1000);
		
		// Marks the app name as downloading (value 1) and records the start time.
		SA appstats = new SA(mydownc, "qumiAppStats");
		appstats.putInt(""+mnappNamed, 1);
		appstats.putLong(mnappNamed+"dStart", System.currentTimeMillis());
		
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(apkUrl);
		HttpResponse response;
		try {
			
			response = client.execute(get);
			// A non-200 status becomes an IOException, which cancels the timer, skips every
			// completion step and leaves the notification at its last percentage.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
			HttpEntity entity = response.getEntity();
			// The length is -1 when the server gives none; lent then stays 0 until it is forced to
			// 100 after the loop.
			long length = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				File file = new File(filesavepath + File.separator + mnappNamed+".apk");
				if (!file.exists()) {
					new File(mydownc.getFilesDir().getPath()).mkdirs();
				}

				// Creates an empty world-readable file of the same name in the internal files
				// directory. When that is also the storage root, the FileOutputStream below
				// truncates this same file and keeps its mode.
				mydownc.openFileOutput(mnappNamed+".apk", Context.MODE_WORLD_READABLE + Context.MODE_APPEND).close();
				fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int ch = -1;
				int count = 0;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					if (length > 0) {
						// Float math keeps 100*count from overflowing int; for example, 500000 of
						// 2000000 bytes gives 25.
						lent = (int) (100.0F*count/length);
						if(lent < 0){
							
						}
					}
					
				}

				}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			// Forcing 100 makes the timer send the completion message even when the content length
			// was unknown.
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
	 * Runs on the download thread. It records the finish time, maps "grid"+package to the ad id
	 * and reports the download; a failed report is only printed.
	 */
	private void onDownSucc() {
		SA appstats = new SA(mydownc, "qumiAppStats_zdy");
		appstats.putLong(mnappNamed+"dFinishTime_zdy", System.currentTimeMillis());
		SA banAdCache = new SA(mydownc, "qumigridid");
		banAdCache.putValue("grid"+mPackagenamed, appIdDown);

		try {
			String result = Bsce.connectToURL("http://stats.adnetwork.example/api/sdk/cloud/stat/downloaded?",displayAdURLParams + "&ad_id=" + appIdDown +"&track_id="+downthreadtr+"&from=wallboard"+"&");
			Log.i("duijie", "下载：" +result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
	}
	
	/**
	 * Message 0 refreshes the progress text from lent. Message 1 replaces contentIntent with one
	 * that views the APK as a package archive, so tapping the notification opens the installer.
	 */
	private Handler DAhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int tmpI = msg.what;
			switch (tmpI) {
				case 0:
					progressNotification.setLatestEventInfo(mydownc,  "正在下载 "+mnappNamed+".apk", "下载已经完成:"+lent+"%", contentIntent);
					notificationManager.notify(Integer.valueOf(appIdDown), progressNotification);
					break;
				case 1:
					Intent intentview= new Intent();
					File file = new File(filesavepath + File.separator + mnappNamed+".apk");
					Intent intent= new Intent();
				    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				    intent.setAction(Intent.ACTION_VIEW);    
				    String type = "application/vnd.android.package-archive";            
				    intent.setDataAndType(Uri.fromFile( new File(filesavepath + File.separator + mnappNamed+".apk")), type);  
				    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				    contentIntent = PendingIntent.getActivity(mydownc, 0, intent, 0);
					
					progressNotification.setLatestEventInfo(mydownc,  "下载完成 "+mnappNamed+".apk", "下载已经完成:"+lent+"%", contentIntent);
					notificationManager.notify(Integer.valueOf(appIdDown), progressNotification);
					break;
			}
		}

	};

	/**
	 * The "in"+package flag is set only after the installer is launched, and ZDYBtak needs it
	 * before it sends an activation report.
	 */
	private void down() {
		SA appstats = new SA(mydownc, "qumiAppStats");
		appstats.putLong(mPackagenamed + "dFinishTime", System.currentTimeMillis());
		openApk();
		SA actparams = new SA(mydownc, "qumiads");
		actparams.putInt("in"+mPackagenamed, 1);
	}
	
	private void openApk() {
		File file = new File(filesavepath + File.separator + mnappNamed+".apk");
		Intent intent= new Intent();
	    // NEW_TASK lets startActivity work from a context that is not an activity.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    intent.setAction(Intent.ACTION_VIEW);    
	    String type = "application/vnd.android.package-archive";            
	    intent.setDataAndType(Uri.fromFile( new File(filesavepath + File.separator + mnappNamed+".apk")), type);              
	    mydownc.startActivity(intent);
	    
		// If the package already exists, the install is announced at once. Otherwise ZDYBtak
		// checks on a new timer after 10 seconds and then every 20 seconds, and cancels that timer
		// once the package is installed.
		if (ZDYQmmt.checkWhetherExists(mydownc, mPackagenamed)) {
			qumethod.announceInstalledT(appIdDown, downthreadtr);
		} else {
			// Poll until the package shows up as installed
			timer1 = new Timer();
			timer1.schedule(new ZDYBtak(mydownc,mnappNamed,appIdDown,downthreadtr, timer1, mPackagenamed), 10*1000, 20*1000);
		}
	}
}
