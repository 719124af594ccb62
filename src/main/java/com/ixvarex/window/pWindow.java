package com.ixvarex.window;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The popup that holds the floating icon over its activity.
 */
class pWindow extends PopupWindow {

	public pWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	/** Shows the window over the activity that the content view belongs to. */
	public void showLocation(int gravity, int x, int y) {
		// showAtLocation needs a view of the activity's window. The content view's context must be
		// an Activity, or the cast throws.
		View parent = ((Activity) getContentView().getContext()).getWindow().getDecorView();
		showAtLocation(parent, gravity, x, y);
	}
}
