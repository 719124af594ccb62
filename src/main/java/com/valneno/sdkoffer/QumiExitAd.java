/*
 * Builds and shows an exit-time ad dialog whose image comes from a cached JSON list of ads and a
 * picture file stored on the device. The constructor picks a storage root, which is external
 * storage when it is mounted and the app's files directory otherwise. showAd reads the ad list and
 * a rotation index from two SA stores and picks the ad through Qmmt.getptoshownum. It also
 * schedules background downloads of the next two ads' pictures and loads the current picture from
 * disk through getbitmapformlo. It then posts the dialog to the handler and stores the advanced
 * rotation index.
 */
package com.valneno.sdkoffer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrarix.cj910806.jw31.R;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QumiExitAd extends Dialog{
	Handler mHandler = new Handler();
	private RelativeLayout container;
	private ImageView mimage1;
	private Button btn1,btn2,btn3;
	private Context mctx;
	/**
	 * Static, so every instance sees the value copied from QuMiConnect.displayAdURLParams by the
	 * most recent constructor call.
	 */
	private static String popUpAdURLParams;
	private Dialog alertDialog;
	/**
	 * getbitmapformlo builds a picture path as storage root, plus this directory, plus the last
	 * segment of the picture URL.
	 */
	private static String TEMP_STORGE_PATH_DIR = "/qumi/";
	private String filesavepath = "";
	private String TEMP_STORGE_PATH_FILE = null;
	public QumiExitAd(Context context) {
		super(context);
		mctx = context;
		container = new RelativeLayout(mctx);
		mimage1=new ImageView(mctx);
		btn1 = new Button(mctx);
		btn2 = new Button(mctx);
		btn3 = new Button(mctx);
		popUpAdURLParams=QuMiConnect.displayAdURLParams;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			
			filesavepath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}else{
			String retPath1 = mctx.getFilesDir().getPath();
			filesavepath = retPath1;
		}
	}

	/**
	 * Replaces mctx with the given context, so the views, SA stores and downloads created below
	 * all use it.
	 */
	public void showAd(Context context, QMExitListener exitListener) {
		mctx=context;
		// removeAllViews detaches the reused mimage1 from the old container, because addView below
		// throws if the view still has a parent.
		if(container!=null)
		{
			container.removeAllViews();
			container = new RelativeLayout(mctx);
		}else{
			container = new RelativeLayout(mctx);
		}

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		DisplayMetrics dm=new DisplayMetrics();
		dm = mctx.getResources().getDisplayMetrics();
		int width=dm.widthPixels;
		int height=dm.heightPixels;
		// Swaps the sides so width is always the shorter one, whatever the orientation; for
		// example, 1920x1080 becomes width 1080 and height 1920, so lp2 is 756x1344.
		if (width>height) {
			int ttemp=width;
			width=height;height=ttemp;
		}
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				width*7/10,height*7/10);
		
		// The ad image sits in a fixed 400x400 pixel box centred in the container.
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(400, 400);
		
		lp5 = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp5);
		lp5.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		mimage1.setImageResource(R.drawable.btn1);
		
		String image_url = null;
		// "qupoptuarray" holds the ad list as a JSON string under "previousarr", and "qupoptu"
		// holds the rotation index under "previous".
		SA adcache2 = new SA(mctx, "qupoptuarray");
		String tempStr = adcache2.getValue("previousarr");
		
		SA adcache3 = new SA(mctx ,"qupoptu");
		int lastsh2 = adcache3.getInt("previous");
		int toshownum = 0;
		if (tempStr != null) {
			JSONArray mobj3 = null;
			try {
				mobj3 = new JSONArray(tempStr);
				// Wraps an index that has run one pass past the end: with 5 ads, a stored 5
				// becomes 0 and a stored 6 becomes 1, but 11 becomes 6, because the subtraction
				// happens only once.
				if(lastsh2>=mobj3.length()){lastsh2 = lastsh2-mobj3.length();}
				
				// Each later pick starts one past the previous pick, and the next two pictures are
				// fetched on separate timer threads after 1 and 2 seconds.
				toshownum = Qmmt.getptoshownum(mctx, mobj3, lastsh2);
				int nexttoshownum = Qmmt.getptoshownum(mctx, mobj3, (toshownum+1));
				int thirdtoshownum = Qmmt.getptoshownum(mctx, mobj3, (nexttoshownum+1));
				JSONObject obj7 = (JSONObject) mobj3.get(nexttoshownum);
				final String image_url2 = obj7.getString("picture_url");
				
				JSONObject obj8 = (JSONObject) mobj3.get(thirdtoshownum);
				final String image_url3 = obj8.getString("picture_url");
				
				// Prefetch the images of the next two ads
				Timer timercd = new Timer();
				TimerTask taskcd = new TimerTask() {
					public void run() {
						Qmmt.downimg(mctx, image_url2);
					}
				};
				timercd.schedule(taskcd, 1000);
				Timer timercde = new Timer();
				TimerTask taskcde = new TimerTask() {
					public void run() {
						Qmmt.downimg(mctx, image_url3);
					}
				};
				timercde.schedule(taskcde, 2000);
				// -1 from getptoshownum means no pick, so the wrapped stored index is used; the
				// next pick above has then already started from 0.
				if (toshownum == -1) {
					toshownum = lastsh2;
				}
				JSONObject obj4 = (JSONObject) mobj3.get(toshownum);
				for (int m = 0; m < mobj3.length(); m++) {
				}
				image_url = obj4.getString("picture_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mimage1=new ImageView(mctx);
			Bitmap bitmapImage = getbitmapformlo(image_url);
			final String mur = image_url;
			// When the picture is not yet on disk, popReady is cleared and a download is
			// scheduled, so a later showing can find the file; this time the image view gets a
			// null bitmap.
			if (bitmapImage==null) {
				QuMiConnect.popReady=false;
				Timer timercdes = new Timer();
				TimerTask taskcdes = new TimerTask() {
					public void run() {
						Qmmt.downimg(mctx, mur);
					}
				};
				timercdes.schedule(taskcdes, 1000);
			}
			
			mimage1.setImageBitmap(bitmapImage);
		
		}
		mimage1.setId(1789535535);
		container.addView(mimage1, lp5);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    alertDialog = (Dialog) new AlertDialog.Builder(mctx)  
	    .setView(container).create();
	    
		// The Handler was created on the constructing thread, so the dialog is shown on that
		// thread's looper.
		mHandler.post(mUpdateResults);
		// Stores one past the shown ad; when there is no cached list, toshownum stays 0 and the
		// stored value becomes 1.
		adcache3.putInt("previous", (toshownum)+1);
	}
	/**
	 * For a URL ending in /img/b.png, the file read is the storage root, plus
	 * TEMP_STORGE_PATH_DIR, plus b.png. It returns null when that file is absent or any exception
	 * occurs, and it overwrites TEMP_STORGE_PATH_FILE as a side effect.
	 */
	private Bitmap getbitmapformlo(String image_url){
		Bitmap bitmap=null;
		 try {

	    		URL downloadURL = new URL(image_url);
	            String[] urlArr = downloadURL.toString().split("/");
	            TEMP_STORGE_PATH_FILE = TEMP_STORGE_PATH_DIR + urlArr[urlArr.length-1];
	            String mfilepath="";
	    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    			mfilepath=Environment.getExternalStorageDirectory().getAbsolutePath()+TEMP_STORGE_PATH_FILE;
				}
				else{
					String retPath1 = mctx.getFilesDir().getPath();
					mfilepath=retPath1+TEMP_STORGE_PATH_FILE;
				}
	    		File tmpFile = new File(mfilepath);
	    		if (tmpFile.exists()) {
	    			FileInputStream fips = new FileInputStream(tmpFile);
	    			long l = fips.available();  
			        fips.close();
				} else {
					
					// When the picture is absent, this creates its directory, so a later download
					// has a place to write.
					File filetocr;
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						filetocr = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+TEMP_STORGE_PATH_DIR);
					}else{
						filetocr = new File(mctx.getFilesDir().getPath(),"/qumi");
					}
					filetocr.mkdirs();
				}
				if (tmpFile.exists()) {
					FileInputStream fis = new FileInputStream(tmpFile);
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
				}
		}
		catch (Exception e) {
		}	
			
		return bitmap;
	}
	
	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};
	/**
	 * alertDialog is assigned in showAd before the post, so it is set when this runs.
	 */
	protected void updateResultsInUi() {
		alertDialog.show();
		
	}
}
