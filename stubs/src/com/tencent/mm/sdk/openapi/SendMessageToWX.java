/*
 * Stand-in for the WeChat open SDK's send request (com.tencent.mm.sdk.openapi.SendMessageToWX), which can't be had here.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		/** 会话 */
		public static final int WXSceneSession = 0;
		/** 朋友圈 */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene = WXSceneSession;
	}
}
