package com.valneno.sdkoffer;

import com.ixvarex.net.HttpManager;

/**
 * GET of url + params (the URLs end in "?"), with HttpManager's timeouts.
 */
public class Bsce {

	/**
	 * @return the body, or null on any failure
	 */
	public static String connectToURL(String url, String params) {
		try {
			String body = HttpManager.openUrl(url + params, null, "GET", null);
			// An empty body counts as a failure. Callers see null for this and for any exception.
			return body.length() == 0 ? null : body;
		} catch (Exception e) {
			return null;
		}
	}
}
