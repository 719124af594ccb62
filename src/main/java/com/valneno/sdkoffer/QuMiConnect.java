/*
 * Static entry point for an ad and points SDK. A ConnectQuMi overload stores the context, builds
 * the shared instance, whose constructor registers with QuMiConnectCore, and creates the QD and
 * QmOs helpers; the instance methods then delegate to those helpers. initPopAd polls until
 * myappkey is set, fetches the interstitial list on a worker thread, caches the current image and
 * queues the next two. showPopUpAd and showQuMiExitAd decide whether to show the shared static
 * mDia based on network presence, popUpAllowed and popReady; showPopUpAd also enforces a minimum
 * interval. A ConnectQuMi overload must run first, because the other calls rely on the static
 * fields it sets.
 */
package com.valneno.sdkoffer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ixvarex.window.FnView;
import com.ixvarex.window.Unit;
import com.ixvarex.zdy.AdInfo;
import com.ixvarex.zdy.DownZDYAd;
import com.ixvarex.zdy.GetZDYAdInfo;
import com.ixvarex.zdy.InitZDYAdInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  QuMiConnect
{
    /**
     * Static, so every connect or show call overwrites it, and all static helpers (getcookie,
     * savecookie, the handler, the dialogs) use whichever context was passed last.
     */
    private static  Context ctx;//  application context 

    /**
     * Assigned only by the ConnectQuMi overloads; both getters return null until one of them has
     * run.
     */
    private static QuMiConnect qumiConnectInstance=null;
    
    private static   QmOs qumiOffers=null;
    //展示广告列表的管理者
    private static QD qumiDisplayAd;

    private static  QumiExitAd qumiExitAd;
    private  String QuMiOffersManager="QuMiOffersManager";

    public static String displayAdURLParams;
    /**
     * Minimum seconds between interstitials in showPopUpAd; zero selects the 10-second default.
     */
    public static int myirtime;
    public static int myrtime;
    public static boolean autoRefresh = true;
    /**
     * Not assigned in this class. When false, showPopUpAd builds the dialog without showing it,
     * and showQuMiExitAd falls back to the plain confirm dialog.
     */
    static boolean popReady = true;
    public static String myappkey = "";
    public static boolean dcflg = true;
    public static int dctime = 0;
    public static boolean wlst = true;
    /**
     * Starts true, so popups can be tried before any server reply; initPopAd sets it from the
     * reply's state, and it gates both showPopUpAd and showQuMiExitAd.
     */
    private boolean popUpAllowed = true;

    /**
     * For what 0, it sleeps five seconds on the handler's thread and then shows the existing mDia,
     * which must already have been created; what 3 builds and shows a fresh ODPU. Other codes are
     * ignored.
     */
    private Handler mPopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.e("QuMiConnect", "dismiss");
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mDia.show();
                    break;
                case 3:
                    mDia = new ODPU(ctx, android.R.style.Theme_Translucent_NoTitleBar);
                    mDia.show();
                    break;
                default:
                    break;
            }
        }
    };

    Runnable showPopUp = new Runnable() {
        @Override
        public void run() {
            mDia = new ODPU(ctx, android.R.style.Theme_Translucent_NoTitleBar);
            mDia.show();
        }
    };

    /**
     * Constructors only register with QuMiConnectCore; the QD, QmOs and exit helpers are created
     * by ConnectQuMi, not here.
     */
    public QuMiConnect(Context context,String appid, String appsec) {
    	ctx=context;
    	Log.i("qumi","appid:"+appid);
		QuMiConnectCore.requestQuMiConnect(context,appid,appsec);
	}
    
    public QuMiConnect(Context context,String appid, String appsec,String chhid) {
    	ctx=context;
    	Log.i("qumi","appid:"+appid);
		QuMiConnectCore.requestQuMiConnect(context,appid,appsec,chhid);
	}
    
    public QuMiConnect(Context context,String appid, String appsec,String chhid,String string4) {
    	ctx=context;
    	Log.i("qumi","appid:"+appid);
		QuMiConnectCore.requestQuMiConnect(context,appid,appsec,chhid,string4);
	}

	/*
	 * 获取唯一的QuMiConnect实例
	 */

	public static QuMiConnect getQumiConnectInstance() {
		return qumiConnectInstance;

	}
	/**
	 * Only replaces the stored context; it never creates an instance.
	 */
	public static QuMiConnect getQumiConnectInstance(Context context) {
			ctx=context;
			return qumiConnectInstance;

		}
	
	/**
	 * Clears myappkey so initPopAd waits for a new key. It replaces the instance, the offers
	 * helper and the exit helper on every call, but keeps an existing QD.
	 */
	public static  void  ConnectQuMi(Context context,String appid, String appsec){
		ctx=context;
		myappkey="";
		qumiConnectInstance=new QuMiConnect(context,appid,appsec);
		Log.i("QuMiConnect","2");

		if(qumiDisplayAd==null) qumiDisplayAd=new QD( context); //确保只有一个孔雀广告页面的管理者

		qumiOffers=new QmOs(context);
		qumiExitAd=new QumiExitAd(context);
		
	}
	 
	public void getDisplayAd(  TDAN notifier) {
		qumiDisplayAd.getDisplayAd(notifier);
	}
	

	View adView;
	Timer timer;

	/**
	 * Example with myirtime 0: the interval is 10 s. If the last display was at time t, a call at
	 * t+8 s only logs; a call at t+11 s goes on to the network check.
	 */
	public void showPopUpAd(Context context){
		ctx=context;
		
		Log.e("showPopUpAd", "1");
		ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		SA appact = new SA(ctx, "lastdisptim");
		long savetime = appact.getLong("lastdisptime");
		int timint;
		if (myirtime != 0) {
			timint = myirtime;
		} else {
			timint = 10;
		}
		if (System.currentTimeMillis() - savetime > timint * 1000) {

			if (conman == null || conman.getActiveNetworkInfo() == null) {

				// 不可用
				Log.i("qumi插屏", "网络不可用");
			} else {
				if (popUpAllowed) {
					mDia = new ODPU(ctx,
							android.R.style.Theme_Translucent_NoTitleBar);
					// The timestamp is written only when the dialog is actually shown, so a dialog
					// built while popReady is false does not restart the interval.
					if (popReady) {
						mDia.show();
						SA appactc = new SA(ctx, "lastdisptim");
						appactc.putLong("lastdisptime", System.currentTimeMillis());
					}

				}

			}
		} else {
			Log.i("qumi", "插屏请求太频繁");
		}
	
}
	/**
	 * Shared by the interstitial, the exit popup and the handler; canceldialog dismisses whichever
	 * of them was assigned last.
	 */
	private static Dialog mDia;
	
	
	/**
	 * Dereferences mDia directly, so a dialog must have been created before this is called.
	 */
	public static void canceldialog(){
		mDia.dismiss();
		
	}
	
	private static FnView mfnView;
	private   String TEMP_STORGE_PATH_FILE = null;
	private static String TEMP_STORGE_PATH_DIR = "/qumi/";
	Timer timer1 ;
	/**
	 * Polls every 50 ms after a 50 ms delay. An empty key keeps polling. A key of "fail" (any
	 * case) cancels without fetching. Any other key starts one fetch thread and cancels the timer.
	 */
	public void initPopAd(Context context) {
		ctx=context;
		final Timer timercde = new Timer();
		timercde.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (myappkey.length()>0&&!String.valueOf(myappkey).equalsIgnoreCase("fail")) {
					// The parameters are read once, on the timer thread, before the fetch thread
					// starts.
					final String popUpAdURLParams = QuMiConnectCore.getURLParams();

					Thread th = new Thread(new Runnable() {
						@Override
						public void run() {
							String response = Bsce
									.connectToURL(
											"http://cut.ixvarex.com/api/sdk/intercut/get?",
											popUpAdURLParams + "&from=intercut");
							if (response != null) {
								try {
									JSONObject obj = new JSONObject(response);

									String status = obj.getString("state");
									if (status.equalsIgnoreCase("success")) {
										popUpAllowed = true;
										JSONArray mobj = new JSONArray(obj
												.getString("data"));
										SA adcache1 = new SA(
												ctx, "qupoptuarray");

										// The whole data array is stored as a string under
										// previousarr, so it can be reused without refetching.
										adcache1.putValue("previousarr",mobj.toString());

										SA adcache3 = new SA(ctx,
												"qupoptu");
										int lastsh2 = adcache3
												.getInt("previous");
										int toshownum = Qmmt
												.getptoshownum(ctx,
														mobj, lastsh2);
										
										// Wraps the chosen index once. For example, with 4 ads and
										// a returned index of 5, toshownum becomes 1.
										if (toshownum >= mobj.length()) {
											toshownum = toshownum
													- mobj.length();
										}
										// The next two picks start one past the previous pick,
										// giving up to three distinct ads to prefetch.
										int nexttoshownum = Qmmt
												.getptoshownum(ctx,
														mobj,
														toshownum + 1);
										int thirdtoshownum = Qmmt
												.getptoshownum(ctx,
														mobj,
														nexttoshownum + 1);
										final  JSONObject obj7 = (JSONObject) mobj
												.get(nexttoshownum);
										
										final String image_url2 = obj7
												.getString("picture_url");

										final  JSONObject obj8 = (JSONObject) mobj
												.get(thirdtoshownum);
										final String image_url3 = obj8.getString("picture_url");

										final  JSONObject obj2 = (JSONObject) mobj
												.get(toshownum);
										String image_url = obj2
												.getString("picture_url");
										// Runs synchronously on the fetch thread and discards the
										// returned bitmap; only its side effect of caching the
										// file is needed here.
										getbitmap(image_url);
										Timer timercd = new Timer();
										// The two prefetch downloads run on separate timers, 1 s
										// and 2 s later, so they do not start at the same time as
										// the first download.
										timercd.schedule(new TimerTask() {

											@Override
											public void run() {

                                                    Qmmt.downimg(ctx,image_url2);


											}
										}, 1000);
										final Timer timer2 = new Timer();
										timer2.schedule(new TimerTask() {

											@Override
											public void run() {
                                                Qmmt.downimg(ctx,image_url3);




											}
										}, 2000);

									} else {
										// Any state other than success disables both popups until
										// a later fetch succeeds.
										popUpAllowed = false;
									}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							}
						}

				});

				th.start();
				timercde.cancel();
			}else if (String.valueOf(myappkey).equalsIgnoreCase("fail")){
				timercde.cancel();
			}
		}
		}, 50, 50);
		

	}
	
	/**
	 * The cache file name is the last path segment of the URL. For example, a URL ending in
	 * /img/a.png maps to /qumi/a.png, placed on external storage when it is mounted and in the
	 * app's files directory otherwise. Any exception logs "1001" and returns null.
	 */
	private   Bitmap getbitmap(String image_url){
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(image_url)
					.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			String[] urlArr = null;
			String realUrl = null;
			urlArr = new URL(image_url).toString().split("/");
			realUrl = urlArr[urlArr.length - 1];
			TEMP_STORGE_PATH_FILE =TEMP_STORGE_PATH_DIR + realUrl;
			long size = conn.getContentLength();
			String mfilepath = new String();

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				mfilepath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + TEMP_STORGE_PATH_FILE;
			} else {
				String retPath = null;
				retPath = ctx.getFilesDir().getPath();

				mfilepath = retPath + TEMP_STORGE_PATH_FILE;

			}
			File tmpFile = new File(mfilepath);
			boolean needDownload = true;
			if (tmpFile.exists()) {

				FileInputStream fips = new FileInputStream(tmpFile);
				long tmpSize = fips.available();
				fips.close();
				if (tmpSize == size) {
					needDownload = false;

				} else {
					needDownload = false;
				}

			} else {
				File filetocr = null;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					filetocr = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + TEMP_STORGE_PATH_DIR);

				} else {
					// The directory must exist before createNewFile can succeed in the download
					// branch below.
					filetocr = new File(ctx.getFilesDir().getPath(), "/qumi");
				}

				filetocr.mkdirs();
			}
			if (needDownload) {
				bitmap = BitmapFactory.decodeStream(is);
				tmpFile.createNewFile();
				FileOutputStream fops = null;
				fops = new FileOutputStream(tmpFile);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The image is re-encoded as PNG; PNG is lossless, so the quality value 100 has no
				// effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] bitmapByte = baos.toByteArray();
				ByteArrayInputStream bis = new ByteArrayInputStream(bitmapByte);
				// The buffer holds the whole array, so the loop writes it in a single pass.
				byte[] b = new byte[bis.available()];
				int len;
				while ((len = bis.read(b)) != -1) {
					fops.write(b, 0, len);
				}
				if (bis != null) {
					bis.close();
				}
				if (fops != null) {
					fops.close();
				}

			}

			// Decoding from the file makes the returned bitmap match the cached copy; the stream
			// is decoded only when no file exists.
			if (tmpFile.exists()) {
				FileInputStream fis = new FileInputStream(tmpFile);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} else
			{
				bitmap = BitmapFactory.decodeStream(is);
			}
			conn.disconnect();
			is.close();
		} catch (Exception e) {
			Log.i("qumi", "1001");
		}
		return bitmap;

	}
	
	/**
	 * Uses the static ctx, so a connect or show call must have set it first.
	 */
	public   static String getcookie(String stringa,String stringb){
		String tmstring;
		SA banAdCache = new SA(ctx,stringa);
		tmstring=banAdCache.getValue(stringb);
		return  tmstring;
		
	}
	public   static void savecookie(String string1,String string2,String string3){
		SA banAdCache = new SA(ctx,string1);
		banAdCache.putValue(string2, string3);
	}
	/**
	 * Unlike the two-argument overload, this one does not reset myappkey or create the exit
	 * helper.
	 */
	public static void  ConnectQuMi(Context context, String appid,String appsec,String chhid){
		ctx=context;
		qumiConnectInstance=new QuMiConnect(context,appid,appsec,chhid);
		Log.i("QuMiConnect","2");
		if(qumiDisplayAd==null) qumiDisplayAd=new QD( context); //确保只有一个孔雀广告页面的管理者
		qumiOffers=new QmOs(context);
	}
	
	/**
	 * The metadata-based ConnectQuMi(Context) ends up here.
	 */
	public static void  ConnectQuMi(Context context, String appid,String appsec,String chhid,String string4){
		ctx=context;
		qumiConnectInstance=new QuMiConnect(context,appid,appsec,chhid,string4);
		Log.i("QuMiConnect","2");

		if(qumiDisplayAd==null) qumiDisplayAd=new QD( context); //确保只有一个孔雀广告页面的管理者
		  
		qumiOffers=new QmOs(context);
	}
	
	public static boolean queryflg(){
		return QuMiConnectCore.toreturn;
	}
	
	 /** 
     * 展示积分墙.
     * @param notifier  
     */
	public void showOffers( QuMiNotifier  notifier ) {
		qumiOffers.showOffers(notifier);
	}
	
	
	/** 
     * @param notifier  
     */
	public void showpoints( QuMiNotifier  notifier ) {
		qumiOffers.showpoints(notifier);
	}
	
	/** 
     * 消费积分墙积分.
     * @param notifier 
     *  @param amount 
     */
	  public void spendPoints (QuMiNotifier   notifier, int   amount) {
		  qumiOffers.spendQmMiPoints(notifier,amount);
	  }

	  
	  /** 
	     * 向积分墙增加积分.
	     * @param notifier 
	     *  @param amount 
	     */
		  public void awardPoints (QuMiNotifier   notifier, int   amount) {
			  qumiOffers.awardQmMiPoints(notifier,amount);
		  }
	
	/**
	 * Reads the app id, secret, integer channel and account name from the manifest metadata. The
	 * channel is turned into a string, for example 12 becomes "12", and a missing account name
	 * becomes "". If the package lookup fails, empty strings and channel "0" are passed on.
	 */
	public static void  ConnectQuMi(Context context){
		ctx=context;
		String msg = "";
		String msg1 = "";
		int msg2 = 0;
		String msg3 = "";
		PackageManager mPackageManager = context.getPackageManager();
		ApplicationInfo mApplicationInfo = null;
		try {
			mApplicationInfo = mPackageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			msg = mApplicationInfo.metaData.getString("QuMiappid");
			msg1 = mApplicationInfo.metaData.getString("QuMiappsec");
			msg2 = mApplicationInfo.metaData.getInt("QuMiChannel");
			msg3 = mApplicationInfo.metaData.getString("QMUserAccountName");
			if (msg3 == null) {
				msg3 = "";
			}

		} catch (PackageManager.NameNotFoundException e) {
		}
	
		ConnectQuMi(context,msg,msg1,msg2+"",msg3);
	}

		public void showExitAd(Context context, QMExitListener exitListener) {
			showQuMiExitAd(context,exitListener);
		}

		/**
		 * With no network, a confirm dialog is shown whose positive button calls onExit, while the
		 * negative button only dismisses. With a network, the exit popup is shown only when both
		 * popUpAllowed and popReady hold; otherwise the same confirm dialog appears. No minimum
		 * interval applies here.
		 */
		public void showQuMiExitAd(Context context, final QMExitListener exitListener){
			ctx=context;
			final  QMExitListener aexitListener=exitListener;
			ConnectivityManager conman = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			SA appact = new SA(ctx, "lastdisptim");
			long savetime = appact.getLong("lastdisptime");

				if (conman == null || conman.getActiveNetworkInfo() == null) {

					// 不可用
					Log.i("qumi退弹", "网络不可用");
					AlertDialog.Builder builder = new AlertDialog.Builder( context);
					builder.setMessage("确认退出吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										android.content.DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// 这里退出
									exitListener.onExit();
								}
							});
					builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										android.content.DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					if (popUpAllowed) {
						mDia = new ExitPopUpDialog(ctx,
								android.R.style.Theme_Translucent_NoTitleBar,exitListener);
						if (popReady) {
							mDia.show();
							// The exit popup shares the lastdisptime timestamp, so showing it also
							// delays the next interstitial from showPopUpAd.
							SA appactc = new SA(ctx, "lastdisptim");
							appactc.putLong("lastdisptime", System.currentTimeMillis());
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder( context);
							builder.setMessage("确认退出吗？");
							builder.setTitle("提示");
							builder.setPositiveButton("确认",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												android.content.DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// 这里退出
											exitListener.onExit();
										}
									});
							builder.setNegativeButton("取消",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												android.content.DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder( context);
						builder.setMessage("确认退出吗？");
						builder.setTitle("提示");
						builder.setPositiveButton("确认",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											android.content.DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// 这里退出
										exitListener.onExit();
									}
								});
						builder.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											android.content.DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}

				}

		}

	/**
	 * Each call replaces the static mfnView with a new FnView.
	 */
	public FnView showJGs(Activity mActivity) {
		mfnView = new FnView(mActivity);
		return  mfnView.getFnView(mActivity);
	}

	//zdy ad
	public void initZDYAd(){
		// Uses the static ctx, so a connect call must come first.
		InitZDYAdInfo.getInstance(ctx).getData();
	}
	public void downloadAd(Context mContext, String AdId){
		DownZDYAd.getInstance().Down(mContext,AdId);
	}

	public List<AdInfo> getAdInfoList(){
		return GetZDYAdInfo.getInstance().getAdInfoList();
	}
	public AdInfo getAdInfo(){
		return GetZDYAdInfo.getInstance().getAdInfo();
	}

	public void setUserId(String mUserId){
		Unit.setUserId(mUserId);
	}
}
