package com.valneno.sdkoffer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * Helpers of the intercut and banner ads: which ad to show, the picture cache under /qumi/,
 * the downloaded .apk, toasts and the installed stats.
 */
public class Qmmt {

	/**
	 * @return the index, from {@code from} on and wrapping past the end, of the first ad whose
	 *         package is not installed; {@code from} wrapped into the list when every one is
	 *         installed, -1 when the list is empty
	 */
	public static int getptoshownum(Context ctx, JSONArray ads, int from) {
		// Every entry must be a JSON object. For any other entry optJSONObject gives null, and the
		// lookup throws.
		for (int i = 0; i < ads.length(); i++) {
			// With 5 ads and from 3, the order tried is 3, 4, 0, 1, 2. A negative from counts as
			// 0.
			int index = (Math.max(from, 0) + i) % ads.length();
			String packageName = ads.optJSONObject(index).optString("package_name");
			if (!checkWhetherExists(ctx, packageName)) {
				return index;
			}
		}
		return ads.length() == 0 ? -1 : Math.max(from, 0) % ads.length();
	}

	/** The folder that the downloads are saved in: external storage when mounted. */
	static String savePath(Context ctx) {
		// The mount state is checked on every call. A download and a later lookup can therefore
		// land in different folders if storage changes between them.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return ctx.getFilesDir().getPath();
	}

	/** Caches the picture under /qumi/ by the URL's last segment, unless it is there already. */
	public static void downimg(Context ctx, String url) {
		try {
			// The cache name is the text after the last '/'. For example, .../files/ad101.png
			// becomes qumi/ad101.png. Two URLs that end alike share one file.
			String[] urlArr = url.split("/");
			File file = new File(savePath(ctx) + "/qumi/" + urlArr[urlArr.length - 1]);
			if (file.exists()) {
				return;
			}
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Only the connect has a 6 s limit; the reads below have none.
			conn.setConnectTimeout(6000);
			InputStream is = conn.getInputStream();
			// The picture is written to a .part file and renamed at the end, so it appears under
			// its cache name only when complete.
			File part = new File(file.getPath() + ".part");
			FileOutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			is.close();
			part.renameTo(file);
		} catch (Exception e) {
			// Failures are only printed. A broken .part file is left behind and is overwritten on
			// the next try.
			e.printStackTrace();
		}
	}

	/** Whether the downloaded {@code appName}.apk is where Qdap saves it. */
	public static boolean fileexist(Context ctx, String appName) {
		// The file is keyed by app name, not by package. Two ads with the same name share one
		// file.
		return new File(savePath(ctx) + File.separator + appName + ".apk").exists();
	}

	public static void mt(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean checkWhetherExists(Context ctx, String packageName) {
		try {
			// Installed means the package manager knows the name; no version is compared.
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Intercut installed stat. */
	public static void announceInstalledpop(String adId, String trackId) {
		announce("http://cut.adnetwork.example/api/sdk/intercut/stat/installed?", adId, trackId, "intercut");
	}

	/** Banner installed stat. */
	public void announceInstalledT(String adId, String trackId) {
		announce("http://apt.adnet.example/api/sdk/stat/installed?", adId, trackId, "banner");
	}

	/**
	 * Each stat starts a new thread, with no retry, and the response is dropped.
	 */
	static void announce(final String url, final String adId, final String trackId, final String from) {
		new Thread(new Runnable() {
			public void run() {
				// Values are appended unencoded after the connect params, for example
				// ...&ad_id=101&track_id=t101&from=grid&.
				Bsce.connectToURL(url, QuMiConnectCore.getURLParams() + "&ad_id=" + adId
						+ "&track_id=" + trackId + "&from=" + from + "&");
			}
		}).start();
	}
}
