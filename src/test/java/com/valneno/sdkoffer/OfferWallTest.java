/*
 * Exercises the offer wall: QuMiConnect.showOffers records an activity intent, openWall builds
 * QuMiActivity from it, and tests then act through the web view's "wallboard" JavaScript interface
 * as the page would. offers() reads the offer list out of the loaded page, so the JSON each test
 * sends is what the page's buttons would send. Downloads land under the qumi folder of external
 * storage, and Device installs and runs the app to trigger the install and activation reports
 * whose points reach a Calls notifier.
 */
package com.valneno.sdkoffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The offer wall, its downloads, installs and activations that earn points. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	private Application context;

	/** Every call the wall makes to the caller's notifier. */
	static class Calls implements QuMiNotifier {
		/**
		 * Records each callback as text, such as "points 70" or "points 90 +20", so tests can
		 * match them with regular expressions.
		 */
		final List<String> calls = new ArrayList<String>();

		/**
		 * Synchronized because the SDK calls back from its own threads while the test thread reads
		 * the list through has() inside StandIn.waitFor.
		 */
		public synchronized void getUpdatePoints(int pointTotal) {
			calls.add("points " + pointTotal);
		}

		public synchronized void getUpdatePoints(int pointSum, int vcType) {
			calls.add("points " + pointSum + " +" + vcType);
		}

		public synchronized void getUpdatePointsFailed(String error) {
			calls.add("failed");
		}

		/**
		 * Matches each recorded call against the whole pattern, as String.matches does, and
		 * returns true on the first match, or false for an empty list.
		 */
		synchronized boolean has(String pattern) {
			for (String call : calls) {
				if (call.matches(pattern)) {
					return true;
				}
			}
			return false;
		}
	}

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Robolectric only records the intent that showOffers starts, so the wall is built and brought
	 * up from that intent here.
	 */
	private QuMiActivity openWall(QuMiNotifier notifier) {
		QuMiConnect.getQumiConnectInstance().showOffers(notifier);
		Intent intent = shadowOf(context).getNextStartedActivity();
		return Robolectric.buildActivity(QuMiActivity.class, intent).setup().get();
	}

	private static QuMiActivity.WallBoardJavaScriptInterfaceNow wallboard() {
		// The JavaScript interface the wall registered under the name "wallboard" on its static
		// web view, called here as the page's script would call it.
		return (QuMiActivity.WallBoardJavaScriptInterfaceNow) shadowOf(QuMiActivity.webView).getJavascriptInterface("wallboard");
	}

	/** The offers as the wall's page lists them for its buttons. */
	private static JSONArray offers() throws Exception {
		String page = Bsce.connectToURL(shadowOf(QuMiActivity.webView).getLastLoadedUrl(), "");
		// Fetches the page again from the last loaded URL and cuts out the JSON between "var
		// offers = " (13 characters, hence the +13) and the ";\nfunction" that follows it.
		return new JSONArray(page.substring(page.indexOf("var offers = ") + 13, page.indexOf(";\nfunction")));
	}

	private static File apk(String appName) {
		// Wall downloads go into a qumi folder under external storage, unlike the banner and
		// pop-up downloads, which land in the storage root.
		return new File(Environment.getExternalStorageDirectory(), "/qumi/" + appName + ".apk");
	}

	@Test
	public void downloadInstallAndRunEarnPoints() throws Exception {
		StandIn.connect(context);
		Calls notifier = new Calls();
		QuMiActivity wall = openWall(notifier);
		// The wall URL carries the app code, so a wrong or missing key would show up as a
		// different prefix.
		assertTrue(shadowOf(QuMiActivity.webView).getLastLoadedUrl().startsWith(
				"http://exp.offerwall.example/api/sdk/wallboard?app_code=YOUR_QUMI_APP_ID&"));

		JSONObject offer = offers().getJSONObject(0);
		String packageName = offer.getString("package_name");
		// The same call the page's download button makes, with the offer's JSON as its argument.
		wallboard().dispatch("download", offer.toString());
		StandIn.waitForStat("/api/sdk/wallboard/stat/downloaded", "ad_id=101");
		assertTrue(apk(offer.getString("app_name")).isFile());
		Intent install = StandIn.nextStarted(wall);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(shadowOf((android.app.NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE))
				.getAllNotifications().size() > 0);

		Device.install(context, packageName, offer.getString("app_name"));
		Device.run(context, packageName);
		// The install's callback gives the balance: 70, or 90 when the activation was announced first.
		StandIn.waitFor("points for the install and the activation", 60,
				() -> notifier.has("points (70|90)") && notifier.has("points \\d+ \\+20"));
		QuMiConnectTest.Notifier balance = new QuMiConnectTest.Notifier();
		QuMiConnect.getQumiConnectInstance().showpoints(balance);
		// A fresh showpoints has to land on 90 whichever order the reports took, so both awards
		// are counted exactly once.
		assertEquals(90, balance.next());
	}

	@Test
	public void aFailedDownloadOffersNothingAndEnds() throws Exception {
		StandIn.connect(context);
		QuMiActivity wall = openWall(new Calls());
		// DownLoadThread is a nested class of QuMiActivity, so its constructor takes the wall as
		// its first argument and is reached by reflection.
		Constructor<?> download = Class.forName(QuMiActivity.class.getName() + "$DownLoadThread").getDeclaredConstructor(
				QuMiActivity.class, String.class, int.class, String.class, String.class, int.class, String.class,
				Notification.class, PendingIntent.class);
		download.setAccessible(true);
		StandIn.assertFailedDownloadEnds(wall, (Thread) download.newInstance(wall, StandIn.GONE_APK, 102, "水果消消乐",
				"com.example.fruit", 5, "t102", new Notification(), null), apk("水果消消乐"));
	}

	@Test
	public void anInstallThatCouldNotBeAnnouncedIsAnnouncedOnTheNextCheck() throws Exception {
		StandIn.connect(context);
		Calls notifier = new Calls();
		QuMiActivity wall = openWall(notifier);
		Device.install(context, "com.example.fruit", "水果消消乐");
		Timer checks = new Timer();
		// Checks for the fruit app that Device has already installed; the 5 is the points this
		// offer is worth.
		QuMiActivity.InstallApkCheck check = wall.new InstallApkCheck("水果消消乐", "com.example.fruit", "102", 5, checks, "t102");
		// The first run finds the install but cannot report it because StandIn is stopped, so the
		// timer must keep running for another check.
		StandIn.stop();
		try {
			check.run();
		} finally {
			StandIn.start();
		}
		assertFalse("the install checks ended with the announcement untold", StandIn.cancelled(checks));
		// With StandIn back, the same check reports the install, which pays 65 (a new user's 60,
		// as in the HttpManager test, plus this offer's 5), and then cancels its timer.
		check.run();
		StandIn.waitFor("points for the install", 20, () -> notifier.has("points 65"));
		assertTrue(StandIn.cancelled(checks));
	}

	@Test
	public void foreignLinksAppsAndKeysAreLeftAlone() throws Exception {
		StandIn.connect(context);
		QuMiActivity wall = openWall(new Calls());
		String page = shadowOf(QuMiActivity.webView).getLastLoadedUrl();
		// The link leaves the wall's host even though the wall's host appears in its query, so the
		// web view stays on the wall and the link opens outside through ACTION_VIEW.
		shadowOf(QuMiActivity.webView).getWebViewClient().shouldOverrideUrlLoading(QuMiActivity.webView,
				"http://other.example/offers?from=exp.offerwall.example");
		assertEquals(page, shadowOf(QuMiActivity.webView).getLastLoadedUrl());
		assertEquals(Intent.ACTION_VIEW, shadowOf(wall).getNextStartedActivity().getAction());

		// An app that the wall did not download is not started when it is installed.
		Device.install(context, "com.example.unrelated", "unrelated");
		// Runs the package-added broadcast on the main looper, so a launch would already be
		// recorded if the wall reacted to this app.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(wall).getNextStartedActivity());

		// Keys other than back are the system's.
		assertFalse(wall.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// onKeyDown returning false leaves the volume key to the system, and the wall is not
		// finishing.
		assertFalse(wall.isFinishing());
	}

	@Test
	public void withoutAConnectionTheWallSaysSo() throws Exception {
		// connectflg is cleared and the connect uses an empty key and secret, so the wall opens
		// with no working connection.
		QuMiConnectCore.connectflg = false;
		QuMiConnect.ConnectQuMi(context, "", "");
		// An empty key and secret end with myappkey set to "fail", which is non-empty, so the wait
		// returns once connect has finished.
		StandIn.waitFor("connect", 20, () -> QuMiConnect.myappkey.length() > 0);
		QuMiActivity wall = openWall(new Calls());
		List<String> texts = new ArrayList<String>();
		collectTexts(wall.getWindow().getDecorView(), texts);
		// The failure text is looked for anywhere in the window's view tree; the message lists
		// every text found, for when it is absent.
		assertTrue(texts.toString(), texts.contains("连接失败,请检查网络或返回重试"));
	}

	@Test
	public void checkstateTellsEachOffersState() throws Exception {
		StandIn.connect(context);
		openWall(new Calls());
		JSONArray offers = offers();
		JSONObject asked = new JSONObject();
		// The request maps each of the first four offers' ad_id to its JSON, as the page sends it.
		for (int i = 0; i < 4; i++) {
			asked.put(offers.getJSONObject(i).getString("ad_id"), offers.getJSONObject(i));
		}
		// Sets up one offer per state: offer 0 (ad 101) is installed, offer 1 (102) is untouched,
		// and offers 2 and 3 (103, 104) get an APK file with a download-finished or a
		// download-started time.
		Device.install(context, offers.getJSONObject(0).getString("package_name"), "installed");
		for (int i = 2; i < 4; i++) {
			apk(offers.getJSONObject(i).getString("app_name")).getParentFile().mkdirs();
			apk(offers.getJSONObject(i).getString("app_name")).createNewFile();
		}
		SA stats = new SA(context, "qumiAppStats");
		stats.putLong(offers.getJSONObject(2).getString("app_name") + "dFinishTime", System.currentTimeMillis());
		stats.putLong(offers.getJSONObject(3).getString("app_name") + "dStart", System.currentTimeMillis());

		// Traced from the setup: installed gives "1", nothing gives "0", a file with a finish time
		// gives "2", and a file with only a start time gives "3".
		JSONObject states = new JSONObject(wallboard().dispatch("checkstate", asked.toString()));
		assertEquals("1", states.getJSONObject("101").getString("state"));
		assertEquals("0", states.getJSONObject("102").getString("state"));
		assertEquals("2", states.getJSONObject("103").getString("state"));
		assertEquals("3", states.getJSONObject("104").getString("state"));
	}

	@Test
	public void anAppNameLeavingTheDownloadFolderIsRefused() throws Exception {
		StandIn.connect(context);
		openWall(new Calls());
		// "../../escaped" would take the APK path out of the qumi folder.
		JSONObject offer = offers().getJSONObject(1).put("app_name", "../../escaped");
		// A refused download returns null and records nothing under the offer's package name in
		// the "qumiads" store.
		assertNull(wallboard().dispatch("download", offer.toString()));
		assertNull(new SA(context, "qumiads").getValue(offer.getString("package_name")));
	}

	@Test
	public void backPagesAndTheLandingPageMode() throws Exception {
		StandIn.connect(context);
		QuMiActivity wall = openWall(new Calls());
		// From the list level, backPage finishes the wall, as does backPage1 on a freshly opened
		// wall.
		wallboard().dispatch("backPage", "{\"page_level\":\"list\"}");
		assertTrue(wall.isFinishing());
		wall = openWall(new Calls());
		wallboard().dispatch("backPage1", null);
		assertTrue(wall.isFinishing());

		// With includeUrl the activity loads that page instead of the wall.
		Intent landing = new Intent(context, QuMiActivity.class).putExtra("includeUrl", "http://www.adsdk.example/files/landing.html");
		QuMiActivity page = Robolectric.buildActivity(QuMiActivity.class, landing).setup().get();
		assertEquals("http://www.adsdk.example/files/landing.html", shadowOf(QuMiActivity.webView).getLastLoadedUrl());
		// In landing-page mode any link opens outside through ACTION_VIEW and the activity
		// finishes, as the two asserts that follow check.
		shadowOf(QuMiActivity.webView).getWebViewClient().shouldOverrideUrlLoading(QuMiActivity.webView, "http://other.example/app");
		assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
		assertTrue(page.isFinishing());
	}

	/**
	 * Walks the tree depth first and adds each TextView's text, buttons included, since Button
	 * extends TextView.
	 */
	static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
