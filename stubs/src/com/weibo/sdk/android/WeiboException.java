/*
 * Stand-in for the Sina Weibo SDK's error (com.weibo.sdk.android.WeiboException), which can't be had here.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int statusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
