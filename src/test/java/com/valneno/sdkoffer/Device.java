package com.valneno.sdkoffer;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.Collections;

/** The device's state, set through Robolectric's shadows: installed and running apps. */
public final class Device {

	/**
	 * Installs an app with a launcher activity, and announces it as the system does. As a user,
	 * it installs a moment after the install prompt, once the SDK watches for the package.
	 */
	public static void install(Context context, String packageName, String label) throws InterruptedException {
		// The second's wait stands for the user's delay after the install prompt, so the SDK is
		// already watching for the package when the broadcast below arrives.
		Thread.sleep(1000);
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		app.applicationInfo.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).installPackage(app);
		// The MAIN/LAUNCHER activity lets getLaunchIntentForPackage find a launch intent for this
		// package, which run() uses as its task's base intent.
		ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		// As with the system's broadcast, the package name is carried only in the "package:" data
		// URI.
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
	}

	/** Makes the installed app the one running: its task and its process. */
	public static void run(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		// Call install() first: without its launcher activity this base intent is null.
		task.baseIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A singleton list replaces whatever tasks and processes were set before, so only this app
		// is running.
		shadowOf(am).setRecentTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = packageName;
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}
}
