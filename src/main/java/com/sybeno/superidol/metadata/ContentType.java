/*
 * Tags the kind of post content; parse maps an unknown or null name to none instead of throwing.
 */
package com.sybeno.superidol.metadata;

public enum ContentType {

	// 普通主评论
	text, audio, music, video, picture, activity,
	// 多媒体
	text_audio, text_picture, text_music, text_video,

	// 被回复的主评论
	reply_text, reply_voice,

	// 投票
	vote, support, join,

	link, app,
	text_link, text_app,

	none;

	public static ContentType parse(String type) {
		try {
			return valueOf(type);
		} catch (Exception e) {
			return none;
		}
	}
}
