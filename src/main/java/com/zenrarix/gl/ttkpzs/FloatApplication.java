package com.zenrarix.gl.ttkpzs;

import android.app.Application;
import android.view.WindowManager;

/**
 * The application: holds the layout parameters of the floating icon's window.
 */
public class FloatApplication extends Application {
	/**
	 * The object is returned as is, so every caller changes this one shared instance.
	 */
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}
}
