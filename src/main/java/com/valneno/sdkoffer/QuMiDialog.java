/*
 * A Dialog subclass in which only the one-argument constructor adds content: a 480 by 75 view with
 * the btn1 drawable as background, whose click dismisses the shared popup through
 * QuMiConnect.canceldialog. The other constructors only log and then forward to Dialog.
 */
package com.valneno.sdkoffer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenrarix.cj910806.jw31.R;

public class QuMiDialog extends Dialog {
	private View adView;
	public QuMiDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		
		super(context, cancelable, cancelListener);
		Log.i("MprivateDialog", "3");
	}
	public QuMiDialog(Context context, int theme) {
		super(context, theme);
		Log.i("MprivateDialog", "2");
	}
	public QuMiDialog(Context context) {
		super(context);
		Log.i("MprivateDialog", "1");
		adView = new View(context);
		adView.setBackgroundResource(R.drawable.btn1);
		adView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.i("5555","33333333333");
				QuMiConnect.canceldialog();
			}
		});
		
		// These integer sizes are pixels, so the view does not scale with screen density.
		RelativeLayout.LayoutParams layoutabc = new RelativeLayout.LayoutParams(
				480,75);
		addContentView(adView, layoutabc);
	}
	

}
