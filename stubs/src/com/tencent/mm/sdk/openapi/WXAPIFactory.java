/*
 * Stand-in for the WeChat open SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory), which can't be had here.
 * The handle it makes answers as on a device without WeChat: not installed, nothing registered or sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	private static final String TAG = "WXAPIFactory";

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.w(TAG, "WeChat not installed, app " + id + " not registered");
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.w(TAG, "WeChat not installed, request " + req.transaction + " of app " + appId + " not sent");
				return false;
			}
		};
	}
}
