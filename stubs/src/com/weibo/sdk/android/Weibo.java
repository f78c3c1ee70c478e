/*
 * Stand-in for the Sina Weibo SDK's sign-in (com.weibo.sdk.android.Weibo), which can't be had here.
 * The sign-in service can't be reached: every authorization answers not authorized (Weibo error 21301,
 * "auth failed") on the main thread, as the SDK's sign-in dialog would. Only the members the app calls.
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
	static final int ERROR_AUTH_FAILED = 21301;
	private static Weibo instance;
	private final String appKey;
	private final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null || !instance.appKey.equals(appKey) || !instance.redirectUrl.equals(redirectUrl)) {
			instance = new Weibo(appKey, redirectUrl);
		}
		return instance;
	}

	/** 打开授权对话框 */
	public void authorize(Context context, final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("not authorized: app " + appKey, ERROR_AUTH_FAILED));
			}
		});
	}
}
