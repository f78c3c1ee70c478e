/*
 * Stand-in for the Tencent open SDK (com.tencent.tauth.Tencent: QQ sign-in, Tencent Weibo, QQ Zone), which can't
 * be had here. The sign-in page can't be opened, so authorization starts nothing and answers not authorized, and no
 * token is made here. The open API's server can't be reached, so this does its work locally: given an access_token
 * and an openid, t/add_t, t/add_pic_url and share/add_share answer on a worker thread with ret 0, a new id and what
 * was posted; without them, or for another API, not authorized (Tencent error 100030).
 * Only the members the app calls.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

public class Tencent {
	private static final String TAG = "Tencent";
	private static final int ERROR_NOT_AUTHORIZED = 100030;
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());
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
				JSONObject answer;
				try {
					answer = answer(graphPath, params);
				} catch (JSONException e) {
					listener.onError(e);
					return;
				}
				if (answer == null) {
					listener.onError(new Exception("not authorized (" + ERROR_NOT_AUTHORIZED + "): " + httpMethod + " "
							+ graphPath + " for app " + appId));
				} else {
					listener.onComplete(answer.toString());
				}
			}
		}.start();
	}

	/** 发出的内容：腾讯微博 data 里是新 id 和内容，QQ 空间是 share_id、标题和链接；没有令牌和 openid 或是别的接口时为 null */
	private static JSONObject answer(String graphPath, Bundle params) throws JSONException {
		if (TextUtils.isEmpty(params.getString("access_token")) || TextUtils.isEmpty(params.getString("openid"))) {
			return null;
		}
		String id = String.valueOf(nextId.incrementAndGet());
		JSONObject answer = new JSONObject().put("ret", 0).put("msg", "ok");
		if ("t/add_t".equals(graphPath) || "t/add_pic_url".equals(graphPath)) {
			JSONObject data = new JSONObject().put("id", id).put("time", System.currentTimeMillis() / 1000)
					.put("content", params.getString("content"));
			if (params.containsKey("pic_url")) {
				data.put("pic_url", params.getString("pic_url"));
			}
			return answer.put("errcode", 0).put("data", data);
		}
		if ("share/add_share".equals(graphPath)) {
			return answer.put("share_id", id).put("title", params.getString("title")).put("url", params.getString("url"));
		}
		return null;
	}
}
