/*
 * Downloads an APK over HTTP on its own thread and shows the progress in a status-bar
 * notification. The file is saved under external storage when it is mounted, or else under the
 * app's files directory. The constructor picks that directory and posts a placeholder notification
 * keyed by the ad id. run() then shows a toast and starts a one-second timer that passes the
 * shared progress field lent to DAhandler, while it streams the response body to disk. Once the
 * stream ends, lent is forced to 100, a downloaded stat is sent, the installer is launched and
 * install tracking starts; a failure only cancels the timer.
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

public class GridDown extends Thread {
	private String downFilePath;
	/**
	 * Sends a progress tick every second; cancelling it on completion or failure is final, because
	 * a cancelled Timer cannot be scheduled again.
	 */
	private Timer timerDownLoadThread=new Timer();
	private Timer timer1;
	private String apkUrl;
	private String appIdDown;
    private String downthreadtr;
    private Notification notification;
    private PendingIntent contentIntent;
    private NotificationManager notificationManager;
    private Context mydownc;
    
    private Notification initialNotification;
	private PendingIntent initialIntent;
	
	private String displayAdURLParams;
	/**
	 * Progress percent, written by the download loop and read on the timer thread and in
	 * DAhandler; it stays 0 during the loop when the server gives no content length.
	 */
	private int lent;
	private GridQmmt qumethod;
	private String mnappNamed;
	private String mPackagenamed;
	/**
	 * Toggled on every tick so msg.obj alternates between two and three trailing dots; DAhandler
	 * builds its text from lent, not msg.obj.
	 */
	boolean tmpCount=true;
	
	/**
	 * Bound to the looper of the thread that constructs this object, so mMakeNotice runs there; a
	 * no-argument Handler needs that thread to have a Looper.
	 */
	Handler mainHandler = new Handler();

	/**
	 * Also bound to the constructing thread's looper: what 0 refreshes the progress text, and what
	 * 1 switches the notification to a completed state whose tap opens the APK.
	 */
	private Handler DAhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int state = msg.what;
			switch (state) {
			case 0:
				notification.setLatestEventInfo(mydownc, "正在下载 "+mnappNamed+".apk",
						"下载已经完成:"+lent+"%",
						contentIntent);
				// The id is appIdDown parsed back to an int, so the placeholder, progress and
				// completed notifications replace one another rather than stacking.
				notificationManager.notify(Integer.valueOf(appIdDown),
						notification);
				break;
			case 1:

				Intent intent1 = new Intent();
				File file = new File(filesavepath + java.io.File.separator
						+mnappNamed + ".apk"); 
				 
				 Intent apkintent = new Intent();
				 apkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				 apkintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				 apkintent.setAction(android.content.Intent.ACTION_VIEW);
				  
				 String type = "application/vnd.android.package-archive";
				  
				 // Same path the download writes to, so tapping the completed notification hands
				 // that exact file to the package installer.
				 apkintent.setDataAndType(Uri.fromFile(new File(filesavepath + java.io.File.separator
							+ mnappNamed + ".apk")), type);
				 // setFlags replaces the NEW_TASK and NO_HISTORY flags added above, leaving only
				 // REORDER_TO_FRONT on this intent.
				 apkintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
				  
				PendingIntent mypanpd = PendingIntent.getActivity(mydownc, 0,
						apkintent, 0);
				contentIntent = mypanpd;

				notification.setLatestEventInfo(mydownc, "下载完成 "+mnappNamed+".apk",
						"下载已经完成:"+lent+"%",
						contentIntent);
				notificationManager.notify(Integer.valueOf(appIdDown),
						notification);
				break;
			}
		}
	};

	/**
	 * Field initializers run before the constructor body, so the constructor's assignment is the
	 * value every later path build sees.
	 */
	private String filesavepath="";

    public GridDown(Context mycontdd, String apkUrl,int appid,String mdappNamed,String mPackagenameda,String mtrackId,Notification notif,PendingIntent pendingIntent) {
        this.apkUrl = apkUrl;
        // Kept as a string and re-parsed with Integer.valueOf each time it serves as a
        // notification id.
        this.appIdDown = ""+appid;
        this.displayAdURLParams = QuMiConnectCore.getURLParams();
        this.lent = 0;
        this.qumethod = new GridQmmt();
        this.mnappNamed = mdappNamed;
        this.mPackagenamed = mPackagenameda;
        this.mydownc = mycontdd;
        this.downthreadtr = mtrackId;
        this.notification = notif;
        this.contentIntent = pendingIntent;

        String retPath = new String("");
		// Example: with storage mounted, an app named Foo is saved as <external root>/Foo.apk;
		// otherwise it is saved as <files dir>/Foo.apk.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			retPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			filesavepath=retPath;
		} else {
			retPath = mydownc.getFilesDir().getPath();
			filesavepath=retPath;
		}
		
		initialNotification = new Notification();
		initialNotification.icon = android.R.drawable.stat_sys_download_done;
		initialNotification.tickerText = "下载";
		Intent intent1 = new Intent();
		intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
		initialIntent = PendingIntent.getActivity(mydownc,
				0, intent1, 0);
		notificationManager = (NotificationManager) mydownc
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		initialNotification.setLatestEventInfo(mydownc,
				"准备下载", "接收数据中,即将下载"+mnappNamed,
				initialIntent);
		// Posted during construction, before start(), so the placeholder appears even before the
		// download thread runs.
		notificationManager.notify(Integer.valueOf(appIdDown),
				initialNotification);
    }

    final  Runnable mMakeNotice = new Runnable(){

		@Override
		public void run() {
			Toast.makeText(mydownc, "应用已经开始下载", Toast.LENGTH_LONG).show();
		}
    	
    };

    public void run() {
    	
    	// run() executes on this worker thread, so the toast is posted to mainHandler's looper.
    	mainHandler.post(mMakeNotice);
    	
        timerDownLoadThread.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                if(tmpCount){
                	tmpCount=false;
                    msg.obj = (lent)+".."; 
                }else{
                	tmpCount=true;
                    msg.obj = (lent)+"..."; 
                }

                DAhandler.sendMessage(msg);         
                
                // After the loop sets lent to 100, the next tick has already queued a 100% update;
                // it then stops the timer and sends what 1 for the completed notification.
                if(lent==100){
                	msg.what = 1;
                	
                	timerDownLoadThread.cancel();
                	DAhandler.sendEmptyMessage(1);
                }
              
            }
        }, 0, 1000);
        
	 	  //记录广告启动时间
	 	   SA appstats=new SA(mydownc, "qumiAppStats");
	 	   	// Stores 1 under the app name and the start time under name + "dStart"; down() later
	 	   	// stores the finish time keyed by package name instead.
	 	   	appstats.putInt(""+mnappNamed, 1);
	        appstats.putLong("" + this.mnappNamed + "dStart", System.currentTimeMillis());
        
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(apkUrl);
		HttpResponse response;
		try {
			response = client.execute(get);
			// A non-200 status jumps to the IOException handler, so nothing is written to disk and
			// no stat is sent.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
			HttpEntity entity = response.getEntity();
			// -1 when the server sends no length; the loop then skips the percent update.
			long length = entity.getContentLength();
			InputStream is = entity.getContent();

			FileOutputStream fileOutputStream = null;
			if (is != null) {

				File file = new File(filesavepath + File.separator
						+mnappNamed + ".apk");
                 
				if(!file.exists()){
					// Creates the app's files directory, not filesavepath's directory.
					new File(mydownc.getFilesDir().getPath()).mkdirs();
					
				} 

				// Opening in append mode and closing creates an empty file in the app's files
				// directory; that is the same file as below only when external storage was not
				// mounted.
				mydownc.openFileOutput(mnappNamed + ".apk",
						Context.MODE_APPEND | Context.MODE_WORLD_READABLE).close();
				// Opens without append, so any earlier file at this path is truncated.
				fileOutputStream = new FileOutputStream(file);

				byte[] buf = new byte[1024];
				int ch = -1;
				int count = 0;
				while ((ch = is.read(buf)) != -1) {

					fileOutputStream.write(buf, 0, ch);
					count += ch;
					if (length > 0) {
						// Example: 512000 of 2048000 bytes gives 100.0 * 512000 / 2048000 = 25;
						// the float multiply keeps large byte counts from overflowing int.
						lent = (int) (100.0F * count / length); 
						if(lent<0){
						}
					} 
            
				}
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			// Forced to 100 even when the length was unknown, so the timer still reaches its
			// completion branch.
			lent=100;
			// The downloaded stat is sent before down() records the finish time and launches the
			// installer.
			onDownSucc();
			down();
		} catch (ClientProtocolException e) {
			// On failure the notification stays at the last progress shown, and no stat is sent.
			timerDownLoadThread.cancel();
		} catch (IOException e) {
			timerDownLoadThread.cancel();
			Log.i("IOException", "IOExceptiona upgrading");
		}
	} 

	/**
	 * Stores appIdDown under "grid" + package name, then sends the downloaded stat with the shared
	 * URL params plus ad id, track id and from=grid; errors are printed and swallowed so down()
	 * still runs.
	 */
	private void onDownSucc() {
    	
    	SA banAdCache=new SA(mydownc, "qumigridid");
    	banAdCache.putValue("grid"+mPackagenamed, appIdDown);
    	String URLTostat="http://www.offersdk.example/api/sdk/cloud/stat/downloaded?";
    	String connectURLParams=displayAdURLParams;
    	connectURLParams+="&ad_id="+appIdDown+"&track_id="+downthreadtr+"&from=grid"+"&";
    	
    	try
    	{
	    	String result=Bsce.connectToURL(URLTostat, connectURLParams);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private void down() {
    	 //记录广告下载完成时间
        SA appstats=new SA(mydownc, "qumiAppStats");
        // Keyed by package name, unlike the start time, which run() keys by app name.
        appstats.putLong("" + this.mPackagenamed + "dFinishTime", System.currentTimeMillis());
        openApk();
        
        SA actparams = new SA(mydownc, "qumiads");
        String key="in"+mPackagenamed;
        // IAC checks this "in" + package flag before it sends any activation request, so
        // activation is only reported for apps downloaded here.
        actparams.putInt(key, 1);
        
    }

	/**
	 * Launches the installer, which needs NEW_TASK when mydownc is not an Activity. If the package
	 * is already installed, the installed stat is sent at once; otherwise GridBtak is scheduled
	 * after 10 s and then every 20 s, with timer1 passed in.
	 */
	private void openApk() {
		File file = new File(filesavepath + java.io.File.separator
				+ mnappNamed + ".apk");
		 
		 Intent intent = new Intent();
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		 intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		 intent.setAction(android.content.Intent.ACTION_VIEW);
		  
		 String type = "application/vnd.android.package-archive";
		  
		 intent.setDataAndType(Uri.fromFile(new File(filesavepath + java.io.File.separator
					+ mnappNamed + ".apk")), type);
		  
		 mydownc.startActivity(intent);
		 
		 if(GridQmmt.checkWhetherExists(mydownc, mPackagenamed)) {
			 qumethod.announceInstalledT(appIdDown, downthreadtr);
		 } else {
			    timer1 = new Timer();
				timer1.schedule(new GridBtak(mydownc, mnappNamed, appIdDown, downthreadtr,timer1,mPackagenamed), 10000, 20000);
		 }

	}

}
