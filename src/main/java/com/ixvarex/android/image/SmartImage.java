/*
 * Declares a source that produces a Bitmap from an Android Context.
 */
package com.ixvarex.android.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
