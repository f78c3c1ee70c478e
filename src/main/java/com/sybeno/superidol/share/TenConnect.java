/*
 * Links a Tencent QQ account and shares through the Tencent SDK to Tencent Weibo and Qzone.
 * getAccessToken starts the SDK's auth activity, and onActivityResult must then receive the
 * returned Intent. It commits token, expiry and openid together to the tencent preferences. Both
 * share methods refuse when the token is missing or expired. They build their parameters on top of
 * authParams and post them with requestAsync. A ShareListener per request reads ret from the
 * reply, toasts the outcome and on success calls mApplication.shareForward.
 */
package com.sybeno.superidol.share;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.LogInfo;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯：QQ 授权 (页面，结果经 BaseActivity.onActivityResult 转来)，一个令牌同时用于腾讯微博和 QQ 空间
 */
public class TenConnect extends ShareAccount {
	private static final String TAG = "TenConnect";
	/** 腾讯开放平台的 AppID */
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	/** 授权页面的 requestCode，BaseActivity 收到 resultCode 8089 时转给 onActivityResult */
	private static final int REQUEST_AUTH = 2;
	/**
	 * Comma-separated permissions passed to startAuth.
	 */
	private static final String SCOPE = "get_simple_userinfo,add_t,add_share";

	private static final String KEY_OPENID = "openid";

	private final Tencent mTencent;

	public TenConnect(BaseActivity activity) {
		super(activity, "tencent");
		// Created once with the application context and used for every request from this account.
		mTencent = Tencent.createInstance(APP_ID, mAppContext);
	}

	/**
	 * 打开授权页面，结果回到 onActivityResult
	 */
	public void getAccessToken() {
		// A false return from startAuth is reported at once as a failed authorization.
		if (!mTencent.startAuth(mActivity, SCOPE, REQUEST_AUTH)) {
			toast("腾讯授权失败");
		}
	}

	/**
	 * 授权页面的结果：access_token、expires_in (秒)、openid
	 */
	public void onActivityResult(Intent data) {
		String token = data == null ? null : data.getStringExtra("access_token");
		String openid = data == null ? null : data.getStringExtra("openid");
		// openid is required as well as the token, because authParams sends it with every request.
		// A null Intent also counts as failure.
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openid)) {
			toast("腾讯授权失败");
			return;
		}
		// Token, expiry and openid go into one editor and one commit, so they are stored together.
		saveToken(token, data.getStringExtra("expires_in"), TAG).putString(KEY_OPENID, openid).commit();
		toast("腾讯授权成功");
	}

	/** 令牌存在且未过期 */
	public boolean isAuthValid() {
		return isTokenValid();
	}

	/**
	 * 发腾讯微博：分享文字后附分享链接，有图片时带上图片
	 */
	public void share2Weibo(String id, String text, String img, String type, String url) {
		if (!isAuthValid()) {
			toast("腾讯授权已过期,请重新绑定");
			return;
		}
		Bundle params = authParams();
		params.putString("content", withUrl(text, url));
		String graphPath = "t/add_t";
		// With an image the call switches from t/add_t to t/add_pic_url and passes img as pic_url.
		if (!TextUtils.isEmpty(img)) {
			graphPath = "t/add_pic_url";
			params.putString("pic_url", img);
		}
		mTencent.requestAsync(graphPath, params, "POST", new ShareListener("腾讯微博", id, type));
	}

	/**
	 * 分享到 QQ 空间：标题为应用名，文字作评论和摘要，带链接和图片
	 */
	public void share2Qzone(String id, String text, String img, String type, String url) {
		if (!isAuthValid()) {
			toast("腾讯授权已过期,请重新绑定");
			return;
		}
		String appName = mAppContext.getString(R.string.app_name);
		Bundle params = authParams();
		params.putString("title", appName);
		// The share link fills both url and fromurl, and text fills both comment and summary.
		// images is set only when img is non-empty.
		params.putString("url", url);
		params.putString("comment", text);
		params.putString("summary", text);
		if (!TextUtils.isEmpty(img)) {
			params.putString("images", img);
		}
		params.putString("site", appName);
		params.putString("fromurl", url);
		mTencent.requestAsync("share/add_share", params, "POST", new ShareListener("QQ空间", id, type));
	}

	private Bundle authParams() {
		SharedPreferences prefs = prefs();
		// A new Bundle on each call keeps one request's fields out of the next.
		Bundle params = new Bundle();
		params.putString("access_token", prefs.getString(KEY_TOKEN, ""));
		params.putString("oauth_consumer_key", APP_ID);
		params.putString("openid", prefs.getString(KEY_OPENID, ""));
		// Asks for a JSON reply, which ShareListener parses for ret.
		params.putString("format", "json");
		return params;
	}

	/**
	 * 接口返回 ret 为 0 表示发出，发出后统计分享次数
	 */
	private class ShareListener implements IRequestListener {
		/**
		 * target names the destination in toasts and logs. id and type are passed to shareForward
		 * on success.
		 */
		private final String target;
		private final String id;
		private final String type;

		ShareListener(String target, String id, String type) {
			this.target = target;
			this.id = id;
			this.type = type;
		}

		@Override
		public void onComplete(String response) {
			// ret starts at -1, so an unparsable reply, or one without ret, counts as failure.
			// Only ret 0, as in {"ret":0}, counts as sent.
			int ret = -1;
			try {
				ret = new JSONObject(response).optInt("ret", -1);
			} catch (JSONException e) {
				LogInfo.w(TAG, "bad response:" + response);
			}
			if (ret == 0) {
				toast("分享到" + target + "成功");
				mApplication.shareForward(id, type);
			} else {
				LogInfo.w(TAG, target + " share failed:" + response);
				toast("分享到" + target + "失败");
			}
		}

		@Override
		public void onError(Exception e) {
			// A transport error reports failure and never calls shareForward.
			LogInfo.w(TAG, target + " share failed:" + e.getMessage());
			toast("分享到" + target + "失败");
		}
	}
}
