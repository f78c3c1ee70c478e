/*
 * Stand-in for the Sina Weibo SDK's request callback (com.weibo.sdk.android.net.RequestListener), which can't be had here.
 * Called on the request's own thread.
 */
package com.weibo.sdk.android;

public interface RequestListener {
	void onComplete(String response);

	void onError(WeiboException e);
}
