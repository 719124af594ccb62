/*
 * Robolectric tests of the floating grid. They cover the icon appearing through
 * QuMiConnect.showJGs, a tap opening the NineWindow with nine ads per ScrollLayout page, and the
 * stats sent for display, click, download, install and launch. Other cases are a tap before any
 * ads arrive, a failed download, a new activity of the same class, and page counts for 9, 10 and
 * 19 ads. icon() and find() search the shown windows and view trees, and swipe() sends a
 * DOWN-MOVE-UP gesture; a gesture with equal start and end acts as a tap.
 */
package com.ixvarex.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import java.io.File;

import com.ixvarex.android.data.DataFloat;
import com.ixvarex.android.data.DataFloatCache;
import com.valneno.sdkoffer.Device;
import com.valneno.sdkoffer.GridDown;
import com.valneno.sdkoffer.QuMiConnect;
import com.valneno.sdkoffer.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating grid of app ads, from showJGs to the download of an item. */
@RunWith(RobolectricTestRunner.class)
public class FloatGridTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// A mounted state makes save paths resolve to external storage, which is where the .apk
		// assertions look.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A new process: no FnView registered yet.
		FnView.getInstance().clear();
		// StandIn.connect runs after the activity exists, so each test works with a live activity.
		activity = Robolectric.setupActivity(Activity.class);
		StandIn.connect(RuntimeEnvironment.getApplication());
	}

	private FloatView icon() {
		// Every window root known to the shadow window manager is searched. A result of null means
		// no icon is shown, which the hide test relies on.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(WindowManager.class));
		for (View root : windows.getViews()) {
			View found = find(root, FloatView.class);
			if (found != null) {
				return (FloatView) found;
			}
		}
		return null;
	}

	/**
	 * The search is depth-first, can match the view itself, and returns the first match found.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * y stays at 5 and the three events are 20 ms apart. With fromX equal to toX, the gesture is a
	 * tap.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// A view that does not take the ACTION_DOWN is sent nothing more of the gesture.
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 5, 0)));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, 5, 0));
	}

	@Test
	public void iconOpensTheGridAndAnItemDownloads() throws Exception {
		QuMiConnect qumi = QuMiConnect.getQumiConnectInstance();
		FnView fnView = qumi.showJGs(activity);
		// A second showJGs call for the same activity must return the same FnView.
		assertSame("one FnView per activity class", fnView, qumi.showJGs(activity));
		fnView.show();
		final FloatView icon = icon();
		assertNotNull(icon);
		final Drawable logo = icon.getBackground();
		StandIn.waitFor("grid ads", 20, () -> DataFloatCache.getInstance().getCount() == 10);
		// The icon's background changes from the logo to a layer icon once the ads are cached.
		StandIn.waitFor("a layer icon", 20, () -> icon.getBackground() != logo);
		StandIn.waitFor("the badge of uninstalled ads", 30, () -> icon.getChildCount() > 0);
		// The next layer icon, ten seconds on, keeps a single badge.
		final Drawable layer = icon.getBackground();
		StandIn.waitFor("the next layer icon", 30, () -> icon.getBackground() != layer);
		// After the next layer icon replaces the first, the icon still has exactly one badge
		// child.
		assertEquals(1, icon.getChildCount());

		// The tap opens the grid as the latest dialog.
		swipe(icon, 5, 5);
		Dialog window = ShadowDialog.getLatestDialog();
		assertTrue(window instanceof NineWindow && window.isShowing());
		// The first page reports the first nine ads in one displayed stat, from 101 to 109.
		StandIn.waitForStat("/api/sdk/cloud/stat/displayed", "ad_id=101,102,103,104,105,106,107,108,109 ", "from=grid");
		ScrollLayout pages = (ScrollLayout) find(window.getWindow().getDecorView(), ScrollLayout.class);
		// Ten ads at nine per page make two pages.
		assertEquals(2, pages.getChildCount());
		// Swiping left by 200 turns to page 1, whose only ad, 110, gets its own displayed stat.
		swipe(pages, 300, 100);
		StandIn.waitForStat("/api/sdk/cloud/stat/displayed", "ad_id=110 ", "from=grid");

		GridView first = (GridView) pages.getChildAt(0);
		// The first key in the cache's key list is the ad expected in the first cell of page 0.
		DataFloat ad = DataFloatCache.getInstance().get(DataFloatCache.getInstance().getKeyList().get(0));
		StandIn.waitFor("the grid's items", 10, () -> first.getChildCount() > 0);
		first.getChildAt(0).performClick();
		StandIn.waitForStat("/api/sdk/cloud/stat/clicked", "ad_id=" + ad.getAdID(), "from=grid");
		// The downloaded stat carries no from value, unlike the clicked, installed and actived
		// stats.
		StandIn.waitForStat("/api/sdk/cloud/stat/downloaded", "ad_id=" + ad.getAdID());
		assertTrue(new File(Environment.getExternalStorageDirectory(), ad.getAppName() + ".apk").isFile());
		// After the download, the next activity started must be the package installer, identified
		// by the .apk MIME type.
		assertEquals("application/vnd.android.package-archive", StandIn.nextStarted(activity).getType());
		Device.install(activity, ad.getAppPackageName(), ad.getAppName());
		Device.run(activity, ad.getAppPackageName());
		StandIn.waitForStat("/api/sdk/cloud/stat/installed", "ad_id=" + ad.getAdID(), "from=grid");
		StandIn.waitForStat("/api/sdk/cloud/stat/actived", "ad_id=" + ad.getAdID(), "from=grid");
		fnView.hide();
	}

	@Test
	public void beforeTheAdsATapAsksToWaitAndHideRemovesTheIcon() throws Exception {
		// With StandIn stopped, the grid request gets no answer, so the tap finds no ads and shows
		// the wait toast.
		StandIn.stop();
		try {
			FnView fnView = QuMiConnect.getQumiConnectInstance().showJGs(activity);
			fnView.show();
			FloatView icon = icon();
			swipe(icon, 5, 5);
			assertEquals("网络有点慢，请检查等待后，再次点击！", ShadowToast.getTextOfLatestToast());
			fnView.hide();
			assertNull(icon());
			// After hide, showJGs builds a new FnView instead of returning the hidden one.
			assertNotSame(fnView, QuMiConnect.getQumiConnectInstance().showJGs(activity));
		} finally {
			StandIn.start();
			// The icon's request is retried; let it be answered before the next test.
			StandIn.waitFor("the grid ads", 30, () -> DataFloatCache.getInstance().getCount() == 10);
		}
	}

	@Test
	public void aFailedDownloadOffersNothingAndEnds() throws Exception {
		// The download uses StandIn.GONE_APK as its URL, and the check is whether the given .apk
		// file is left behind.
		StandIn.assertFailedDownloadEnds(activity, new GridDown(activity, StandIn.GONE_APK, 105, "围棋大师",
				"com.example.go", "t105", new Notification(), null),
				new File(Environment.getExternalStorageDirectory(), "围棋大师.apk"));
	}

	@Test
	public void aNewActivityOfTheSameClassGetsItsOwnIcon() throws Exception {
		ActivityController<Activity> before = Robolectric.buildActivity(Activity.class).setup();
		QuMiConnect qumi = QuMiConnect.getQumiConnectInstance();
		// The old activity's icon is shown before that activity is destroyed.
		FnView old = qumi.showJGs(before.get());
		old.show();
		// Destroyed without hide, as on rotation.
		before.pause().stop().destroy();
		FnView fnView = qumi.showJGs(activity);
		// The FnView is tied to the activity instance, not only its class, so a destroyed
		// activity's FnView is not reused.
		assertNotSame(old, fnView);
		fnView.show();
		assertNotNull(icon());
		fnView.hide();
	}

	@Test
	public void nineAdsMakeAPage() {
		new Unit(activity);
		// Pages are ceil(count / 9). For example, 19 ads give 3 pages, and the last page holds 19
		// - 9 × 2 = 1 ad.
		int[][] countsAndPages = { { 9, 1 }, { 10, 2 }, { 19, 3 } };
		for (int[] countAndPages : countsAndPages) {
			DataFloatCache.getInstance().clear();
			for (int i = 0; i < countAndPages[0]; i++) {
				DataFloat ad = new DataFloat();
				ad.setAdID("" + i);
				ad.setAppName("app" + i);
				ad.setIsDisplayed(DataFloat.Displayed.noDisplay);
				ad.setIsInstallState(DataFloat.InstallState.noInstall);
				DataFloatCache.getInstance().put(ad.getAdID(), ad);
			}
			ContentWindow content = new ContentWindow(activity);
			ScrollLayout pages = (ScrollLayout) find(content, ScrollLayout.class);
			assertEquals(countAndPages[1], pages.getChildCount());
			// The indicator has one dot per page.
			assertEquals(countAndPages[1], ((ViewGroup) find(content, CustomIndicator.class)).getChildCount());
			GridView last = (GridView) pages.getChildAt(countAndPages[1] - 1);
			assertEquals(countAndPages[0] - 9 * (countAndPages[1] - 1), last.getAdapter().getCount());
			// A cell recycled for another position shows that position's ad.
			View cell = first(content).getAdapter().getView(0, null, first(content));
			first(content).getAdapter().getView(1, cell, first(content));
			// Cell 0 rebound to position 1 must show app1, not app0.
			assertEquals("app1", ((ItemWindow) cell).getmTextView().getText().toString());
		}

		// Dots with no count set, or from a layout, are none.
		assertEquals(0, new CustomIndicator.Builder(activity).create().getChildCount());
		assertEquals(0, new CustomIndicator(activity, null).getChildCount());
	}

	/**
	 * Returns page 0 of the content's ScrollLayout as a GridView.
	 */
	private static GridView first(ContentWindow content) {
		return (GridView) ((ScrollLayout) find(content, ScrollLayout.class)).getChildAt(0);
	}
}
