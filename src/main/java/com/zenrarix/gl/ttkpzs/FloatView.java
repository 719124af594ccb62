package com.zenrarix.gl.ttkpzs;

import android.content.Context;
import android.widget.ImageView;

/**
 * The floating icon that GongjuActivity puts over the game; its tap brings the tools back.
 */
public class FloatView extends ImageView {
	/**
	 * Only the code constructor is given, so the view cannot be inflated from XML.
	 */
	public FloatView(Context context) {
		super(context);
	}
}
