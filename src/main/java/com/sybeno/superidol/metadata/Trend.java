/*
 * Holds one feed post as parsed from the server. getMediaThumb chooses a sized thumbnail name from
 * mediaThumb according to the post's content type.
 */
package com.sybeno.superidol.metadata;

public class Trend {

	// 帖子id
	public String id;

	// 用户id
	public String userId;

	// 用户呢称
	public String screenName;

	// 用户头像
	public String profileImageUrl;

	// 内容类型，见 ContentType
	public String contentType;

	// 多媒体内容源
	public String mediaSource;

	public String getMediaThumb() {
		// This local shadows the mediaSource field, which the method leaves unchanged.
		String mediaSource = "";
		switch (ContentType.parse(contentType)) {
		case text:
		case reply_text:
		case reply_voice:
		case text_audio:
		case audio:
		case vote:
		case support:
		case join:
		case link:
		case text_link:
			mediaSource = "";
			break;

		case text_music:
		case text_video:
		case text_app:
		case app:
		case music:
		case video:
			// For example, a video post with mediaThumb "abc" yields "abc_210x150", while a
			// picture post yields "abc_480x180".
			mediaSource = mediaThumb + "_210x150";
			break;

		case text_picture:
		case picture:
			mediaSource = mediaThumb + "_480x180";
			break;

		// Any content type not listed keeps the empty string.
		default:
			break;
		}
		return mediaSource;
	}

	// 多媒体内容缩略图
	public String mediaThumb;

	// 提到的别人用户id
	public String contentFor;

	// 帖子创建时间
	public String createdAt;

	// 帖子内容
	public String content;

	// 转发数
	public long forwardCount;

	// 评论数
	public long commentCount;

	// 支持数
	public long supportCount;

	// 帖子的详情地址
	public String shareUrl;

	public String mediaUrl;

	public String comments;

	public String supportThumbs;

	public String mediaName;
	public String mediaAlbum;
	public String pid;

}
