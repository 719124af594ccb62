/*
 * Base for the request classes. It offers the POST and GET names and a request helper that hands
 * work to AsyncQumiRunner, which runs it on a new thread per call.
 */
package com.ixvarex.open;

import com.ixvarex.net.AsyncQumiRunner;
import com.ixvarex.net.Parameters;
import com.ixvarex.net.RequestListener;

abstract class QumiOpen {

	public static final String HTTPMETHOD_POST = "POST";
	public static final String HTTPMETHOD_GET = "GET";

	protected void request(String url, Parameters params, String httpMethod,
			RequestListener listener) {
		AsyncQumiRunner.request(url, params, httpMethod, listener);
	}

	public enum COUNT_TYPE {
		STATUS, FOLLOWER, CMT, DM, MENTION_STATUS, MENTION_CMT
	};

	public QumiOpen() {
	};

}
