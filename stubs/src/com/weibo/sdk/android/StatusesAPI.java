/*
 * Stand-in for the Sina Weibo SDK's status API (com.weibo.sdk.android.api.StatusesAPI), which can't be had here.
 * The Weibo service can't be reached and accepts no token here: every post answers not authorized
 * (Weibo error 21301) on a worker thread, as the SDK's async runner would. Only the members the app calls.
 */
package com.weibo.sdk.android;

public class StatusesAPI {
	private final String accessToken;

	public StatusesAPI(String accessToken) {
		this.accessToken = accessToken;
	}

	/** 发一条文字微博 (statuses/update) */
	public void update(String content, String lat, String lon, RequestListener listener) {
		answerNotAuthorized("statuses/update", listener);
	}

	/** 发一条带网络图片的微博 (statuses/upload_url_text) */
	public void uploadUrlText(String status, String imageUrl, String lat, String lon, RequestListener listener) {
		answerNotAuthorized("statuses/upload_url_text", listener);
	}

	private void answerNotAuthorized(final String api, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onError(new WeiboException("not authorized: " + api + " with token "
						+ (accessToken == null || accessToken.length() == 0 ? "(none)" : "(given)"), Weibo.ERROR_AUTH_FAILED));
			}
		}.start();
	}
}
