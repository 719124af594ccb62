/*
 * Checked exception carrying an integer status code; HttpManager passes -1 for every failure it
 * wraps.
 */
package com.ixvarex.exception;

public class QumiException extends Exception{

	private static final long serialVersionUID = 1L;
	private final int mStatusCode;

	public QumiException(String detailMessage, int statusCode) {
		mStatusCode = statusCode;
	}
	
	/**
	 * 获取状态码
	 * @return
	 */
	public int getStatusCode() {
		return mStatusCode;
	}
}
