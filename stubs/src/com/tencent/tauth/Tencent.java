/*
 * Stand-in for the Tencent open SDK (com.tencent.tauth.Tencent: QQ sign-in, Tencent Weibo, QQ Zone), which can't
 * be had here. The sign-in page can't be opened, so authorization starts nothing and answers not authorized;
 * open API requests answer not authorized (Tencent error 100030) on a worker thread.
 * Only the members the app calls.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
	private static final String TAG = "Tencent";
	private static final int ERROR_NOT_AUTHORIZED = 100030;
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * 打开授权页面，结果回到 requestCode。页面无法打开时返回 false (未授权)。
	 */
	public boolean startAuth(Activity activity, String scope, int requestCode) {
		Log.w(TAG, "sign-in page unavailable, app " + appId + " not authorized for " + scope);
		return false;
	}

	/** 调用开放接口 (如 t/add_t, share/add_share) */
	public void requestAsync(final String graphPath, final Bundle params, final String httpMethod,
			final IRequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onError(new Exception("not authorized (" + ERROR_NOT_AUTHORIZED + "): " + httpMethod + " "
						+ graphPath + " for app " + appId));
			}
		}.start();
	}
}
