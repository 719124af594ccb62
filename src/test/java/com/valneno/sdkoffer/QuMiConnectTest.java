/*
 * Checks connecting and the points balance through QuMiConnect against StandIn. Connect calls
 * return at once, so tests poll the static state they set, such as myappkey. Points calls report
 * through a Notifier, whose next() waits for each balance and then clears it, so a stale value is
 * never read twice. Stopping StandIn inside try/finally covers the offline paths.
 */
package com.valneno.sdkoffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixvarex.android.data.FloatIconCache;
import com.ixvarex.exception.QumiException;
import com.ixvarex.net.HttpManager;
import com.ixvarex.net.Parameters;
import com.zenrarix.gl.ttkpzs.shuju;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Connect and points through QuMiConnect against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class QuMiConnectTest {
	private Application context;

	/** A caller's notifier: keeps the last balance and failure it was given. */
	static class Notifier implements QuMiNotifier {
		/**
		 * Volatile because the SDK's callbacks write these from their own threads while next() and
		 * StandIn.waitFor poll them.
		 */
		volatile Integer points;
		volatile String failed;

		public void getUpdatePoints(int pointTotal) {
			points = pointTotal;
		}

		public void getUpdatePoints(int pointSum, int vcType) {
			points = pointSum;
		}

		public void getUpdatePointsFailed(String error) {
			failed = error;
		}

		/** Waits for the next balance. */
		int next() throws Exception {
			// Clearing points after the read makes the following next() wait for a new callback,
			// not return the same balance again.
			StandIn.waitFor("points", 20, () -> points != null);
			int value = points;
			points = null;
			return value;
		}
	}

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void connectFromManifestTakesTheConfiguration() throws Exception {
		// Cleared first so the wait below returns only once this connect has stored a new key.
		QuMiConnect.myappkey = "";
		QuMiConnect.ConnectQuMi(context);
		StandIn.waitFor("connect", 20, () -> QuMiConnect.myappkey.length() > 0);
		assertEquals("standin-ipdata", QuMiConnect.myappkey);
		assertTrue(QuMiConnectCore.connectflg);
		assertTrue(QuMiConnect.wlst);
		assertTrue(QuMiConnect.queryflg());
		// Both intervals come from the connect reply, as do the key, the icon count and the
		// close-button cookie checked below.
		assertEquals(30, QuMiConnect.myrtime);
		assertEquals(10, QuMiConnect.myirtime);
		assertEquals(2, FloatIconCache.getInstance().getNum());
		StandIn.waitFor("close button", 20, () -> "close.png".equals(QuMiConnect.getcookie("qumicook", "cpqmnamecook")));
	}

	@Test
	public void connectErrorLeavesTheKeyFailed() throws Exception {
		// An empty key and secret end with myappkey set to "fail", which also ends the wait, since
		// it is non-empty.
		QuMiConnect.ConnectQuMi(context, "", "");
		StandIn.waitFor("connect", 20, () -> QuMiConnect.myappkey.length() > 0);
		assertEquals("fail", QuMiConnect.myappkey);
	}

	@Test
	public void pointsAreShownSpentAndAwarded() throws Exception {
		StandIn.connect(context);
		Notifier notifier = new Notifier();
		QuMiConnect qumi = QuMiConnect.getQumiConnectInstance();
		qumi.showpoints(notifier);
		// Traced: 60, less 20 is 40, plus 5 is 45.
		assertEquals(60, notifier.next());
		qumi.spendPoints(notifier, 20);
		assertEquals(40, notifier.next());
		qumi.awardPoints(notifier, 5);
		assertEquals(45, notifier.next());

		// Spending more than the balance is refused by the server: no callback, no change.
		qumi.spendPoints(notifier, 100);
		// The refused spend of 100 gives no callback, so next() waits for this showpoints, which
		// still reports 45 with no failure recorded.
		qumi.showpoints(notifier);
		assertEquals(45, notifier.next());
		assertNull(notifier.failed);
	}

	@Test
	public void callsInQuickSuccessionEachTakeTheirOwnAmount() throws Exception {
		StandIn.connect(context);
		Notifier notifier = new Notifier();
		QuMiConnect qumi = QuMiConnect.getQumiConnectInstance();
		// Two spends sent back to back must both count: 60 − 20 − 30 = 10, and then 10 + 5 + 7 =
		// 22; the loop asks again until the balance gets there.
		qumi.spendPoints(notifier, 20);
		qumi.spendPoints(notifier, 30);
		StandIn.waitFor("both spent", 30, () -> {
			qumi.showpoints(notifier);
			return notifier.next() == 10;
		});
		qumi.awardPoints(notifier, 5);
		qumi.awardPoints(notifier, 7);
		StandIn.waitFor("both awarded", 30, () -> {
			qumi.showpoints(notifier);
			return notifier.next() == 22;
		});
	}

	@Test
	public void theDeprecatedFacadeShowsThePoints() throws Exception {
		Notifier notifier = new Notifier();
		// QuMiOfConnect is built directly with shuju's id and secret and does not need
		// StandIn.connect first, yet shows the same starting 60.
		new QuMiOfConnect(context, shuju.APP_ID, shuju.APP_SEC).showpoints(notifier);
		assertEquals(60, notifier.next());
	}

	@Test
	public void withoutThePhoneStatePermissionTheDeviceStillHasAnId() throws Exception {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		StandIn.connect(context);
		// The URL parameters still carry a user id without the phone-state permission; the
		// assertion message prints them when the check fails.
		assertFalse(QuMiConnectCore.getURLParams(), QuMiConnectCore.getURLParams().contains("point_user_id=null"));
	}

	@Test
	public void requestsCarryTheirParametersAndFailuresAreReported() throws Exception {
		Parameters params = new Parameters();
		// A user id based on nanoTime is new for each run, so the award of 5 starts from the
		// starting 60 and the reply shows 65.
		params.put("point_user_id", "parameters-" + System.nanoTime());
		params.put("point", "5");
		assertTrue(HttpManager.openUrl("http://exp.adsdk.example/api/sdk/wallboard/point/award", params, "GET", null)
				.contains("\"point\":65"));
		try {
			// A not-found reply must surface as a QumiException rather than as a returned body.
			HttpManager.openUrl(StandIn.GONE_APK, null, "GET", null);
			fail("a \"not found\" is no answer");
		} catch (QumiException expected) {
			// reported
		}
	}

	@Test
	public void offlineGivesTheStoredBalanceAndFailsASpend() throws Exception {
		StandIn.connect(context);
		Notifier notifier = new Notifier();
		QuMiConnect qumi = QuMiConnect.getQumiConnectInstance();
		qumi.spendPoints(notifier, 15);
		assertEquals(45, notifier.next());

		StandIn.stop();
		try {
			// Offline, showpoints answers with the last stored balance, 45, while a spend cannot
			// be made and ends in getUpdatePointsFailed.
			qumi.showpoints(notifier);
			assertEquals(45, notifier.next());
			qumi.spendPoints(notifier, 5);
			StandIn.waitFor("failure", 20, () -> notifier.failed != null);
		} finally {
			StandIn.start();
		}
	}

	@Test
	public void absentPreferencesReadAsTheValuesCallersTestFor() {
		SA store = new SA(context, "qumiAppStats");
		// Keys never written read back as these defaults: 1111111111 for a long, 0 for an int and
		// null for a string.
		assertEquals(1111111111L, store.getLong("gamedStart"));
		assertEquals(0, store.getInt("game"));
		assertNull(store.getValue("game"));
	}
}
