/*
 * Checks whether a package is installed and reports an ad install to the stats endpoint. The
 * report joins the shared URL parameters from QuMiConnectCore with the ad and track IDs and sends
 * them through Bsce.connectToURL.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import android.util.Log;

import org.json.JSONObject;

public class ZDYQmmt {
	public static boolean checkWhetherExists(Context mydownc,
			String mPackagenamed) {
		Context ctocheck = mydownc;
		String ptocheck = mPackagenamed;
		boolean returnValue = false;
		PackageInfo packageInfo = null;

		try {
			// PackageManager throws NameNotFoundException for an absent package, which is mapped
			// to false; flag 0 requests no extra package details.
			packageInfo = ctocheck.getPackageManager().getPackageInfo(
					ptocheck, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		if (packageInfo == null) {
			returnValue = false;
		} else {
			returnValue = true;
		}
		return returnValue;
	}

	public void announceInstalledT(String appIdDown1, String downthreadtr1) {
		String params = "";
		String dURl = "";
		String displayAdURLParams = QuMiConnectCore.getURLParamsZDY();

		if (true) {
			dURl = "http://stats.offerwall.example/api/sdk/cloud/stat/installed?";
			params = displayAdURLParams + "&ad_id=" + appIdDown1
					+ "&track_id=" + downthreadtr1 + "&from=wallboard" + "&";
		}

		String result = "";
		try {
			result = Bsce.connectToURL(dURl, params);
			if (result == null) {

				Log.i("duijie", "安装：" + result);

			} else {
				// The state value is read and discarded, so only a reply that is not valid JSON or
				// lacks state causes an exception, which is caught and printed.
				new JSONObject(result).getString("state");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
}
