/*
 * Drives the banner ad from request to activation against StandIn. setUp clears QuMiConnect's
 * static display-ad manager and reconnects, so each test starts with a manager built for its own
 * context. Each test asks for a banner through a Banner notifier and polls its fields.
 * StandIn.waitForStat then confirms the stat requests in order: display, click, download, install
 * and activation.
 */
package com.valneno.sdkoffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The display (banner) ad handed to the caller, and its click. */
@RunWith(RobolectricTestRunner.class)
public class DisplayAdTest {
	private Activity activity;

	/** The caller's notifier: keeps the banner or the failure. */
	static class Banner implements TDAN {
		/**
		 * Volatile because the SDK sets these from its callback while the test thread polls them
		 * in StandIn.waitFor; both stay null until a callback arrives.
		 */
		volatile View view;
		volatile String failed;

		public void getDisplayAdResponse(View adView) {
			view = adView;
		}

		public void getDisplayAdResponseFailed(String error) {
			failed = error;
		}
	}

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.setupActivity(Activity.class);
		// A new process: ConnectQuMi makes the display-ad manager anew, with this test's context.
		Field displayAd = QuMiConnect.class.getDeclaredField("qumiDisplayAd");
		displayAd.setAccessible(true);
		displayAd.set(null, null);
		StandIn.connect(RuntimeEnvironment.getApplication());
	}

	@Test
	public void bannerIsHandedOverAndItsClickDownloads() throws Exception {
		Banner banner = new Banner();
		QuMiConnect.getQumiConnectInstance().getDisplayAd(banner);
		StandIn.waitFor("the banner", 20, () -> banner.view != null);
		assertNotNull(((ImageView) banner.view).getDrawable());
		assertNull(banner.failed);
		StandIn.waitForStat("/api/sdk/stat/displayed", "ad_id=101", "from=banner");

		// The click starts a download, so the clicked and downloaded stats must follow in that
		// order before the APK is checked.
		banner.view.performClick();
		StandIn.waitForStat("/api/sdk/stat/clicked", "ad_id=101", "from=banner");
		StandIn.waitForStat("/api/sdk/stat/downloaded", "ad_id=101", "from=banner");
		// The banner's download goes to the external storage root, named after the app, which
		// setUp marks as mounted.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "星际战舰.apk").isFile());
		assertEquals("application/vnd.android.package-archive", StandIn.nextStarted(RuntimeEnvironment.getApplication()).getType());
		// Device.install waits a second before the package-added broadcast, so the SDK is already
		// watching for the package when it is announced.
		Device.install(activity, "com.example.starship", "星际战舰");
		Device.run(activity, "com.example.starship");
		StandIn.waitForStat("/api/sdk/stat/installed", "ad_id=101", "from=banner");
		StandIn.waitForStat("/api/sdk/stat/actived", "ad_id=101", "from=banner");

		// Installed now: the click launches it and reports it actived.
		banner.view.performClick();
		StandIn.waitForStat("/api/sdk/stat/actived", "ad_id=101", "from=banner");
	}

	@Test
	public void aFailedDownloadOffersNothingAndEnds() throws Exception {
		// The download is aimed at StandIn.GONE_APK, an address HttpManager reports as a failure,
		// and the helper also gets the file such a download would have written.
		StandIn.assertFailedDownloadEnds(activity, new Da(activity, StandIn.GONE_APK, 103, "三国名将",
				"com.example.generals", "t103", new Notification(), null),
				new File(Environment.getExternalStorageDirectory(), "三国名将.apk"));
	}

	@Test
	public void withNoAnswerTheCallerIsToldItFailed() throws Exception {
		// With StandIn stopped the request gets no answer, so the only callback expected is
		// getDisplayAdResponseFailed; finally restarts StandIn even when an assertion throws.
		StandIn.stop();
		try {
			Banner banner = new Banner();
			QuMiConnect.getQumiConnectInstance().getDisplayAd(banner);
			StandIn.waitFor("the failure", 20, () -> banner.failed != null);
			assertEquals(null, banner.view);
		} finally {
			StandIn.start();
		}
	}
}
