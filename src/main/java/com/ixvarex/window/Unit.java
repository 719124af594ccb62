/*
 * Holds shared state and helpers: asset names and stat paths, a lazily created thread pool, a user
 * id, the API level, and static methods that check for an installed package and decode bitmaps
 * from assets or a URL. The helpers use a static context set only by the constructor, so a Unit
 * must be constructed before isInstall or getImageFromAssetsFile is called.
 */
package com.ixvarex.window;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Unit {

	static private ExecutorService threadPool = null;

	public static final String NORMALDRAWABLE = "dgp1.png";

	public static final String SELECTEDDRAWABLE = "dgp2.png";

	public static final String LOGO1 = "dglogo1.png";

	public static final String QIUZHENXIANG = "dgqiuzhengxiang.jpg";

	public static final String CLOSEBUTTON = "dgclose.png";

	public static final String YUAN = "qqnbg.png";

	public final static String QM_GRID_SERVICE_URL = "http://www.adcloud.example/api/sdk/cloud";

	public final static String QM_ZDY_AD_PATH = "http://exp.adcloud.example/api/sdk/cloud";

	/**
	 * Each path constant ends in "?" so its query string can be appended directly.
	 */
	public final static String QM_ZDY_GET_AD_PATH = "/get?";

	public final static String QM_GRID_GET_AD_PATH = "/get?";

	public final static String QM_GRID_DISPLAY_PATH = "/stat/displayed?";

	public final static String QM_GRID_CLICK_PATH = "/stat/clicked?";

	public final static String QM_DOWNSUCCESS_ANNOUNCE_PATH = "/stat/downloaded?";

	public final static String QM_INSTALLED_ANNOUNCE_PATH = "/stat/installed?";

	public final static String QM_ACT_ANNOUNCE_PATH = "/stat/actived?";

	public static String Qm_User_Id_Zdy = "";

	public final static int THIS_SDK = Build.VERSION.SDK_INT;

	public Unit(Context context) {
		// Keeps the application context, which outlives any creating activity; each new Unit
		// overwrites the shared field.
		mContext = context.getApplicationContext();
	}

	private static Context mContext;

	/**
	 * Synchronized so that concurrent first calls create a single cached pool, which every caller
	 * then shares.
	 */
	public synchronized static ExecutorService getThreadPoolInstance() {

		if (threadPool == null)
			threadPool = Executors.newCachedThreadPool();
		return threadPool;
	}

	public static void setUserId(String id) {
		Qm_User_Id_Zdy = id;
	}

	/**
	 * Is install?
	 * 
	 * @param packageName
	 * @return true or false
	 */
	public static boolean isInstall(String packageName) {
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed;
			// packageInfo then stays null, which maps to false.
			packageInfo = mContext.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo == null ? false : true;
	}

	/**
	 * load Image from system Assets
	 * 
	 * @param fileName
	 *            name of picture
	 * @return bitmap obj
	 */
	public static Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = mContext.getAssets();
		try {
			// A missing asset ends in the catch and returns null; decodeStream also returns null
			// for data it cannot decode.
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * get the bitmap format image form the url
	 * 
	 * @param imgUrl
	 * @return bitmap obj
	 */
	public static Bitmap getBitmapFromUrl(String imgUrl) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(imgUrl);
			URLConnection conn = url.openConnection();
			// Runs on the calling thread with a 5 s connect and 10 s read timeout. On the main
			// thread, the platform refuses network access.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = (InputStream) conn.getContent();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
