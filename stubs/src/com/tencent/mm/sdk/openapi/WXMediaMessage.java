/*
 * Stand-in for the WeChat open SDK's message (com.tencent.mm.sdk.openapi.WXMediaMessage), which can't be had here.
 * Only the members the app uses.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	/** 消息内容：文字或网页 */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	/** 缩略图，JPEG 数据 */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
