package com.valneno.sdkoffer;

import android.view.View;

/**
 * Handed in by the caller of getDisplayAd: receives the banner view, or the reason for none.
 */
public interface TDAN {
	/**
	 * QD calls this on the main thread with an ImageView whose click is already wired.
	 */
	public void getDisplayAdResponse(View adView);

	/**
	 * Receives QD's Chinese prefix followed by the cause.
	 */
	public void getDisplayAdResponseFailed(String error);
}
