/*
 * Runs as a timer task that checks whether the ad's package is installed. On the first tick that
 * finds it installed, it stops its timer, sends the installed stat, and starts a second timer that
 * sends the actived stat once checkRun succeeds. Each stat URL is built from statUrl plus the stat
 * name, and each stat is tagged with from.
 */
package com.valneno.sdkoffer;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls, like GridBtak, until the downloaded intercut app is installed; then sends the installed
 * stat and, once the app runs, the actived stat.
 */
class Pai extends GridBtak {
	private String statUrl, from;

	public Pai(Context context, String appName, String advertiseId, String trackId, Timer timer,
			String packageName) {
		// The public constructor uses the intercut stat URL and from=intercut. Subclasses pass
		// their own values through the package-private constructor.
		this(context, appName, advertiseId, trackId, timer, packageName,
				"http://cut.adnetwork.example/api/sdk/intercut/stat/", "intercut");
	}

	Pai(Context context, String appName, String advertiseId, String trackId, Timer timer,
			String packageName, String statUrl, String from) {
		super(context, appName, advertiseId, trackId, timer, packageName);
		this.statUrl = statUrl;
		this.from = from;
	}

	@Override
	public void run() {
		// Ticks that find the package still absent do nothing, so polling continues.
		if (Qmmt.checkWhetherExists(ctx, packageName)) {
			// Cancelling timer1 first means the installed stat goes out once, even though further
			// ticks were scheduled.
			timer1.cancel();
			Qmmt.announce(statUrl + "installed?", myadid, mytrackid, from);
			final Timer runTimer = new Timer();
			// The second timer checks 3 s after install and then every 10 s, and cancels itself on
			// the first successful check.
			runTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (checkRun(packageName)) {
						runTimer.cancel();
						Qmmt.announce(statUrl + "actived?", myadid, mytrackid, from);
					}
				}
			}, 3000L, 10000L);
		}
	}
}
