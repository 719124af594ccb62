/*
 * Opens the offer wall and reads, awards or spends a points balance held on the server. The
 * constructor fills static fields shared by every instance. Each points method stores the caller's
 * notifier in the static qumiNotifier and sends its request on a new thread, and callbacks run on
 * that thread. handleGetPointsResponse parses the reply, caches the balance in shared preferences
 * and reports it. Because qumiNotifier is static, a later call redirects the callback of a request
 * that is still running.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class QmOs {
	private String pointsToSpend = null;
	private String pointsToAward = null;
	static Context context;
	static String oconnectURLParams;
	public static QuMiNotifier qumiNotifier;

	/**
	 * 保存上下文并读取连接参数.
	 */
	public QmOs(Context ctx) {
		context = ctx;
		Intent mintent = new Intent();
		mintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The params are captured once here and used by every points request, while showOffers
		// reads fresh params on each call.
		oconnectURLParams = QuMiConnectCore.getURLParams();
	}

	/**
	 * 打开广告墙页面。
	 */
	public void showOffers(QuMiNotifier mquMiNotifier) {
		qumiNotifier = mquMiNotifier;
		Intent mfelIntent = new Intent(context, QuMiActivity.class);
		mfelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mfelIntent.putExtra("URL_PARAMS", QuMiConnectCore.getURLParams());
		// When QuMiConnect.wlst is false nothing opens, but the notifier is still replaced.
		if (QuMiConnect.wlst) {
			context.startActivity(mfelIntent);
		}
	}

	// 积分的管理区
	/**
	 * 查询用户的积分余额。<br>
	 * 此处调用一个线程以连接服务器，并将余额返回，如果网络等不成功，给与最近的一次可用的存储数据。
	 */
	public void showpoints(QuMiNotifier mquMiNotifier) {
		qumiNotifier = mquMiNotifier;
		new Thread(new Runnable() {
			public void run() {
				boolean returnValue = false;
				String connectURLParams = oconnectURLParams;
				String result = Bsce
						.connectToURL(
								"http://exp.adsdk.example/api/sdk/wallboard/point/get?",
								connectURLParams);
				// A null result is treated as a failed connection. Example: with the server
				// unreachable and a cached balance of 40, the notifier gets 40; with nothing
				// cached it gets 0.
				if (result != null) {
					returnValue = handleGetPointsResponse(result);
				}
				if (!returnValue) {
					SharedPreferences spAward = context.getSharedPreferences(
							"qumiPointsPrefrences",
							Context.MODE_PRIVATE);
					int mpoint = spAward.getInt("qumiOfferPoints", 0);
					qumiNotifier.getUpdatePoints(mpoint);
				}
			}
		}).start();
	}

	/**
	 * Synchronized, so replies from concurrent get, award and spend threads of one instance update
	 * the cache one at a time. "data" is parsed before "state" is checked, so a reply without
	 * "data" logs "1005" and returns false.
	 */
	private synchronized boolean handleGetPointsResponse(String result) {
		boolean returnValue = false;
		try {
			JSONObject objgetpoint = new JSONObject(result);
			String mstate = objgetpoint.getString("state");
			JSONObject jdata = new JSONObject(objgetpoint.getString("data"));
			if (mstate.equalsIgnoreCase("success")) {
				int ppoint = jdata.getInt("point");
				SharedPreferences spAward = context.getSharedPreferences(
						"qumiPointsPrefrences", Context.MODE_PRIVATE);
				spAward.getInt("qumiOfferPoints", 0);
				SharedPreferences.Editor mEditor = spAward.edit();
				mEditor.putInt("qumiOfferPoints", ppoint);
				// commit writes synchronously on this background thread.
				mEditor.commit();
				qumiNotifier.getUpdatePoints(ppoint);
				returnValue = true;
			} else if (mstate.equalsIgnoreCase("error")) {
				Log.i("adsdk积分处理", "积分处理失败，未被服务器接受");
			}
		} catch (JSONException e) {
			Log.i("qm", "1005");
		}
		return returnValue;
	}
	
	/**
	 * This static overload uses neither the server nor the cache and always returns 0.
	 */
	public static int showpoints() { return 0; }

	/**
	 * 给予用户一定数量的积分
	 */
	public void awardQmMiPoints(QuMiNotifier mquMiNotifier, int amoutawad) {
		qumiNotifier = mquMiNotifier;
		// Non-positive amounts are ignored with no callback.
		if (amoutawad > 0) {
			pointsToAward = amoutawad + "";
			new Thread(new Runnable() {
				public void run() {
					boolean returnValue = false;
					String connectURLParams = oconnectURLParams;
					// The request appends the amount, e.g. params + "&point=5&".
					String result = Bsce
							.connectToURL(
									"http://exp.adsdk.example/api/sdk/wallboard/point/award?",
									connectURLParams + "&point="
											+ amoutawad + "&");
					if (result != null) {
						returnValue = handleGetPointsResponse(result);
					}
					if (!returnValue) {
						qumiNotifier
								.getUpdatePointsFailed("Failed to retrieve points from server");
					}

				}
			}).start();
		}
	}

	/**
	 * 消费用户一定数量的积分
	 */
	public void spendQmMiPoints(QuMiNotifier mquMiNotifier, int amoutspend) {
		qumiNotifier = mquMiNotifier;
		if (amoutspend > 0) {
			pointsToSpend = amoutspend + "";
			SharedPreferences spAward = context.getSharedPreferences(
					"qumiPointsPrefrences", Context.MODE_PRIVATE);
			spAward.getInt("qumiOfferPoints", 0);
			new Thread(new Runnable() {
				public void run() {
					String connectURLParams = oconnectURLParams;
					String result = Bsce
							.connectToURL(
									"http://exp.adsdk.example/api/sdk/wallboard/point/spend?",
									connectURLParams + "&point="
											+ amoutspend + "&");
					// A reply whose state is "error" is only logged; getUpdatePointsFailed fires
					// only when there is no reply.
					if (result != null) {
						handleGetPointsResponse(result);
					} else {
						qumiNotifier.getUpdatePointsFailed("处理积分失败,请检查网络,确保积分足够消费");
					}
				}
			}).start();
		}
	}

	/**
	 * 连接服务器检查更新，成功时调用 upDateApp.
	 */
	public void checkUpdate() {
		new Thread(new Runnable() {
			public void run() {
				String connectURLParams = oconnectURLParams;
				String result = new Bsce()
						.connectToURL(
								"http://exp.adsdk.example/api/sdk/connect?",
								connectURLParams);
				// Any non-null reply triggers upDateApp with fixed values, and the reply body is
				// not read.
				if (result != null) {
					String url = "http://www.adsdk.example/files/ads/human/SampleApp-A285-V1.5.2.apk";
					int mAppId = 123322;
					String appnamed = "demo三国";
					String mPackagename = "com.my.packagement.ads";
					upDateApp(url, mAppId, appnamed, mPackagename);
				} else {
					Log.i("adsdk update", "连接adsdk更新服务器失败.");
				}
			}
		}).start();
	}

	protected void upDateApp(String url, int mAppId, String appnamed,
			String mPackagename) {
		// Each checkUpdate call runs this on a fresh thread, so the thread has no Looper yet and
		// prepare does not throw.
		Looper.prepare();

	}

}
