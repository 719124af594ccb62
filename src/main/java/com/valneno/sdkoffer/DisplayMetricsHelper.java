package com.valneno.sdkoffer;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The screen's density and layout size sent with the connect parameters.
 */
public class DisplayMetricsHelper {
	private Context context;

	public DisplayMetricsHelper(Context context) {
		this.context = context;
	}

	public int getScreenDensity() {
		// The value is densityDpi, for example 160 on mdpi and 320 on xhdpi.
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public int getScreenLayoutSize() {
		// Only the size bits are kept: 1 small, 2 normal, 3 large, 4 xlarge.
		return context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
	}
}
