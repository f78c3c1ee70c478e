/*
 * Turns a WechatEntity into a WeChat SDK send request and hands it to WeChat, either as a web link
 * with title, description and optional thumbnail or as plain text. The constructor creates and
 * registers the SDK handle once. sendMessageToWx then builds the message through buildMessage and
 * thumbData, picks timeline or chat from toTimeLine, and shows a toast when the request cannot be
 * handed over.
 */
package com.sybeno.superidol.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.sybeno.superidol.base.LogInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 微信分享：把 WechatEntity 转成微信的发送请求，分享到朋友圈或会话
 */
public class WeChat {
	private static final String TAG = "WeChat";
	/** 微信开放平台的 AppID */
	private static final String APP_ID = "YOUR_WX_APP_ID";
	/** 缩略图边长 */
	private static final int THUMB_SIZE = 100;
	/** 网页类型 */
	private static final int TYPE_WEBPAGE = 5;

	private final Context mContext;
	/**
	 * SDK handle created and registered in the constructor; every send goes through it.
	 */
	private final IWXAPI api;

	public WeChat(Context context) {
		mContext = context;
		api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
	}

	/**
	 * 发送到微信。toTimeLine 为 true 时发到朋友圈，否则发到会话。
	 * @return 请求是否交给了微信
	 */
	public boolean sendMessageToWx(WechatEntity entity) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the message kind followed by the current time in milliseconds, so
		// sends made in different milliseconds get distinct ids.
		req.transaction = buildTransaction(entity.type == TYPE_WEBPAGE ? "webpage" : "text");
		req.message = buildMessage(entity);
		req.scene = entity.toTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		LogInfo.d(TAG, "send " + entity);

		// The request is already built and logged by this point; when WeChat is missing nothing is
		// sent and false is returned.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(mContext, "亲,您还没有安装微信哦", Toast.LENGTH_SHORT).show();
			return false;
		}
		boolean sent = api.sendReq(req);
		if (!sent) {
			Toast.makeText(mContext, "分享到微信失败了,稍后再试吧", Toast.LENGTH_SHORT).show();
		}
		return sent;
	}

	/**
	 * 网页类型 (5) 发网页链接，其余发描述文字
	 */
	private WXMediaMessage buildMessage(WechatEntity entity) {
		WXMediaMessage msg;
		if (entity.type == TYPE_WEBPAGE) {
			msg = new WXMediaMessage(new WXWebpageObject(entity.mediaUri));
			msg.title = entity.title;
			msg.description = entity.description;
			msg.thumbData = thumbData(entity);
		} else {
			// Any type other than 5 sends only the description as text, and the title is not used.
			msg = new WXMediaMessage(new WXTextObject(entity.description));
			msg.description = entity.description;
		}
		return msg;
	}

	/**
	 * 缩略图：优先用本地图片文件 thumb，否则用资源 thumbResId；都没有时不带缩略图
	 */
	private byte[] thumbData(WechatEntity entity) {
		Bitmap bmp = null;
		// A path that exists but fails to decode leaves bmp null, so the resource id is tried
		// next.
		if (!TextUtils.isEmpty(entity.thumb) && new File(entity.thumb).exists()) {
			bmp = BitmapFactory.decodeFile(entity.thumb);
		}
		if (bmp == null && entity.thumbResId != 0) {
			bmp = BitmapFactory.decodeResource(mContext.getResources(), entity.thumbResId);
		}
		if (bmp == null) {
			return null;
		}
		// Scaled to 100x100 whatever the aspect ratio; compression has to happen before either
		// bitmap is recycled.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		// createScaledBitmap may return the source itself when no scaling is needed, so thumb is
		// recycled only when it is a separate bitmap, while bmp is recycled in both cases.
		if (thumb != bmp) {
			thumb.recycle();
		}
		bmp.recycle();
		return out.toByteArray();
	}

	private String buildTransaction(String type) {
		return type + System.currentTimeMillis();
	}
}
