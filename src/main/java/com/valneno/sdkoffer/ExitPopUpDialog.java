/*
 * Builds a dialog that shows one picture ad taken from a cached JSON array of ads, and decides
 * what a tap on it does: open a web page, launch an installed app, or download and then install an
 * APK. Each theme constructor first picks the ad from a rotating index, schedules background
 * downloads of the next two pictures, then loads the current picture from a local cache file and
 * builds the views. The dialog is built only when that file can be decoded; QuMiConnect.popReady
 * tells callers whether it was. Display, click and activation events go to a stats server on
 * short-lived background threads, each appending ad_id and track_id to the shared static
 * popUpAdURLParams. The three-argument constructor lays out an exit prompt with exit, cancel and
 * recommend buttons, arranged differently for portrait and landscape. filesavepath and
 * notificationManager are set in the theme constructors and later read by the click paths through
 * openit and downFile.
 */
package com.valneno.sdkoffer;

import android.util.Log;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitPopUpDialog extends Dialog {
	private ImageView mimage3;
	/**
	 * Directory fragment with a slash at each end, so it can sit between a storage root and a file
	 * name with no extra separators. It is static, so every dialog shares it.
	 */
	private static String TEMP_STORGE_PATH_DIR = "/qumi/";
	/**
	 * Overwritten by getbitmapformlo and getbitmap with the directory plus the last path segment
	 * of the picture URL. For example, a URL ending in ad7.png gives "/qumi/ad7.png".
	 */
	private String TEMP_STORGE_PATH_FILE = null;
	private Button button1;
	private Button button2;
	private Button button3;
	private Context mcontext;
	/**
	 * The Handler binds to the looper of the thread that builds the dialog. handleMessage does
	 * nothing for any message. The Handler is used only to post mMakeNotice from a Timer thread,
	 * so that the visibility change runs on the UI thread.
	 */
	private Handler mPopHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	// Makes the close button visible once the ad has been shown for a moment.
	final Runnable mMakeNotice = new Runnable() {
		@Override
		public void run() {
			// The one-argument constructor creates a local ImageView with this same name and
			// leaves the field null. The two-argument constructor assigns the field before it
			// schedules this runnable.
			if (mimage2 != null) {
				mimage2.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Close button of the two-argument constructor. It starts GONE and is revealed by mMakeNotice.
	 */
	private ImageView mimage2;
	/**
	 * Set only in the theme constructors. downFile uses it to post the download notification.
	 */
	private NotificationManager notificationManager;
	/**
	 * Storage root (external when mounted, otherwise the app files directory) without the "/qumi/"
	 * fragment. openit looks for "<filesavepath>/<appName>.apk" here.
	 */
	private String filesavepath="";
	/**
	 * Static, and reassigned by each theme constructor. Every stat request sends it followed by
	 * "&ad_id=…&track_id=…&from=intercut&", so a background thread still running reads whatever
	 * value the most recent dialog stored.
	 */
	public static String popUpAdURLParams;
	
	/**
	 * Lays out a picture centred in a RelativeLayout, with a star icon pinned to the picture's
	 * top-right corner. The window is then shrunk to wrap that content.
	 */
	public ExitPopUpDialog( Context context) {
		super(context);
		mcontext = context;
		String image_url = null;
		ImageView mimage1 = new ImageView(getContext());
		final Bitmap bitmapImage = getbitmap(image_url);
		mimage1.setImageBitmap(bitmapImage);
		mimage1.setId(1789535533);


        // lp1 is only a WRAP_CONTENT template. lp2 and lp5 copy its size through the
        // MarginLayoutParams constructor, so each can carry its own positioning rules.
        RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        final RelativeLayout.LayoutParams lp2 =new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp1);
        RelativeLayout.LayoutParams lp5=new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp1);
        lp5.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // ALIGN_TOP plus ALIGN_RIGHT against the picture's id puts the star over the picture's
        // top-right corner. The picture must get its id before these rules are added, which the
        // code does above.
        lp2.addRule(RelativeLayout.ALIGN_TOP,mimage1.getId());
        lp2.addRule(RelativeLayout.ALIGN_RIGHT,mimage1.getId());
        ImageView mimage2=new ImageView(getContext());
        mimage2.setImageResource(android.R.drawable.btn_star_big_on);

        RelativeLayout container = new RelativeLayout(getContext());
        container.addView(mimage1, lp5);
        container.addView(mimage2, lp2);
        setContentView(container);
        // Called after setContentView, so the dialog window wraps the container instead of using
        // the theme's default size.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	/**
	 * Ad dialog with a close button. Picks the ad, prefetches two more pictures, shows the current
	 * picture sized to the screen, and reveals the close button after a second. On success it
	 * reports the display and advances the stored rotation index.
	 */
	public ExitPopUpDialog(Context context, int theme) {
		super(context, theme);	
		mcontext = context;
		// Obtained here so that downFile, reached from the picture's click handler, can post
		// notifications.
		notificationManager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE); 
		popUpAdURLParams = QuMiConnectCore.getURLParams();
		String image_url = null;
        // JSON array text of cached ads stored under "previousarr". When it is null, the whole
        // build is skipped and the final else clears popReady.
        String tempStr=new SA(mcontext,"qupoptuarray").getValue("previousarr");
        SA adcache3=new SA(mcontext,"qupoptu");
        // Position in the ad array to continue from. It is written back as toshownum+1 once this
        // ad is displayed.
        int lastsh2=adcache3.getInt("previous");
        int toshownum=0;
        JSONObject obj4 = null;
		JSONObject objtoshow=new JSONObject(); // stays empty when no ad can be read, so reading its fields fails as a JSON error
		// Picks the storage root that openit later combines with the APK name.
		if ( Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ) {
            filesavepath =Environment.getExternalStorageDirectory().getAbsolutePath(); 
          }
		else{
			String path1=mcontext.getFilesDir().getPath();
			filesavepath=path1;			
		}
        if(tempStr!=null){
			try {
				JSONArray mobj3 = new JSONArray(tempStr);
				// Wraps the saved index back into the array once. For example, with 3 ads a saved
				// value of 3 becomes 0 and a saved value of 4 becomes 1.
				if(lastsh2>=mobj3.length())lastsh2=lastsh2-mobj3.length();
                // Each later index is computed by calling getptoshownum from the position after
                // the previous result. A result of -1 for the current ad is replaced by lastsh2
                // further down.
                toshownum=Qmmt.getptoshownum(mcontext, mobj3, lastsh2);
                final int nexttoshownum=Qmmt.getptoshownum(mcontext, mobj3, toshownum+1);
                final int thirdtoshownum=Qmmt.getptoshownum(mcontext, mobj3, nexttoshownum+1);
				// Any JSONException in this block (for example from an index past the array end)
				// skips all remaining steps. image_url then stays null, objtoshow stays empty, and
				// only the pictures already scheduled get prefetched.
				JSONObject obj7= (JSONObject) mobj3.get(nexttoshownum);
                final String image_url2 = obj7.getString("picture_url");
                JSONObject obj8= (JSONObject) mobj3.get(thirdtoshownum);
                final String image_url3 = obj8.getString("picture_url");
				// Each Timer runs its task on its own thread one and two seconds later, so the two
				// prefetch downloads stay off the UI thread and do not start at the same moment.
				Timer timercd = new Timer();
				timercd.schedule(new TimerTask() {	
					@Override
			          public void run() {
						Qmmt.downimg(mcontext, image_url2);
					}
				}, 1000);
				Timer timercde = new Timer();
				timercde.schedule(new TimerTask() {	
					@Override
			          public void run() {
						Qmmt.downimg(mcontext, image_url3);
					}
				}, 2000);
                // A -1 from getptoshownum falls back to the wrapped saved index.
                if(toshownum==-1)toshownum=lastsh2;
				obj4=(JSONObject) mobj3.get(toshownum);
                for (int m=0;m<mobj3.length();m++){
                	
                }
                objtoshow=obj4;
				image_url=obj4.getString("picture_url");
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only the local cache file is consulted here. On a miss, popReady is cleared and a
			// download of the same URL is scheduled a second later, so a later dialog can find the
			// file.
			ImageView mimage1 = new ImageView(getContext());
			Bitmap bitmapImage = getbitmapformlo(image_url);
			final String mur=image_url;
			if(bitmapImage==null){
				QuMiConnect.popReady=false;
				Timer timercdes = new Timer();
				timercdes.schedule(new TimerTask() {	
					@Override
			          public void run() {
						Qmmt.downimg(mcontext, mur);
					}
				}, 1000);
			}
			mimage1.setImageBitmap(bitmapImage);
			mimage1.setId(1789535533);
			// These defaults survive when reading stops partway. Fields read before the failing
			// key keep their values, and later ones stay "" or 0. An adType of 0 makes a tap only
			// write a log line.
			String adClickURL="",appName="",advertiseId="",trackId="",mPackageName="";
			int adType=0;
			try {   

                adClickURL = objtoshow.getString("target_url");
                appName = objtoshow.getString("app_name");
                advertiseId = objtoshow.getString("ad_id");
				// The value is discarded, but the key must be present: a missing layout_format
				// throws and skips every field after it.
				objtoshow.getInt("layout_format");
				adType=objtoshow.getInt("click_event");
				trackId=objtoshow.getString("track_id");
				mPackageName=objtoshow.getString("package_name");
				// Records the ad id and track id under "pop"+package and "popt"+package in the
				// "qmppid" store.
				SA banAdCache=new SA(mcontext, "qmppid");
				banAdCache.putValue("pop"+mPackageName, advertiseId);
				banAdCache.putValue("popt"+mPackageName, trackId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String advertiseIdtous=advertiseId;
			final String trackIdt=trackId;
			final String adClickURLt=adClickURL,appNamet=appName;
			final int adTypet=adType;
			final String mPackageNamet=mPackageName;
				// click_event 2 means an app ad (launch it, or download or install it), 1 means a
				// web page, and any other value only logs.
				mimage1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	                    // The click is reported first. If the package is already installed, the
	                    // app is launched, activation is reported in the background, and the
	                    // dialog closes.
	                    if(adTypet==2){
	                         onAdClicked(advertiseIdtous, trackIdt);	                        
	                    	if(Qmmt.checkWhetherExists(mcontext, mPackageNamet)){
	                    		runmApp(mPackageNamet);
		                    	// Runs off the UI thread because it makes a network call. Only a
		                    	// non-null response stores the activation time under
		                    	// "acts"+package+"acttime".
		                    	new Thread(new Runnable() {
									@Override
									public void run() {
										String result = Bsce.connectToURL("http://cut.adserver.example/api/sdk/intercut/stat/actived?",
										    		popUpAdURLParams+"&ad_id="+advertiseIdtous+"&track_id="+trackIdt+"&from=intercut"+"&");
										if (result != null) {
										    	   SA appactc=new SA(mcontext,"qumibanneractan");
										    	   appactc.putLong("acts"+mPackageNamet+"acttime", System.currentTimeMillis());
										    	}		
									}
								}).start();
	                    		QuMiConnect.canceldialog();
	                    	}else{
		        			    // Throttles repeat downloads using the start time that downFile
		        			    // saves under package+"pdStart". For example, a download started
		        			    // 30 s ago gives 30 000 ms, which is not above 60 000, so only the
		        			    // second toast appears and the dialog stays open.
		        			    SA apptime=new SA(mcontext,"qumipAppStats");
		        			    long lastdsTime=apptime.getLong(mPackageNamet+"pdStart");
		        			    String xxxa;
		        			    boolean needdownflg=true;
		        				// When the APK file for this app name exists and an ad id is
		        				// stored under "pop"+package in "qumipopid", nothing is downloaded
		        				// and openit hands the file to the installer.
		        				if(Qmmt.fileexist(mcontext,appNamet)){
		        					SA banAdCache=new SA(mcontext, "qumipopid");
		        					xxxa=banAdCache.getValue("pop"+mPackageNamet);
		        					if(xxxa!=null)needdownflg=false;
		        				}
		        				if(needdownflg){
		        					if(System.currentTimeMillis()-lastdsTime>1*60*1000){
				        				String msx="应用开始下载";
				        				Qmmt.mt(mcontext, msx);
				        				// The dialog is closed only after the download has been
				        				// started. The throttled branch leaves it showing.
				        				downFrUrl(adClickURLt,appNamet,advertiseIdtous,trackIdt,mPackageNamet);
				        				QuMiConnect.canceldialog();
	        						}else {
	        							String msx="不需要重复下载";
				        				Qmmt.mt(mcontext, msx);
	        						}
		        				}else{
		        					openit(appNamet,advertiseIdtous,mPackageNamet,trackIdt);
		        				}
	                    	}
	                    }else if(adTypet==1){
	                    	   onAdClicked(advertiseIdtous, trackIdt);
	                           jumpToUrl(adClickURLt, appNamet,
	                         		  advertiseIdtous, trackIdt);
	                    }else{
	                    	Log.i("广告类型", "非跳转非打开网页");
	                    }
					}
					// Fire-and-forget click report. The server's response is not read.
					private void onAdClicked(final String advertiseId, final String trackId) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								String result = Bsce.connectToURL("http://cut.adserver.example/api/sdk/intercut/stat/clicked?",
								    		popUpAdURLParams+"&ad_id="+advertiseId+"&track_id="+trackId+"&from=intercut"+"&");
							}
						}).start();
					}
					// Opens QuMiActivity with the target address in the "includeUrl" extra.
					// NEW_TASK is added because the dialog's context may not be an Activity.
					private void jumpToUrl(String adClickURL, String appName, String advertiseId, String trackId) {
							if (adClickURL != null) {
								Intent intent = new Intent(getContext(), QuMiActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("includeUrl", adClickURL);
								getContext().startActivity(intent);
							}
					}
				});
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
		            RelativeLayout.LayoutParams.WRAP_CONTENT,
		            RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The DisplayMetrics object created here is replaced at once by the resources' own
			// instance.
			DisplayMetrics dm = new DisplayMetrics();
			dm = mcontext.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			// Sizing is based on the shorter screen side, so the ad has the same size whichever
			// way the device is held.
			if (screenWidth > screenHeight) {
				screenWidth = screenHeight;
			}
			if (bitmapImage == null) {
				QuMiConnect.popReady = false;
			}else{
					// Width is 4/5 of the short side, or 7/10 above 690 px, and height keeps the
					// bitmap's aspect ratio. For example, side 720 with a 600×400 bitmap gives
					// width 504 and height (720*400/600)*7/10 = 480*7/10 = 336. Multiplying before
					// dividing limits integer truncation.
					if(bitmapImage.getHeight()>=bitmapImage.getWidth())
						{
							lp1 = new RelativeLayout.LayoutParams(
					   		            screenWidth*4/5,
					   		            	((screenWidth*bitmapImage.getHeight()/bitmapImage.getWidth())*4/5));
							if(screenWidth>690){
								lp1 = new RelativeLayout.LayoutParams(
						   		            screenWidth*7/10,
						   		            	((screenWidth*bitmapImage.getHeight()/bitmapImage.getWidth())*7/10));
							}
						}
					else 
						{
							lp1 = new RelativeLayout.LayoutParams(
						   		            screenWidth*4/5,
						   		            	((screenWidth*bitmapImage.getHeight()/bitmapImage.getWidth())*4/5));
							if(screenWidth>690){
							lp1 = new RelativeLayout.LayoutParams(
					   		            screenWidth*7/10,
					   		            	((screenWidth*bitmapImage.getHeight()/bitmapImage.getWidth())*7/10));
							}
							}
					RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
							(ViewGroup.MarginLayoutParams) lp1);
					lp5.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					// The close button's size always comes from one of these buckets: under 350 px
					// gives 30, under 500 gives 45, and otherwise 1/12 of the short side (720
					// gives 60).
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
							(ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(
									50, 50));
					if(screenWidth<350)lp2 = new RelativeLayout.LayoutParams(
							30, 30);
					else if(screenWidth<500)lp2 = new RelativeLayout.LayoutParams(
							45, 45);
					else {int tttemp=screenWidth*1/12;
							lp2 = new RelativeLayout.LayoutParams(
									tttemp, tttemp);}
					lp2.addRule(RelativeLayout.ALIGN_TOP, mimage1.getId());
					lp2.addRule(RelativeLayout.ALIGN_RIGHT, mimage1.getId());
					mimage2 = new ImageView(getContext());
					mimage2.setImageResource(android.R.drawable.presence_offline);
					// The close icon starts as a system drawable. It is replaced by the image file
					// whose name is stored in cookie "cpqmnamecook" under the /qumi/ directory,
					// when that file decodes.
					String mypicname=QuMiConnect.getcookie("qumicook", "cpqmnamecook");
					String mfilepath ;
					if (Environment.getExternalStorageState().equals(
			                Environment.MEDIA_MOUNTED) ) {
						
						mfilepath = Environment.getExternalStorageDirectory().getAbsolutePath() +TEMP_STORGE_PATH_DIR+ mypicname;
					  }else{
						  String path1=context.getFilesDir().getPath();
							mfilepath = path1 +TEMP_STORGE_PATH_DIR+ mypicname;
					  }
		            
					Bitmap mybitmap = getlocalbitmap(mfilepath);
					if (mybitmap != null) {
						mimage2.setImageBitmap(mybitmap);

					}
					// Closing goes through QuMiConnect.canceldialog, not dismiss.
					mimage2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							QuMiConnect.canceldialog();

						}

					});
					RelativeLayout container = new RelativeLayout(getContext());
					container.addView(mimage1, lp5);
					container.addView(mimage2, lp2);
					// The button is hidden first. After 1000 ms the Timer thread posts mMakeNotice
					// through mPopHandler, so the view is touched only on the UI thread.
					mimage2.setVisibility(View.GONE);
					Timer timerasd = new Timer();
					timerasd.schedule(new TimerTask() {
						@Override
						public void run() {
							mPopHandler.post(mMakeNotice);
						}
					}, 1 * 1000);
					setContentView(container);
					// The display is reported only after the content is set, so ads that fail to
					// load are never counted as shown.
					reportDisplayed(advertiseId, trackId);
					// Moves the rotation past this ad. For example, showing index 2 saves 3, which
					// the next dialog wraps to 0 when there are 3 ads.
					adcache3.putInt("previous", toshownum+1);
					getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					QuMiConnect.popReady=true;
				}
		} else {
        	QuMiConnect.popReady=false;
        }

	}
    /**
     * Called by the exit button. It must be non-null for that button to work.
     */
    private QMExitListener exitListener;
	/**
	 * Exit-confirm dialog. It uses the same ad selection, caching and click handling as the
	 * two-argument constructor, and adds a prompt plus exit, cancel and recommend buttons. Their
	 * arrangement depends on orientation at construction time.
	 */
	public ExitPopUpDialog(Context context, int theme,QMExitListener exitListener) {
		super(context, theme);	
		this.exitListener=exitListener;
		mcontext = context;
		DisplayMetrics dma = new DisplayMetrics();
		dma = mcontext.getResources().getDisplayMetrics();
		int screenWidth1 = dma.widthPixels;
		int screenHeight1= dma.heightPixels;
		// true in portrait orientation
		boolean rotatenow;
		// A square screen counts as portrait.
		if(screenWidth1>screenHeight1)rotatenow=false;
		else rotatenow=true;
		notificationManager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE); 
		popUpAdURLParams = QuMiConnectCore.getURLParams();
		String image_url = null;
        String tempStr=new SA(mcontext,"qupoptuarray").getValue("previousarr");
        SA adcache3=new SA(mcontext,"qupoptu");
        int lastsh2=adcache3.getInt("previous");
        int toshownum=0;
        JSONObject obj4 = null;
		JSONObject objtoshow=new JSONObject(); // stays empty when no ad can be read, so reading its fields fails as a JSON error
		if ( Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ) {
            filesavepath =Environment.getExternalStorageDirectory().getAbsolutePath(); 
          }
		else{
			String path1=mcontext.getFilesDir().getPath();

			filesavepath=path1;			
		}
        if(tempStr!=null){
			try {
				JSONArray mobj3 = new JSONArray(tempStr);
				if(lastsh2>=mobj3.length())lastsh2=lastsh2-mobj3.length();
                toshownum=Qmmt.getptoshownum(mcontext, mobj3, lastsh2);
                final int nexttoshownum=Qmmt.getptoshownum(mcontext, mobj3, toshownum+1);
                final int thirdtoshownum=Qmmt.getptoshownum(mcontext, mobj3, nexttoshownum+1);
				JSONObject obj7= (JSONObject) mobj3.get(nexttoshownum);
                final String image_url2 = obj7.getString("picture_url");
                JSONObject obj8= (JSONObject) mobj3.get(thirdtoshownum);
                final String image_url3 = obj8.getString("picture_url");
				Timer timercd = new Timer();
				timercd.schedule(new TimerTask() {	
					@Override
			          public void run() {
						Qmmt.downimg(mcontext, image_url2);
					}
				}, 1000);
				Timer timercde = new Timer();
				timercde.schedule(new TimerTask() {	
					@Override
			          public void run() {
						Qmmt.downimg(mcontext, image_url3);
					}
				}, 2000);
                if(toshownum==-1)toshownum=lastsh2;
				obj4=(JSONObject) mobj3.get(toshownum);
                for (int m=0;m<mobj3.length();m++){
                	
                }
                objtoshow=obj4;
				image_url=obj4.getString("picture_url");
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// In landscape the prompt has one character per line, so it forms a column to the left
			// of the picture.
			TextView mTextview1 = new TextView(getContext());
			mTextview1.setText( " 确定退出吗?");
			mTextview1.setId(1789535543);
			if(!rotatenow)mTextview1.setText("确\n定\n退\n出\n吗\n ?");
		
			// The background ends up black with alpha 0, which is fully transparent, so only the
			// white text shows.
			mTextview1.setBackgroundColor(Color.WHITE);
			mTextview1.setTextColor(Color.WHITE);
			  mTextview1.getTextSize();
			  mTextview1.setTextSize(19);
			  mTextview1.setBackgroundColor(Color.BLACK);
			  mTextview1.getBackground().setAlpha(0);

			ImageView mimage1 = new ImageView(getContext());
			Bitmap bitmapImage = getbitmapformlo(image_url);
			final String mur=image_url;
			if(bitmapImage==null){
				QuMiConnect.popReady=false;
				Timer timercdes = new Timer();
				timercdes.schedule(new TimerTask() {	
					@Override
			          public void run() {
						Qmmt.downimg(mcontext, mur);
					}
				}, 1000);
			}
			mimage1.setImageBitmap(bitmapImage);
			mimage1.setId(1789535533);
			String adClickURL="",appName="",advertiseId="",trackId="",mPackageName="";
			int adType=0;
			try {   

                adClickURL = objtoshow.getString("target_url");
                appName = objtoshow.getString("app_name");
                advertiseId = objtoshow.getString("ad_id");
				objtoshow.getInt("layout_format");
				adType=objtoshow.getInt("click_event");
				trackId=objtoshow.getString("track_id");
				mPackageName=objtoshow.getString("package_name");
				SA banAdCache=new SA(mcontext, "qmppid");
				banAdCache.putValue("pop"+mPackageName, advertiseId);
				banAdCache.putValue("popt"+mPackageName, trackId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String advertiseIdtous=advertiseId;
			final String trackIdt=trackId;
			final String adClickURLt=adClickURL,appNamet=appName;
			final int adTypet=adType;
			final String mPackageNamet=mPackageName;
				mimage1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	                    if(adTypet==2){
	                         onAdClicked(advertiseIdtous, trackIdt);
	                    	if(Qmmt.checkWhetherExists(mcontext, mPackageNamet)){
	                    		runmApp(mPackageNamet);
		                    	new Thread(new Runnable() {
									@Override
									public void run() {
										String result = Bsce.connectToURL("http://cut.adserver.example/api/sdk/intercut/stat/actived?",
										    		popUpAdURLParams+"&ad_id="+advertiseIdtous+"&track_id="+trackIdt+"&from=intercut"+"&");
										if (result != null) {
										    	   SA appactc=new SA(mcontext,"qumibanneractan");
										    	   appactc.putLong("acts"+mPackageNamet+"acttime", System.currentTimeMillis());
										    	}		
									}
								}).start();
	                    		QuMiConnect.canceldialog();
	                    	}else{
		        			    SA apptime=new SA(mcontext,"qumipAppStats");
		        			    long lastdsTime=apptime.getLong(mPackageNamet+"pdStart");
		        			    String xxxa;
		        			    boolean needdownflg=true;
		        				if(Qmmt.fileexist(mcontext,appNamet)){
		        					SA banAdCache=new SA(mcontext, "qumipopid");
		        					xxxa=banAdCache.getValue("pop"+mPackageNamet);
		        					if(xxxa!=null)needdownflg=false;
		        				}
		        				if(needdownflg){
		        					if(System.currentTimeMillis()-lastdsTime>1*60*1000){
				        				String msx="应用开始下载";
				        				Qmmt.mt(mcontext, msx);
				        				downFrUrl(adClickURLt,appNamet,advertiseIdtous,trackIdt,mPackageNamet);
				        				QuMiConnect.canceldialog();
	        						}else {
	        							String msx="不需要重复下载";
				        				Qmmt.mt(mcontext, msx);
	        						}
		        				}else{
		        					openit(appNamet,advertiseIdtous,mPackageNamet,trackIdt);
		        				}
	                    	}
	                    }else if(adTypet==1){
	                    	   onAdClicked(advertiseIdtous, trackIdt);
	                           jumpToUrl(adClickURLt, appNamet,
	                         		  advertiseIdtous, trackIdt);
	                    }else{
	                    	Log.i("广告类型", "非跳转非打开网页");
	                    }
					}
					private void onAdClicked(final String advertiseId, final String trackId) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								String result = Bsce.connectToURL("http://cut.adserver.example/api/sdk/intercut/stat/clicked?",
								    		popUpAdURLParams+"&ad_id="+advertiseId+"&track_id="+trackId+"&from=intercut"+"&");
							}
						}).start();
					}
					private void jumpToUrl(String adClickURL, String appName, String advertiseId, String trackId) {
							if (adClickURL != null) {
								Intent intent = new Intent(getContext(), QuMiActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("includeUrl", adClickURL);
								getContext().startActivity(intent);
							}
					}
				});
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				DisplayMetrics dm = new DisplayMetrics();
				dm = mcontext.getResources().getDisplayMetrics();
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				// Unlike the two-argument constructor, both values are swapped here. screenWidth
				// becomes the short side and screenHeight the long side, which the overlay sizes
				// below rely on.
				if (screenWidth > screenHeight) {
					int ttemp=screenWidth;
					screenWidth = screenHeight;
					screenHeight=ttemp;
				}
				if (bitmapImage == null) {
					QuMiConnect.popReady = false;
				}else{
						if(bitmapImage.getHeight()>=bitmapImage.getWidth())
							{
								lp1 = new RelativeLayout.LayoutParams(
						   		            screenWidth*4/5,
						   		            	((screenWidth*bitmapImage.getHeight()/bitmapImage.getWidth())*4/5));
								if(screenWidth> 690) {
                                    lp1 = new RelativeLayout.LayoutParams(
                                            screenWidth * 7 / 10,
                                            ((screenWidth * bitmapImage.getHeight() / bitmapImage.getWidth()) * 7 / 10));
                                }
							}
						else 
							{
								lp1 = new RelativeLayout.LayoutParams(
						   		            screenWidth*4/5,
						   		            	((screenWidth*bitmapImage.getHeight()/bitmapImage.getWidth())*4/5));
								if(screenWidth > 690){
									lp1 = new RelativeLayout.LayoutParams(
							   		            screenWidth*7/10,
							   		            	((screenWidth*bitmapImage.getHeight()/bitmapImage.getWidth())*7/10));
								}
								}
						RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
								(ViewGroup.MarginLayoutParams) lp1);
						lp5.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						// Landscape layout: the overlay is long side × short side, which is the
						// real screen size. For example, 1280×720 gives an overlay 1280 wide and
						// 720 high.
						if(!rotatenow){
		                    RelativeLayout container2 = new RelativeLayout(getContext());
		            		RelativeLayout.LayoutParams container2lp = new RelativeLayout.LayoutParams(
						            screenHeight,
						            	screenWidth);
		            		// The outer overlay is lightly dimmed (alpha 100 of 255) and the inner
		            		// panel is darker (alpha 200).
		            		container2.setBackgroundColor(Color.BLACK);
		            		container2.getBackground().setAlpha(100);
		            		RelativeLayout container1 = new RelativeLayout(getContext());
		            		
		            		container1.setBackgroundColor(Color.BLACK);
		            		container1.getBackground().setAlpha(200);
		
		                    // Same size buckets as the picture width: 720 gives 504, and 480 gives
		                    // 384.
		                    int imgwidth = screenWidth*4/5;
		                    if(screenWidth>690){
		                    	imgwidth = screenWidth*7/10;
		    	            }
		                    // Panel height is fixed to imgwidth and its width wraps the prompt,
		                    // picture and button column.
		                    RelativeLayout.LayoutParams container1lp = new RelativeLayout.LayoutParams(
		                    		RelativeLayout.LayoutParams.WRAP_CONTENT,
		                    		imgwidth);
		               
		                   Button mbtn1 = new Button(getContext());
		                        mbtn1.setText("退 出");
		                        mbtn1.setId(1789535550);
		    	            mbtn1.setOnClickListener(new View.OnClickListener(){
		    					@Override
		    					public void onClick(View arg0) {
		    						QuMiConnect.canceldialog();
		    						exitListener.onExit();
		    					}});
		                   Button mbtn2 = new Button(getContext());
		                        mbtn2.setText("取 消");
		                        mbtn2.setId(1789535551);
		    	            mbtn2.setOnClickListener(new View.OnClickListener(){
		    					@Override
		    					public void onClick(View arg0) {
		    						QuMiConnect.canceldialog();
		    					}});
		                   Button mbtn3 = new Button(getContext());
		                        mbtn3.setText("精彩\n推荐");
		                        mbtn3.setId(1789535552);
		    	            mbtn3.setOnClickListener(new View.OnClickListener(){
		    					@Override
		    					public void onClick(View arg0) {
		    						showoff();
		    					}});
		
		                    RelativeLayout.LayoutParams textviewlp = new RelativeLayout.LayoutParams(
		    			   		           
		    			   		        RelativeLayout.LayoutParams.WRAP_CONTENT,
		    			   		        		imgwidth);
		                    // The picture is a square of 29/30 of imgwidth whatever the bitmap's
		                    // shape. For example, 504 gives 487 after integer division.
		                    RelativeLayout.LayoutParams imageviewlp = new RelativeLayout.LayoutParams(
		    			   		        imgwidth*29/30,
		    			   		        		imgwidth*29/30);
		                    imageviewlp.addRule(RelativeLayout.RIGHT_OF, mTextview1.getId());
		                    imageviewlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		                    // The buttons form a column right of the picture: exit aligned to its
		                    // top, cancel below exit, recommend aligned to its bottom. The rules
		                    // refer to ids that were set before.
		                    RelativeLayout.LayoutParams btn1lp = 
		    	        		new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) 
		    	        		new RelativeLayout.LayoutParams(
		    			   		        RelativeLayout.LayoutParams.WRAP_CONTENT,
		    			   		        RelativeLayout.LayoutParams.WRAP_CONTENT));
		                    btn1lp.addRule(RelativeLayout.RIGHT_OF, mimage1.getId());
		                    btn1lp.addRule(RelativeLayout.ALIGN_TOP, mimage1.getId());
		                    RelativeLayout.LayoutParams btn2lp = 
		    	        		new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) 
		    	        		new RelativeLayout.LayoutParams(
		    			   		        RelativeLayout.LayoutParams.WRAP_CONTENT,
		    			   		        RelativeLayout.LayoutParams.WRAP_CONTENT));
		                    btn2lp.addRule(RelativeLayout.BELOW, mbtn1.getId());
		                    btn2lp.addRule(RelativeLayout.RIGHT_OF, mimage1.getId());
		                    
		                    RelativeLayout.LayoutParams btn3lp = 
		    	        		new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) 
		    	        		new RelativeLayout.LayoutParams(
		    			   		        RelativeLayout.LayoutParams.WRAP_CONTENT,
		    			   		        RelativeLayout.LayoutParams.WRAP_CONTENT));    	                    
		                    	btn3lp.addRule(RelativeLayout.RIGHT_OF, mimage1.getId());
		                    btn3lp.addRule(RelativeLayout.ALIGN_BOTTOM, mimage1.getId());
		                    
		                    container1.addView(mTextview1, textviewlp);
		                    container1.addView(mimage1, imageviewlp);
		                    container1.addView(mbtn1, btn1lp);
		                    container1.addView(mbtn2, btn2lp);
		                    container1.addView(mbtn3, btn3lp);
		                                        
		                    // The centring rule is added after addView. This still applies because
		                    // the child keeps this same LayoutParams object and reads it at layout
		                    // time.
		                    container2.addView(container1, container1lp);
		                    container1lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		                    
		                    setContentView(container2,container2lp);
						}else{
		                    RelativeLayout container2 = new RelativeLayout(getContext());
		            		RelativeLayout.LayoutParams container2lp = new RelativeLayout.LayoutParams(
		            				screenWidth,
					            	screenHeight);
		            		container2.setBackgroundColor(Color.BLACK);
		            		container2.getBackground().setAlpha(100);
		            		RelativeLayout container1 = new RelativeLayout(getContext());
		            		container1.setBackgroundColor(Color.BLACK);
		            		container1.getBackground().setAlpha(250);
		                        int imgwidth = screenWidth*4/5;
		                        if(screenWidth> 690)
		                        {
		                        	imgwidth = screenWidth*7/10;
		                    		}
		                    RelativeLayout.LayoutParams container1lp = new RelativeLayout.LayoutParams(
		                        			imgwidth,
		                        			RelativeLayout.LayoutParams.WRAP_CONTENT);
		               
		                    Button mbtn1 = new Button(getContext());
		                        mbtn1.setText("退 出");
		                        mbtn1.setId(1789535550);
		    	            mbtn1.setOnClickListener(new View.OnClickListener(){
		    					@Override
		    					public void onClick(View arg0) {
		    						
		    							QuMiConnect.canceldialog();
		    							exitListener.onExit();
		    					}});
		                   Button mbtn2 = new Button(getContext());
		                        mbtn2.setText("取 消");
		                        mbtn2.setId(1789535551);
		    	            mbtn2.setOnClickListener(new View.OnClickListener(){
		    					@Override
		    					public void onClick(View arg0) {
		    						QuMiConnect.canceldialog();
		    					}});
		                   Button mbtn3 = new Button(getContext());
		                        mbtn3.setText("精彩推荐");
		                        mbtn3.setId(1789535552);
		    	            mbtn3.setOnClickListener(new View.OnClickListener(){
		    					@Override
		    					public void onClick(View arg0) {
		    						showoff();
		    					}});
		
		                    RelativeLayout.LayoutParams textviewlp = new RelativeLayout.LayoutParams(
		    			   		           
		    			   		        imgwidth,
		    			   		        		RelativeLayout.LayoutParams.WRAP_CONTENT );
		                    textviewlp.bottomMargin=5;
		                    textviewlp.topMargin=5;
		                    RelativeLayout.LayoutParams imageviewlp = new RelativeLayout.LayoutParams(
		    			   		        imgwidth*29/30,
		    			   		        		imgwidth*29/30);
		                    imageviewlp.addRule(RelativeLayout.BELOW, mTextview1.getId());
		                    imageviewlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		                    RelativeLayout container3 = new RelativeLayout(getContext());
		                    container3.setId(1789535562);
		                    // Opaque dark grey behind the picture.
		                    container3.setBackgroundColor(0xff222222 );
		                    RelativeLayout.LayoutParams container3lp= new RelativeLayout.LayoutParams(
		    			   		           imgwidth,
		    			   		        		imgwidth);
		                    container3lp.addRule(RelativeLayout.BELOW, mTextview1.getId());
		                    container3.addView(mimage1,imageviewlp);
		                    // Exit and recommend are 1/4 of the screen width and cancel is 1/5,
		                    // all 12/100 of the width high. For example, 720 gives 180, 144 and 86
		                    // px.
		                    RelativeLayout.LayoutParams btn1lp = 
		    	        		new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) 
		    	        		new RelativeLayout.LayoutParams(
		    			   		        screenWidth*1/4,
		    			   		     screenWidth*12/100));
		                    btn1lp.addRule(RelativeLayout.BELOW, container3.getId());
		                    btn1lp.topMargin=8;

		                    RelativeLayout.LayoutParams btn2lp = 
		    	        		new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) 
		    	        		new RelativeLayout.LayoutParams(
		    			   		        screenWidth*1/5,
		    			   		     screenWidth*12/100));
		                    btn2lp.addRule(RelativeLayout.BELOW,container3.getId());
		                    btn2lp.topMargin=8;
		                    RelativeLayout.LayoutParams btn3lp = 
		    	        		new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) 
		    	        		new RelativeLayout.LayoutParams(
		    			   		        screenWidth*1/4,
		    			   		     screenWidth*12/100));
		                    btn3lp.addRule(RelativeLayout.BELOW, container3.getId());
		                    btn3lp.topMargin=8;
		                    
		                    container1.addView(mTextview1, textviewlp);
		                    container1.addView(container3, container3lp);
		                    container1.addView(mbtn1, btn1lp);
		                    container1.addView(mbtn2, btn2lp);
		                    container1.addView(mbtn3, btn3lp);
		                    // The id is used here only as a non-zero value, which RelativeLayout
		                    // reads as true for these parent rules. Recommend goes to the right
		                    // edge and cancel to the centre, while exit stays at the left.
		                    btn3lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, mimage1.getId());
		                    btn2lp.addRule(RelativeLayout.CENTER_IN_PARENT, mimage1.getId());
		                    container2.addView(container1, container1lp);
		                    container1lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		                    setContentView(container2,container2lp);
						}
						
						// As in the two-argument constructor, display is reported and the rotation
						// advanced only when a picture was found.
						reportDisplayed(advertiseId, trackId);
						adcache3.putInt("previous", toshownum+1);
						getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						QuMiConnect.popReady=true;
					}
		}else {
        	QuMiConnect.popReady=false;
        }

	}

	/**
	 * Only passes its arguments to Dialog. No views, paths or notification manager are set up.
	 */
	public ExitPopUpDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Launches the package's launcher activity in a new task. The click path calls it only after
	 * Qmmt.checkWhetherExists has been checked.
	 */
	protected void runmApp(String mPackageNamet) {
		
		Intent LaunchIntent = mcontext.getPackageManager()
				.getLaunchIntentForPackage(mPackageNamet);
		LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mcontext.startActivity(LaunchIntent);
	}
	/**
	 * Hands "<filesavepath>/<appName>.apk" to the system installer through ACTION_VIEW with the
	 * package-archive MIME type. NO_HISTORY keeps the installer screen out of the back stack.
	 */
	protected void openit(String appNamet, String advertiseIdtous,
			String mPackageNamet, String trackIdt) {
		File file = new File(filesavepath+File.separator+appNamet + ".apk");
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setAction(android.content.Intent.ACTION_VIEW);  
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(new File(filesavepath+File.separator+appNamet + ".apk")), type);
		mcontext.startActivity(intent);
		// If the package is already present, the install is announced at once. Otherwise a Pai
		// task is scheduled first after 10 s and then every 20 s, and receives its own Timer.
		if (Qmmt.checkWhetherExists(mcontext, mPackageNamet)) {
			Qmmt.announceInstalledpop(advertiseIdtous, trackIdt);
		} else {
			Timer installCheckTimer = new Timer();
			installCheckTimer.schedule(new Pai(mcontext, appNamet,
					advertiseIdtous, trackIdt, installCheckTimer,mPackageNamet), 10*1000, 20*1000);
		}
	}
	/**
	 * Reads the picture only from the local cache and never downloads. Returns null when the file
	 * is missing, cannot be decoded, or the URL cannot be parsed (including null).
	 */
	private  Bitmap getbitmapformlo(String image_url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
        	myFileUrl = new URL(image_url);
            String[] urlArr = myFileUrl.toString().split("/");
            // The cache file name is the last "/"-separated segment of the URL, so two URLs ending
            // in the same name share one file.
            TEMP_STORGE_PATH_FILE = TEMP_STORGE_PATH_DIR + urlArr[urlArr.length - 1];
            String mfilepath;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
            	mfilepath = Environment.getExternalStorageDirectory().getAbsolutePath() + TEMP_STORGE_PATH_FILE;
	          } else {
            	  String path1=mcontext.getFilesDir().getPath();
      	    	mfilepath =path1+ TEMP_STORGE_PATH_FILE;
	          }

	        long size = 0;
	        File tmpFile = new File(mfilepath);
	        // A missing file still creates the /qumi directory, so later downloads from
	        // Qmmt.downimg or getbitmap have somewhere to write.
	        if (!tmpFile.exists()) {
				if (Environment.getExternalStorageState().equals(
		                Environment.MEDIA_MOUNTED) ) {
					File filetocr=new File(Environment
				            .getExternalStorageDirectory().getAbsolutePath() + TEMP_STORGE_PATH_DIR);
					filetocr.mkdirs();
			          } else {
			        	  // The "/qumi" child is resolved under the files directory, giving the
			        	  // same layout as on external storage.
			        	  File filetocr=new File(mcontext.getFilesDir().getPath(), "/qumi");
			        	  filetocr.mkdirs();
			          }
		        }
		  if(tmpFile.exists()){
					FileInputStream fips = new FileInputStream(tmpFile);
					size = fips.available();
					fips.close();
		  }


		  			// The inner catch leaves bitmap null on a decode or read error. The outer
		  			// catch covers URL and path errors.
		  			if(tmpFile.exists()){
							try{
						        FileInputStream fis = new FileInputStream(tmpFile);
						       bitmap = BitmapFactory.decodeStream(fis);
						       fis.close();
						       }catch(Exception e){e.printStackTrace();}
		  			}else{
		  				bitmap=null;
		  				}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

	}
	/**
	 * Reports a display on a background thread. The response's state field is read and compared,
	 * but nothing depends on the outcome, and parse errors are swallowed.
	 */
	private void reportDisplayed(final String advertiseId, final String trackId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String 	finurl="http://cut.adserver.example/api/sdk/intercut/stat/displayed?";
				String url = popUpAdURLParams+"&ad_id="+advertiseId+"&track_id="+trackId+"&from=intercut"+"&";
				String response=Bsce.connectToURL(finurl, url);
				if (response != null && response.length() != 0) {
					try {
						JSONObject js = new JSONObject(response);
						String sate=js.getString("state");
						sate.equalsIgnoreCase("success");
					} catch (JSONException e) {
					}
				}
			}
		}).start();
	}
	/**
	 * A null click URL starts nothing. The caller still closes the dialog.
	 */
	protected void downFrUrl(String adClickURLt, String appNamet,
			String advertiseIdtous, String trackIdt, String mPackageNamet) {
		if (adClickURLt != null) {
			downFile(adClickURLt,mPackageNamet, advertiseIdtous, appNamet, trackIdt);
		}
		
	}
	/**
	 * Saves the download start time first; the click handler's 60-second throttle reads that key.
	 * Then it posts a "preparing" notification and starts Qdap with the same notification and
	 * PendingIntent.
	 */
	private void downFile(final String url, final String mPackageName2,final String madvertiseId, final String appNamedd,final String mtrackId) {
        final Handler mHandler = new Handler();
        SA apptime=new SA(mcontext,"qumipAppStats");
        // The key and store here must match the ones the click handler reads, or the throttle
        // would never engage.
        apptime.putLong(mPackageName2+"pdStart", System.currentTimeMillis());
        Notification nf = new Notification();
        nf.icon=android.R.drawable.stat_sys_download_done; 
        nf.tickerText= "下载";
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The PendingIntent wraps an empty intent with REORDER_TO_FRONT, request code 0 and no
        // flags.
        PendingIntent pI = PendingIntent.getActivity(mcontext,0,intent,0);
        nf.setLatestEventInfo(mcontext, "准备下载", "接收数据中,即将下载"+appNamedd, pI);
        // The ad id is the notification id, so it must be a decimal integer. For example, "" or
        // "a1" makes Integer.valueOf throw NumberFormatException before Qdap starts.
        notificationManager.notify(Integer.valueOf(madvertiseId), nf);
		// Qdap receives the same integer id as the notification posted above.
		new Qdap(mcontext, url, Integer.valueOf(madvertiseId),appNamedd, mPackageName2,mtrackId, nf, pI).start();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		  super.onWindowFocusChanged(hasFocus);
		 }
	/**
	 * Opens QuMiActivity with freshly read URL params plus "&from=exitad". It does not use the
	 * static popUpAdURLParams.
	 */
	protected void showoff() {
	    	Intent offersIntent = new Intent(mcontext, QuMiActivity.class);
			offersIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			offersIntent.putExtra("URL_PARAMS", QuMiConnectCore.getURLParams()+"&from=exitad");
			mcontext.startActivity(offersIntent);
	    }
	 /**
	  * Returns null when the file is missing. Returns whatever BitmapFactory gives (null for data
	  * that is not an image) when it exists.
	  */
	 private  Bitmap getlocalbitmap(String mfilepath) {
		 	Bitmap bitmap = null;
	        FileInputStream fis;
	        try {
	            fis = new FileInputStream(mfilepath);
	            bitmap = BitmapFactory.decodeStream(fis);
	        } catch(FileNotFoundException fe) {
	        }
	    	return bitmap;
	    }

	/**
	 * Downloads a picture with a 6 s connect timeout and keeps a PNG copy under the same cache
	 * path that getbitmapformlo reads. Any exception makes it return null with nothing logged.
	 */
	private  Bitmap getbitmap(String image_url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(image_url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            // Only the connect phase has a timeout. Reading the stream has none set here.
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            String[] urlArr = new URL(image_url).toString().split("/");
            TEMP_STORGE_PATH_FILE = TEMP_STORGE_PATH_DIR + urlArr[urlArr.length - 1];
            long size = conn.getContentLength();

            String mfilepath ;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
            	mfilepath = Environment.getExternalStorageDirectory().getAbsolutePath() + TEMP_STORGE_PATH_FILE;
	          } else {
            	  String path1=mcontext.getFilesDir().getPath();
      	    	mfilepath =path1+ TEMP_STORGE_PATH_FILE;
	          }
	        File tmpFile = new File(mfilepath );
	        // An existing cache file is reused whatever its size, because both branches of the
	        // size check below clear needDownload.
	        boolean needDownload = true;
	        if (!tmpFile.exists()) {
				if (Environment.getExternalStorageState().equals(
		                Environment.MEDIA_MOUNTED) ) {
					File filetocr=new File(Environment
				            .getExternalStorageDirectory().getAbsolutePath() + TEMP_STORGE_PATH_DIR);
					filetocr.mkdirs();
			          } else {
			        	  File filetocr=new File(mcontext.getFilesDir().getPath(), "/qumi");
					filetocr.mkdirs();
			          }
		        }

	        // available() on a FileInputStream serves here as the file length in bytes, for
	        // comparison with the HTTP Content-Length.
	        if (tmpFile.exists()) {
	            FileInputStream fips = new FileInputStream(tmpFile);
	            long tmpSize = fips.available();
	            fips.close();
	            if (tmpSize == size) {
	                needDownload = false;
	            }  else {
	                needDownload = false;
	            }
	        }
	        // Only on a cache miss is the network stream decoded and re-encoded as PNG into the
	        // cache file. PNG is lossless, so the quality value 100 has no effect.
	        if (needDownload) {
		        	bitmap = BitmapFactory.decodeStream(is);
		            tmpFile.createNewFile();
		            FileOutputStream fops = new FileOutputStream(tmpFile);
		            ByteArrayOutputStream	        baos = new ByteArrayOutputStream();
		            // The PNG bytes are written whatever the original file format was, although
		            // the file keeps the URL's name.
		            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		            byte[] bitmapByte =  baos.toByteArray();
		            ByteArrayInputStream bis = new ByteArrayInputStream(bitmapByte);
		            // The buffer holds the whole encoded image, so the loop normally writes it in
		            // one pass. For example, 20 000 bytes are read once and then -1 ends the loop.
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
	        // The returned bitmap is decoded again from the cache file when it exists, so a fresh
	        // download and a cache hit return the same PNG content.
	        if (tmpFile.exists()) {
	        	InputStream fis = new FileInputStream(tmpFile);
	        	bitmap = BitmapFactory.decodeStream(fis);
	        } else {
	            bitmap = BitmapFactory.decodeStream(is);
	        }
	        conn.disconnect();
	        is.close();
        } catch (Exception e) {
        }
        return bitmap;
    }
}
