/*
 * Runs each HttpManager.openUrl call on its own new thread and hands the response or QumiException
 * to the listener on that thread, never the caller's.
 */
package com.ixvarex.net;

import com.ixvarex.exception.QumiException;

public class AsyncQumiRunner {
	
	public static void request(final String url, final Parameters params, final String httpMethod,
			 final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					// 发送请求
					String resp = HttpManager.openUrl(url, params, httpMethod, null);
					if (listener != null) {
						listener.onComplete(resp);
					}
				} catch (QumiException e) {
					if (listener != null) {
						listener.onError(e);
					}
				}
			}
		}.start();	}
	

}
