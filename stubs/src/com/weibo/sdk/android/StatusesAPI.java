/*
 * Stand-in for the Sina Weibo SDK's status API (com.weibo.sdk.android.api.StatusesAPI), which can't be had here.
 * The Weibo service can't be reached, so this does its work locally: given a token, a post answers on a worker
 * thread, as the SDK's async runner would, with the status made from its input (a new id, the text, the picture's
 * URL when one is given), as the Weibo API answers a status. Without a token it answers not authorized (Weibo
 * error 21301). Sign-in (Weibo.authorize) makes no token here. Only the members the app calls.
 */
package com.weibo.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class StatusesAPI {
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());
	private final String accessToken;

	public StatusesAPI(String accessToken) {
		this.accessToken = accessToken;
	}

	/** 发一条文字微博 (statuses/update) */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post("statuses/update", content, null, listener);
	}

	/** 发一条带网络图片的微博 (statuses/upload_url_text) */
	public void uploadUrlText(String status, String imageUrl, String lat, String lon, RequestListener listener) {
		post("statuses/upload_url_text", status, imageUrl, listener);
	}

	private void post(final String api, final String text, final String imageUrl, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				if (accessToken == null || accessToken.length() == 0) {
					listener.onError(new WeiboException("not authorized: " + api + " with no token", Weibo.ERROR_AUTH_FAILED));
					return;
				}
				long id = nextId.incrementAndGet();
				JSONObject status = new JSONObject();
				try {
					status.put("id", id).put("idstr", String.valueOf(id)).put("text", text)
							.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
					if (imageUrl != null) {
						status.put("original_pic", imageUrl);
					}
				} catch (JSONException e) {
					listener.onError(new WeiboException(api + ": " + e.getMessage(), 0));
					return;
				}
				listener.onComplete(status.toString());
			}
		}.start();
	}
}
