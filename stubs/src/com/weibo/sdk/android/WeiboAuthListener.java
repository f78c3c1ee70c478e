/*
 * Stand-in for the Sina Weibo SDK's sign-in callback (com.weibo.sdk.android.WeiboAuthListener), which can't be had here.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	/** 授权成功：values 含 access_token、expires_in (秒) */
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
