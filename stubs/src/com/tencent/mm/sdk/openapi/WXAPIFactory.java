/*
 * Stand-in for the WeChat open SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory), which can't be had here.
 * The handle it makes answers as on a phone with WeChat: installed, it registers the app and takes each request,
 * logging what the request carries, as WeChat would take it over. Only the members the app calls.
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
				Log.i(TAG, "app " + id + " registered");
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage msg = req.message;
				String media = msg.mediaObject instanceof WXWebpageObject ? "webpage " + ((WXWebpageObject) msg.mediaObject).webpageUrl
						: msg.mediaObject instanceof WXTextObject ? "text " + ((WXTextObject) msg.mediaObject).text : "none";
				Log.i(TAG, "request " + req.transaction + " of app " + appId + " to "
						+ (req.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session") + ": title=" + msg.title
						+ ",description=" + msg.description + "," + media + ",thumb=" + (msg.thumbData == null ? 0 : msg.thumbData.length));
				return true;
			}
		};
	}
}
