package com.valneno.sdkoffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenrarix.gl.ttkpzs.shuju;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in ad server (stubs/AdServer.java) once for the test JVM, keeps the lines it
 * prints (its stat records), and waits for background work while the main looper runs.
 */
public final class StandIn {
	private static final String KEY = "standin.adserver.log";

	/** Starts the server if it is not up, and forgets what it recorded before this test. */
	public static void start() throws Exception {
		log().clear();
	}

	@SuppressWarnings("unchecked")
	private static synchronized List<String> log() throws Exception {
		List<String> log = (List<String>) System.getProperties().get(KEY);
		if (log == null) {
			final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			final Process server = new ProcessBuilder(java, "stubs/AdServer.java").redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"))) {
					for (String line; (line = in.readLine()) != null;) {
						System.out.println("[AdServer] " + line);
						lines.add(line);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			reader.setDaemon(true);
			reader.start();
			long end = System.currentTimeMillis() + 60000;
			while (!lines.toString().contains("listening") && server.isAlive() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertTrue("the stand-in ad server did not start: " + lines, lines.toString().contains("listening"));
			System.getProperties().put(KEY, lines);
			System.getProperties().put(KEY + ".process", server);
			log = lines;
		}
		return log;
	}

	/** Connects the SDK as the app does, and waits for the configuration. */
	public static void connect(Context context) throws Exception {
		QuMiConnect.ConnectQuMi(context, shuju.APP_ID, shuju.APP_SEC);
		waitFor("connect", 20, () -> QuMiConnect.myappkey.length() > 0);
		assertEquals("standin-ipdata", QuMiConnect.myappkey);
	}

	/** Stops the server, to try what the SDK does with no answer; start() starts it again. */
	public static synchronized void stop() throws Exception {
		Process server = (Process) System.getProperties().remove(KEY + ".process");
		System.getProperties().remove(KEY);
		server.destroy();
		server.waitFor();
	}

	/** Waits up to the given seconds for the condition, running the main looper meanwhile. */
	public static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** An .apk address that the stand-in answers with "not found". */
	public static final String GONE_APK = "http://www.adsdk.example/files/gone/app.apk";

	/**
	 * Runs a download thread of {@link #GONE_APK} to its end: nothing is saved at {@code saved},
	 * no install is offered, and the thread's progress timer has ended.
	 */
	public static void assertFailedDownloadEnds(Context context, Thread download, File saved) throws Exception {
		download.start();
		download.join(30000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("the error page was saved as the package", saved.exists());
		assertNull(((ShadowContextWrapper) Shadow.extract(context)).getNextStartedActivity());
		Field timer = download.getClass().getDeclaredField("timerDownLoadThread");
		timer.setAccessible(true);
		assertTrue("the progress timer goes on after the failed download", cancelled((Timer) timer.get(download)));
	}

	/** Whether the timer was cancelled: a cancelled timer takes no more tasks. */
	public static boolean cancelled(Timer timer) {
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/** Waits for the next activity that the given context starts. */
	public static Intent nextStarted(Context context) throws Exception {
		final ShadowContextWrapper shadow = Shadow.extract(context);
		final Intent[] next = new Intent[1];
		waitFor("an activity to start", 20, () -> (next[0] = shadow.getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the stand-in server to record a line that holds every fragment, and takes it. */
	public static void waitForStat(final String... fragments) throws Exception {
		final List<String> log = log();
		waitFor("stat " + String.join(" ", fragments), 60, () -> {
			synchronized (log) {
				for (String line : log) {
					boolean all = true;
					for (String fragment : fragments) {
						all &= line.contains(fragment);
					}
					if (all) {
						log.remove(line);
						return true;
					}
				}
			}
			return false;
		});
	}
}
