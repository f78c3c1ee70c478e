/*
 * Stand-in for the Tencent open SDK's request callback (com.tencent.tauth.IRequestListener), which can't be had here.
 * Called on the request's own thread.
 */
package com.tencent.tauth;

public interface IRequestListener {
	/** 返回的 JSON 文本 */
	void onComplete(String response);

	void onError(Exception e);
}
