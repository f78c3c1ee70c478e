/*
 * Links a Sina Weibo account and posts to it through the Weibo SDK. getAccessToken runs the SDK
 * authorization and commits the token and expiry to the sina_weibo preferences. publish reads that
 * token back, refuses when it is missing or expired, and posts either plain text or text with an
 * image. Every outcome is reported through toast, and a successful post calls
 * mApplication.shareForward with the content's id and type.
 */
package com.sybeno.superidol.share;

import android.os.Bundle;
import android.text.TextUtils;

import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.LogInfo;
import com.weibo.sdk.android.RequestListener;
import com.weibo.sdk.android.StatusesAPI;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

/**
 * 新浪微博：授权 (对话框)、令牌保存在本地，发微博
 */
public class SinaWeibo extends ShareAccount {
	private static final String TAG = "SinaWeibo";
	/** 新浪微博开放平台的 App Key */
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://www.sina.com";

	public SinaWeibo(BaseActivity activity) {
		super(activity, "sina_weibo");
	}

	/**
	 * 授权，成功后保存令牌
	 */
	public void getAccessToken() {
		Weibo.getInstance(APP_KEY, REDIRECT_URL).authorize(mActivity, new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// Token and expires_in come from the bundle the SDK hands back. commit writes them
				// before the success toast is posted.
				saveToken(values.getString("access_token"), values.getString("expires_in"), TAG).commit();
				toast("新浪微博授权成功");
			}

			@Override
			public void onCancel() {
				toast("新浪微博授权已取消");
			}

			@Override
			public void onWeiboException(WeiboException e) {
				LogInfo.w(TAG, "auth failed:" + e.getStatusCode() + "," + e.getMessage());
				toast("新浪微博授权失败");
			}
		});
	}

	/** 令牌存在且未过期 */
	public boolean isvalid() {
		return isTokenValid();
	}

	/**
	 * 发微博：分享文字后附分享链接，有图片时带上图片。发出后统计分享次数。
	 * @param id 分享内容的 id
	 * @param type 分享内容的类型 (fans_feed / idol_feed / activity)
	 */
	public void publish(final String id, String text, String img, final String type, String url) {
		// Checked before any request is built, so an expired or missing token never reaches the
		// API.
		if (!isvalid()) {
			toast("新浪微博授权已过期,请重新绑定");
			return;
		}
		String status = withUrl(text, url);
		RequestListener listener = new RequestListener() {
			@Override
			public void onComplete(String response) {
				LogInfo.d(TAG, "published:" + response);
				toast("分享到新浪微博成功");
				mApplication.shareForward(id, type);
			}

			@Override
			public void onError(WeiboException e) {
				LogInfo.w(TAG, "publish failed:" + e.getStatusCode() + "," + e.getMessage());
				toast("分享到新浪微博失败");
			}
		};
		// The token is read from preferences on each publish, so a newer authorization is picked
		// up.
		StatusesAPI api = new StatusesAPI(prefs().getString(KEY_TOKEN, ""));
		// An empty or null img selects a text-only update. Otherwise img is passed to
		// uploadUrlText along with the text.
		if (TextUtils.isEmpty(img)) {
			api.update(status, null, null, listener);
		} else {
			api.uploadUrlText(status, img, null, null, listener);
		}
	}

}
