/*
 * Stand-in for the WeChat open SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI), which can't be had here.
 * Made by WXAPIFactory, which answers as on a phone with WeChat. Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/** 向微信注册应用 */
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** 把请求交给微信客户端 */
	boolean sendReq(SendMessageToWX.Req req);
}
