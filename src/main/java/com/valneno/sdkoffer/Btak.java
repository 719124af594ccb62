package com.valneno.sdkoffer;

import android.content.Context;

import java.util.Timer;

/**
 * Pai for the banner: its installed and actived stats go out with from=banner.
 */
class Btak extends Pai {
	public Btak(Context context, String appName, String advertiseId, String trackId, Timer timer,
			String packageName) {
		// The polling is the same as Pai's; only the stat host and the from value differ.
		super(context, appName, advertiseId, trackId, timer, packageName,
				"http://apt.adnet.example/api/sdk/stat/", "banner");
	}
}
