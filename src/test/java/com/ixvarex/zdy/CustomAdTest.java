/*
 * Robolectric tests of the custom ads that the caller lays out itself. One test follows an ad from
 * the fetch through initZDYAd, the listing, getAdInfo's turn through the ads, a download with a
 * user id, and the install and launch stats. The others check that a failed ZDYDown ends without
 * leaving a file, and that ZDYJSParseHandler still lists ads whose size and point fields are
 * blank.
 */
package com.ixvarex.zdy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.os.Environment;

import com.ixvarex.window.Unit;
import com.valneno.sdkoffer.Device;
import com.valneno.sdkoffer.QuMiConnect;
import com.valneno.sdkoffer.SA;
import com.valneno.sdkoffer.StandIn;
import com.valneno.sdkoffer.ZDYDown;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Custom ads that the caller lays out itself. */
@RunWith(RobolectricTestRunner.class)
public class CustomAdTest {

	@Test
	public void customAdsAreListedTurnedAndDownloaded() throws Exception {
		StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.setupActivity(Activity.class);
		StandIn.connect(RuntimeEnvironment.getApplication());
		QuMiConnect qumi = QuMiConnect.getQumiConnectInstance();

		// A new process: nothing fetched yet.
		DataAdCache.getInstance().setIsGet(false);
		// Before any fetch, both the list and the single ad are null rather than empty.
		assertNull(qumi.getAdInfoList());
		assertNull(qumi.getAdInfo());
		// The fetch does not finish inside this call, so the test waits for the list to appear.
		qumi.initZDYAd();
		StandIn.waitFor("custom ads", 30, () -> qumi.getAdInfoList() != null);

		List<AdInfo> ads = qumi.getAdInfoList();
		assertEquals(4, ads.size());
		AdInfo first = ads.get(0);
		assertEquals("101", first.getAdId());
		assertEquals("星际战舰", first.getAdName());
		assertEquals("http://www.adsdk.example/files/ad101.png", first.getAdIconUrl());
		// This ad's screenshot list holds one URL, which is the same as its icon URL.
		assertArrayEquals(new String[] { "http://www.adsdk.example/files/ad101.png" }, first.getImageUrls());
		// File sizes are kept as strings, such as "2.5" and "5.1".
		assertEquals("2.5", first.getAdFilesize());
		assertEquals("5.1", ads.get(1).getAdFilesize());
		assertEquals(30, first.getAdPoint());
		assertEquals(AdInfo.InstallState.noInstall, first.getIsInstallState());

		// getAdInfo turns through the ads one at a time.
		Set<String> turned = new HashSet<String>();
		// Over as many calls as there are ads, every ad comes up once. The next call returns the
		// very object that started the turn.
		AdInfo start = qumi.getAdInfo();
		turned.add(start.getAdId());
		for (int i = 1; i < ads.size(); i++) {
			turned.add(qumi.getAdInfo().getAdId());
		}
		assertEquals(4, turned.size());
		assertSame(start, qumi.getAdInfo());

		// The user id set here appears as point_user_id on the stats that follow.
		qumi.setUserId("player-7");
		qumi.downloadAd(activity, "101");
		// A download started through downloadAd reports its click with from=wallboard.
		StandIn.waitForStat("/api/sdk/cloud/stat/clicked", "ad_id=101", "from=wallboard", "point_user_id=player-7");
		StandIn.waitForStat("/api/sdk/cloud/stat/downloaded", "ad_id=101", "point_user_id=player-7");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "星际战舰.apk").isFile());
		assertEquals("application/vnd.android.package-archive", StandIn.nextStarted(activity).getType());

		// Within 50 s a second call downloads nothing.
		SA stats = new SA(activity, "qumiAppStats_zdy");
		long started = stats.getLong("星际战舰dStart_zdy");
		qumi.downloadAd(activity, "101");
		assertEquals(started, stats.getLong("星际战舰dStart_zdy"));

		Device.install(activity, "com.example.starship", "星际战舰");
		Device.run(activity, "com.example.starship");
		StandIn.waitForStat("/api/sdk/cloud/stat/installed", "ad_id=101", "point_user_id=player-7");
		StandIn.waitForStat("/api/sdk/cloud/stat/actived", "ad_id=101", "point_user_id=player-7");
		// Once the app is installed, the listed ad's state reads Install.
		assertEquals(AdInfo.InstallState.Install, qumi.getAdInfoList().get(0).getIsInstallState());
	}

	@Test
	public void aFailedDownloadOffersNothingAndEnds() throws Exception {
		StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.setupActivity(Activity.class);
		StandIn.connect(RuntimeEnvironment.getApplication());
		// This is the same failed-download check as the grid test, using the custom-ad downloader.
		StandIn.assertFailedDownloadEnds(activity, new ZDYDown(activity, StandIn.GONE_APK, 104, "天天赛车",
				"com.example.racing", "t104", new Notification(), null),
				new File(Environment.getExternalStorageDirectory(), "天天赛车.apk"));
	}

	@Test
	public void anAdWithBlankNumbersIsStillListed() {
		new Unit(RuntimeEnvironment.getApplication());
		new ZDYJSParseHandler().handle("{\"state\":\"success\",\"data\":["
				+ "{\"ad_id\":\"7\",\"screenshots\":[],\"file_size\":\"\",\"point\":\"\"},"
				+ "{\"ad_id\":\"8\",\"screenshots\":[],\"file_size\":\"1048576\",\"point\":\"12\"}]}");
		AdInfo blank = DataAdCache.getInstance().getAdInfo("7");
		// Blank fields do not drop the ad: an empty file_size stays "", and an empty point reads
		// as 0.
		assertEquals("", blank.getAdFilesize());
		assertEquals(0, blank.getAdPoint());
		// A file_size of 1048576 reads back as "1.0", which is one 1024 × 1024 unit to one decimal
		// place.
		assertEquals("1.0", DataAdCache.getInstance().getAdInfo("8").getAdFilesize());
		assertEquals(12, DataAdCache.getInstance().getAdInfo("8").getAdPoint());
	}
}
