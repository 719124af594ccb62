/*
 * Tests the intercut pop-ups and exit ads that QuMiConnect shows over an activity. setUp connects
 * to StandIn, and initPopAd waits until the three ads' pictures are cached and decodable, because
 * the pop-ups and the full exit ad appear only once they are. Clicks are made on the views found
 * by id or by button text, and StandIn.waitForStat checks the stat requests they cause. Without
 * pictures, without a network or without intercut ads, the exit falls back to a plain confirm
 * alert.
 */
package com.valneno.sdkoffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Interstitial ads and exit ads through QuMiConnect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopUpAdTest {
	/**
	 * The view id the tests look up to find the pop-up's ad picture.
	 */
	private static final int PICTURE = 1789535533;
	private Activity activity;
	private QuMiConnect qumi;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.setupActivity(Activity.class);
		StandIn.connect(RuntimeEnvironment.getApplication());
		qumi = QuMiConnect.getQumiConnectInstance();
	}

	/** initPopAd, then wait until the pictures of the three intercut ads are cached. */
	private void initPopAd() throws Exception {
		qumi.initPopAd(activity);
		final File cache = new File(Environment.getExternalStorageDirectory(), "qumi");
		// Waits up to 30 seconds for all three pictures; the ad ids 101 to 103 are the same ones
		// the stat checks use.
		StandIn.waitFor("cached pictures", 30,
				() -> cached(cache, "ad101.png") && cached(cache, "ad102.png") && cached(cache, "ad103.png"));
	}

	/** The picture is there whole, as the pop-ups read it. */
	private static boolean cached(File cache, String name) throws Exception {
		File file = new File(cache, name);
		if (!file.exists()) {
			return false;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			// A file that exists can still be partly written, so it counts only once BitmapFactory
			// decodes it to a non-null bitmap.
			return BitmapFactory.decodeStream(in) != null;
		}
	}

	private static Button button(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			return (Button) view;
		}
		// Searches depth first, checking the view before its children; the instanceof test in the
		// condition skips the loop for plain views, and null means no button has exactly that
		// text.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void popUpShowsDownloadsAndLaunches() throws Exception {
		initPopAd();
		qumi.showPopUpAd(activity);
		Dialog pop = ShadowDialog.getLatestDialog();
		// The first pop-up shows ad 101, as the displayed stat confirms.
		assertTrue(pop instanceof ODPU && pop.isShowing());
		StandIn.waitForStat("/api/sdk/intercut/stat/displayed", "ad_id=101", "from=intercut");

		// Within the interval (myirtime) nothing more is shown.
		qumi.showPopUpAd(activity);
		// The second call within the interval shows no new dialog, so the latest dialog is still
		// the same instance.
		assertSame(pop, ShadowDialog.getLatestDialog());

		View picture = pop.findViewById(PICTURE);
		picture.performClick();
		// Clicking the picture starts the download, shows the download toast and dismisses the
		// pop-up before any network reply.
		assertEquals("应用开始下载", ShadowToast.getTextOfLatestToast());
		assertFalse(pop.isShowing());
		StandIn.waitForStat("/api/sdk/intercut/stat/clicked", "ad_id=101");
		StandIn.waitForStat("/api/sdk/intercut/stat/downloaded", "ad_id=101");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "星际战舰.apk").isFile());
		// The finished download hands the APK to the installer by its package-archive MIME type.
		assertEquals("application/vnd.android.package-archive", StandIn.nextStarted(activity).getType());

		Device.install(activity, "com.example.starship", "星际战舰");
		Device.run(activity, "com.example.starship");
		StandIn.waitForStat("/api/sdk/intercut/stat/installed", "ad_id=101", "from=intercut");
		StandIn.waitForStat("/api/sdk/intercut/stat/actived", "ad_id=101", "from=intercut");

		// Installed now: a click launches it.
		picture.performClick();
		// Once the app is installed, a click launches it instead of downloading it again, so the
		// next started activity belongs to its package.
		assertEquals("com.example.starship", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void aSecondClickWithinAMinuteDownloadsNothing() throws Exception {
		initPopAd();
		qumi.showPopUpAd(activity);
		View picture = ShadowDialog.getLatestDialog().findViewById(PICTURE);
		picture.performClick();
		StandIn.waitForStat("/api/sdk/intercut/stat/downloaded", "ad_id=101");
		// The APK is deleted first so the refusal shows that it depends on the recent click and
		// not on the file still being there.
		new File(Environment.getExternalStorageDirectory(), "星际战舰.apk").delete();
		picture.performClick();
		// The second click within a minute gets the no-repeat toast instead of a second download.
		assertEquals("不需要重复下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedDownloadOffersNothingAndEnds() throws Exception {
		StandIn.assertFailedDownloadEnds(activity, new Qdap(activity, StandIn.GONE_APK, 102, "水果消消乐",
				"com.example.fruit", "t102", new Notification(), null),
				new File(Environment.getExternalStorageDirectory(), "水果消消乐.apk"));
	}

	@Test
	public void withNoIntercutAdsNoPopUpShowsAndTheExitIsAPlainConfirm() throws Exception {
		// With previousarr set to an empty array there are no intercut ads, so showPopUpAd adds no
		// dialog, and the shown-dialog count is unchanged.
		new SA(activity, "qupoptuarray").putValue("previousarr", "[]");
		int shown = ShadowDialog.getShownDialogs().size();
		qumi.showPopUpAd(activity);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		qumi.showQuMiExitAd(activity, () -> { });
		assertEquals("确认退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aLandingPageAdOpensThePage() throws Exception {
		initPopAd();
		// With previous set to 2 the pop-up shows the landing-page ad, whose click starts an
		// activity carrying the page in its includeUrl extra.
		new SA(activity, "qupoptu").putInt("previous", 2);
		qumi.showPopUpAd(activity);
		ShadowDialog.getLatestDialog().findViewById(PICTURE).performClick();
		assertEquals("http://www.adsdk.example/files/landing.html",
				shadowOf(activity).getNextStartedActivity().getStringExtra("includeUrl"));
	}

	@Test
	public void theNextAdIsTheFirstNotInstalledWrappingPastTheEnd() throws Exception {
		Device.install(activity, "com.example.a", "a");
		Device.install(activity, "com.example.c", "c");
		JSONArray ads = new JSONArray("[{\"package_name\":\"com.example.a\"},{\"package_name\":\"com.example.b\"},"
				+ "{\"package_name\":\"com.example.c\"}]");
		// Starting at 2: c is installed, so the search wraps to a, which is also installed, then
		// stops at b, index 1.
		assertEquals(1, Qmmt.getptoshownum(activity, ads, 2));
		Device.install(activity, "com.example.b", "b");
		// With all three installed the expected answer is still 1, where 4 falls after wrapping
		// past the end of a three-entry array.
		assertEquals(1, Qmmt.getptoshownum(activity, ads, 4));
	}

	@Test
	public void withEveryIntercutAppInstalledTheExitAdShowsAndExits() throws Exception {
		Device.install(activity, "com.example.starship", "星际战舰");
		Device.install(activity, "com.example.fruit", "水果消消乐");
		Device.install(activity, "com.example.generals", "三国名将");
		// The pictures are cached after every intercut app is installed, so the exit ad still
		// shows although it has nothing left to offer.
		initPopAd();
		final boolean[] exited = new boolean[1];
		qumi.showQuMiExitAd(activity, () -> exited[0] = true);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitPopUpDialog && exit.isShowing());
		button(exit.getWindow().getDecorView(), "退 出").performClick();
		assertTrue(exited[0]);
	}

	@Test
	public void exitAdExitsCancelsAndRecommends() throws Exception {
		initPopAd();
		final boolean[] exited = new boolean[1];
		QMExitListener listener = () -> exited[0] = true;
		qumi.showQuMiExitAd(activity, listener);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitPopUpDialog && exit.isShowing());
		StandIn.waitForStat("/api/sdk/intercut/stat/displayed", "from=intercut");
		// Cancel dismisses the exit ad without calling the listener.
		button(exit.getWindow().getDecorView(), "取 消").performClick();
		assertFalse(exit.isShowing());
		assertFalse(exited[0]);

		qumi.showQuMiExitAd(activity, listener);
		exit = ShadowDialog.getLatestDialog();
		// The recommend button's text may or may not contain a line break, so both forms are
		// tried.
		View recommend = button(exit.getWindow().getDecorView(), "精彩\n推荐");
		(recommend != null ? recommend : button(exit.getWindow().getDecorView(), "精彩推荐")).performClick();
		// Recommend opens the offer wall over the activity, and the exit button still works
		// afterwards.
		assertEquals(QuMiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		button(exit.getWindow().getDecorView(), "退 出").performClick();
		assertTrue(exited[0]);

		// showExitAd shows the same exit ad; QuMiDialog's button closes the current pop-up.
		exited[0] = false;
		// showExitAd reaches the same ExitPopUpDialog and listener as showQuMiExitAd.
		qumi.showExitAd(activity, listener);
		exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitPopUpDialog && exit.isShowing());
		button(exit.getWindow().getDecorView(), "退 出").performClick();
		assertTrue(exited[0]);
		qumi.showQuMiExitAd(activity, listener);
		Dialog pop = ShadowDialog.getLatestDialog();
		// The first child of QuMiDialog's content view is its close control, and clicking it
		// dismisses the exit ad shown just before it.
		QuMiDialog close = new QuMiDialog(activity);
		close.show();
		((ViewGroup) close.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void offlineOrNotReadyTheExitIsAPlainConfirm() throws Exception {
		final boolean[] exited = new boolean[1];
		// No picture cached yet.
		qumi.showQuMiExitAd(activity, () -> exited[0] = true);
		// Without cached pictures the full exit ad cannot be drawn, so a plain alert asks for
		// confirmation.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());

		initPopAd();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the pictures cached but no active network, neither pop-up nor exit ad appears, and
		// the plain confirm is used again.
		shadowOf(cm).setActiveNetworkInfo(null);
		int shown = ShadowDialog.getShownDialogs().size();
		qumi.showPopUpAd(activity);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		qumi.showQuMiExitAd(activity, () -> exited[0] = true);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the positive button queued, so the listener has run
		// before exited is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exited[0]);
	}
}
