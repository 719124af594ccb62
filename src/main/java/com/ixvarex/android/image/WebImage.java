/*
 * Wraps one URL as a SmartImage. Each getBitmap call ignores the context and passes the URL to
 * Unit.getBitmapFromUrl, and WebImage itself keeps no bitmap.
 */
package com.ixvarex.android.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvarex.window.Unit;

/**
 * A picture fetched from a URL.
 */
public class WebImage implements SmartImage {
	private String url;

	public WebImage(String url) {
		this.url = url;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		return Unit.getBitmapFromUrl(url);
	}
}
