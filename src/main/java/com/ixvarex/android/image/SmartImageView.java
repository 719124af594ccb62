package com.ixvarex.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixvarex.window.Unit;

/**
 * An ImageView that loads its picture from a URL off the main thread.
 */
public class SmartImageView extends ImageView {
	/**
	 * The latest URL asked for. A slower, older load that finishes later is then dropped.
	 */
	private String mUrl;

	public SmartImageView(Context context) {
		super(context);
	}

	public void setImageUrl(final String url) {
		mUrl = url;
		// The fetch runs on the shared pool, and post() brings the bitmap back to the UI thread
		// before the view is touched.
		Unit.getThreadPoolInstance().execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = new WebImage(url).getBitmap(getContext());
				post(new Runnable() {
					public void run() {
						// A recycled view may have been given another URL meanwhile.
						if (bitmap != null && url.equals(mUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
