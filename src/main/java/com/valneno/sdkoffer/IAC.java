/*
 * A timer task that waits for an advertised app to be installed and then run, and reports both
 * steps to the server so points can be credited. Ticks do nothing until the package exists. After
 * that, each tick marks the ad in the web view, sends the install report if none has yet
 * succeeded, and starts an inner timer that polls recent tasks for the app. Activation is reported
 * only when GridDown has set the package's "in" flag, and is throttled by stored timestamps. A
 * successful reply raises the stored activation count and may notify the point notifier after the
 * ad's stored duration.
 */
package com.valneno.sdkoffer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class IAC extends TimerTask {
	private String appPackageName;
	private String myadid;
	private int point;
	private boolean exFlag;
	private Context cont;
	private Timer Timerabc;
	private String mtrack;
	private QuMiNotifier qumiNotifier;
	/**
	 * Static, so every instance shares it, and each constructor overwrites it with the activity's
	 * current web view.
	 */
	static WebView webView = null;
	private String murl;
	public IAC(Context ctx, String appName, String advertiseId,
			int minstallpoint,Timer timertemp,String mtrack_id,String oconnectURLParams) {
			this.appPackageName=appName;
			this.myadid=advertiseId;
			this.point=minstallpoint;
			this.exFlag=false;	
			this.Timerabc=timertemp;
			this.cont=ctx;
			this.mtrack=mtrack_id;
			// Captured once here, so later changes to the static notifier are not seen by this
			// task.
			this.qumiNotifier=QmOs.qumiNotifier;
			this.webView=QuMiActivity.webView;
			this.murl=oconnectURLParams;
		    
	}

	/**
	 * Runs on the looper of the thread that created this task; timer threads send through it so
	 * that the WebView is only touched on that thread. what 0 loads msg.obj as a URL, and what 1
	 * goes back.
	 */
	Handler myupdatewebviewstate=new Handler(){
   	 	@Override  
	    public void handleMessage(Message msg)   
	    {  
	        super.handleMessage(msg);   
	        int state = msg.what;   
	          
	        switch(state)   
	        {   
	           case 0:   
	        	   if(webView!=null){
		        	webView.loadUrl(msg.obj+"");	  
	        	   }
	              break;
	           case 1:  
	        	   if(webView!=null){
	        		  webView.goBack(); 
	        	   }
	              break; 	        
	        
	        }   
	    }   
   	};
	public void run() {
		if(!exFlag)
		{
			// Until the package is installed, every tick returns without doing anything.
			if(checkExists(appPackageName)) {
				
				// A new inner timer is started on each tick that finds the app installed; each one
				// polls 3 s after start and then every 10 s.
				final Timer timerseaThread=new Timer();
				 timerseaThread.schedule(new TimerTask() {
				        public void run() {
		
				        	boolean runflg=checkRun(appPackageName);
				        	
				        	if(runflg)
				        	{
				        		//----防重复奖励逻辑
				        		SA appactc = new SA(cont, "qumiactan");
				        		int actcount = appactc.getInt(myadid+"actcount");
				        		
				        	 	long acttime=appactc.getLong(myadid+"acttime");
				        	 	
				        	    if(QuMiActivity.webView!=null) {
				        		   
				        		    Message msg3 = new Message();
				        			msg3.what=0;
				        			msg3.obj="javascript:updateState("+myadid+", 1)";
				        			myupdatewebviewstate.sendMessage(msg3);   
				        	    }
				        	    
				        	    SA actparams = new SA(cont, "qumiads");
								String actkey = "in" + appPackageName;

								// Requires the flag set by GridDown.down(); without it the inner
								// timer stops and no activation is sent.
								if (actparams.getInt(actkey) == 1) {
									
									// Example: if the last attempt was 4000 ms ago, 4000 < 10000,
									// so nothing is sent and the inner timer still cancels below.
									if (System.currentTimeMillis() - acttime >= 10000) {// 判断短时间内只发送一次激活请求
										
										// 记录时间---防止重复激活通知
				        		        SA appactcd3 = new SA(cont, "qumiactan");
				        		        // Stamped before the request is made, so a failed request
				        		        // also blocks further attempts for 10 s.
				        		        appactcd3.putLong(myadid+"acttime", System.currentTimeMillis());
									
										// With dcflg set, 30 s must also have passed since the
										// last successful activation, which announceact stores
										// under acttimeann.
										if(QuMiConnect.dcflg)
										{
						        			SA adcachef=new SA(cont, "qumiads");
						        			int timetodelay=adcachef.getInt(appPackageName+"dur");

										SA appactcd = new SA(cont, "qumiactan");
										long mytime=appactcd.getLong(myadid+"acttimeann");

											if (System.currentTimeMillis() - mytime > 30000) {

													announceact(Integer.valueOf(myadid), appPackageName, point, actcount, mtrack);
												}
					        		   
										}else{

												announceact(Integer.valueOf(myadid), appPackageName, point, actcount, mtrack);
										}
										

									}
								}
								// Cancelled on the first poll that finds the app running, whether
								// or not a request went out.
								timerseaThread.cancel();// 取消定时器，确保激活之后不再去读取
				        	}

				        }
				    }, 3000, 10000);
			
			
			// Sent on every tick that finds the app installed, independent of the inner timer and
			// of any activation.
			Message msg = new Message();
			msg.what=0;
			msg.obj="javascript:updateState("+myadid+", 1)";
			myupdatewebviewstate.sendMessage(msg);   
			
				 		String tempStrInsAn;
		 		    	SA appinscb=new SA(cont, "qumiinsan");
			    		// Only finalcheckannounce writes this key, and only the value "1" after a
			    		// successful reply; null means no install report has succeeded yet.
			    		tempStrInsAn=appinscb.getValue(myadid+"anins");			    		
			    		if (tempStrInsAn==null){
			    			// The network call runs on this timer thread and blocks later ticks
			    			// until it returns.
			    			finalcheckannounce();
                      
			    		}else{
			    			if (tempStrInsAn.equalsIgnoreCase("1")){
			    				if (Timerabc!=null)
			    				Timerabc.cancel();
			    			}
                      
			    		}
		}
		
		}
	}

	/**
	 * Runs the request on a new thread so the polling timer is not blocked. On state success it
	 * stores count + 1 and the time. If return_point is "true" and a notifier exists, it pushes
	 * the balance to the web view and, when point > 0, delays a points update.
	 */
	protected void announceact(final int adidActive1, final String packageName1,
			final int mactivePoint1,final int actcount2,final String mtrack_id5) {

		new Thread(new Runnable(){
			

			@Override
			public void run() {
            	String connectURLParams=murl;
            	
            	String URLTostat="http://exp.offersdk.example/api/sdk/wallboard/stat/actived?";
            	// active_count carries the count before this activation; the stored count only
            	// advances after a success reply.
            	connectURLParams+="&"+"ad_id="+adidActive1+"&"+"active_count="+actcount2+"&track_id="+mtrack_id5+"&";
    
            	String result=Bsce.connectToURL(URLTostat, connectURLParams);
            	if(result!=null)
            	{
            	    try {
                            JSONObject ac=new JSONObject(result);
                            String status=ac.getString("state");
                            
                            // data, return_point and balance_point are read before state is
                            // checked, so a reply without them throws JSONException and only the
                            // JSON error is logged.
                            JSONObject data=new JSONObject(ac.getString("data"));
                            String returnPoint=data.getString("return_point");
                            int balancePoint=data.getInt("balance_point");
                            if(status.equalsIgnoreCase("success"))
                            {
                         	   //记录激活次数
                         		SA appactcd = new SA(cont, "qumiactan");
                       			appactcd.putInt(adidActive1+"actcount", actcount2+1);
                       			
                       			//记录激活时间
                         		
                         		appactcd.putLong(adidActive1+"acttimeann", System.currentTimeMillis());
                         		
                            	if(returnPoint.equalsIgnoreCase("true"))
                            	{               		
                            		if(qumiNotifier!=null)
                					{
                            		
                            		   if(QuMiActivity.webView!=null) {
                            		    Message msg4 = new Message();
                            			msg4.what=0;
                            			msg4.obj="javascript:updatePoint("+balancePoint+")";
                            			myupdatewebviewstate.sendMessage(msg4);   
                            		  }

                                		int tgpoint=data.getInt("point");
                                		if(tgpoint>0)
                                		{
                                		
                                			String verifycodet=data.getString("verifycode");
                                			
                                			// 按广告时长延时后通知积分更新
                                			new Thread(new Runnable(){
      			                              @Override
      			                              public void run() {
      			                            	SA adcachef=new SA(cont, "qumiads");
      			                            	int timetodelay=adcachef.getInt(appPackageName+"dur");
      												// Example: a stored duration of 15 gives (15 + 2) *
      												// 1000 = 17000 ms; a negative value is raised to 1,
      												// which gives 3000 ms.
      												if(timetodelay<0){
      													timetodelay=1;
      												}
      												Timer anact=new Timer(); 
      												 anact.schedule(new TimerTask() {  
      												        public void run() {  
      														qumiNotifier.getUpdatePoints(balancePoint, tgpoint);
      												        }  
      												    }, (timetodelay+2)*1000);
      			                              }
      			                        }).start();
                                		}
                					}
                            	}else{
                            		Log.i("激活积分奖励", "无需奖励积分 ");
                            	}
                            }else if(status.equalsIgnoreCase("error"))
                            {
                            	Log.i("offersdk激活通知", "激活通知 失败 ");
                            }
            	    } catch (JSONException e) {
                     Log.i("激活通知时", "json错误");
            	   }
            	}
			}
		}).start();

	}

	/**
	 * Checks up to 64 recent tasks, resolving each base intent to its activity's package and
	 * comparing names case-insensitively; it returns true on the first match. Without task
	 * permission, the SecurityException is logged, a toast is posted to the main looper and the
	 * result is false.
	 */
	protected boolean checkRun(String packageName) {
    ActivityManager am=(ActivityManager)cont.getSystemService(Context.ACTIVITY_SERVICE);  
    PackageManager pm=cont.getPackageManager();  
    
    boolean found=false;
    try
    { 
		List<ActivityManager.RecentTaskInfo> recentTasks=am.getRecentTasks(64, 0);
		for (ActivityManager.RecentTaskInfo ti : recentTasks) {  
		Intent baseIntent=ti.baseIntent;  
		ResolveInfo resolveInfo=pm.resolveActivity(baseIntent, 0);
		if(resolveInfo != null){  
		String taskPackageName=resolveInfo.activityInfo.packageName;  
		int id=ti.id;

		if(taskPackageName.equalsIgnoreCase(packageName))
		{
			found=true;
			break;
		}
		}  
		}  
	}
	catch(SecurityException e)
	{ 
		Log.e("offersdk", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
		Log.e("offersdk", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
		Log.e("offersdk", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
		// checkRun runs on a Timer thread: the toast is shown from the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(cont, "权限缺失，请在AndroidManifest.xml中添加", Toast.LENGTH_LONG).show();
			}
		});
	}
    return found;  
 }
	

  /**
   * Same test as GridQmmt.checkWhetherExists: true only if the PackageManager finds the package.
   */
  private boolean checkExists(String packageName) {
        boolean returnValue=false;
		PackageInfo packageInfo = null;  
        try{  
        	packageInfo = cont.getPackageManager().getPackageInfo(packageName, 0);  
        }catch(PackageManager.NameNotFoundException e){}  
        if(packageInfo == null){  
            returnValue = false;  
        }else{  
            returnValue = true;  
        }  
        return returnValue;  
	}
	
	 /**
	  * Sends the installed stat with ad id and track id. A success reply stores "1" under ad id +
	  * "anins". Any reply that parses fully cancels the outer timer, even when its state is error.
	  * A null reply or any exception leaves the timer running, so the next tick retries.
	  */
	 private void finalcheckannounce()
     {
 		try
 		{
	    	String connectURLParams=murl;
	    	connectURLParams+="&"+"ad_id="+myadid+"&"+"&track_id="+mtrack+"&";
	    	String URLInsSca="http://exp.offersdk.example/api/sdk/wallboard/stat/installed?";

	    	String result=Bsce.connectToURL(URLInsSca, connectURLParams);
	    	
	    	if(result==null)
	        {
	    		Log.i("安装通知", "通知失败或者无返回");
	        }else{
	        	JSONObject objAnnounceInstalled=new JSONObject(result);
	            String status=objAnnounceInstalled.getString("state");
	            
	            // data with return_point and point must be present; if any is missing, the
	            // exception skips both the flag and the timer cancel.
	            JSONObject jdatab=new JSONObject(objAnnounceInstalled.getString("data"));
	            String tgss=jdatab.getString("return_point");
	            int tgaa=jdatab.getInt("point");
	            
	            if(status.equalsIgnoreCase("success"))
	            {
	            	SA appinsd=new SA(cont, "qumiinsan");
		            appinsd.putValue(myadid+"anins", "1");
	            }else if(status.equalsIgnoreCase("error"))
		        {
		            Log.i("发送安装通知", "安装通知 失败 ");
		        } 
		        if (Timerabc!=null)
		        Timerabc.cancel();
	        }
 		}catch (Exception e) {
 		}
     }
}
