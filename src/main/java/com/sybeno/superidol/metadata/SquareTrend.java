/*
 * Parses feed posts from JSON into trend objects and flattens them into ContentValues for storage.
 * parseJsons walks the "feeds" array under "data", and parseJson fills this instance from a single
 * "data" object. Both go through parseFeed, which reads user info, counts, tag flags and body
 * fields, then picks the media field by content type. Tag flags are stored as view visibility
 * values rather than booleans.
 */
package com.sybeno.superidol.metadata;

import android.content.ContentValues;
import android.view.View;

import com.sybeno.superidol.R;
import com.sybeno.superidol.api.IJsonAnalysis;
import com.sybeno.superidol.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareTrend extends Trend implements IJsonAnalysis {

	/** 用户等级图标 */
	public static final int[] LEVEL_ICONS = { R.drawable.user_level1, R.drawable.user_level2,
			R.drawable.user_level3, R.drawable.user_level4, R.drawable.user_level5,
			R.drawable.user_level6, R.drawable.user_level7, R.drawable.user_level8,
			R.drawable.user_level9, R.drawable.user_level10, R.drawable.user_level11,
			R.drawable.user_level12 };

	/** 标签 类型 */
	public int isArgue, isRecommend, isVote, isSuper;
	public String medal;
	public String nameColor;
	public int grade;
	public int type;

	/**
	 * Builds one storage row per trend; the tag columns receive visibility constants, and
	 * forwardCount is parsed but not written.
	 */
	public ContentValues makeValues () {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("type", type);
		values.put("uid", userId);
		values.put("profile_image_url", profileImageUrl);
		values.put("screen_name", screenName);
		values.put("name_color", nameColor);
		values.put("content_type", contentType);
		values.put("content_for", contentFor);
		values.put("content", content);
		values.put("created_at", createdAt);
		values.put("user_grade", grade);
		values.put("user_medals", medal);
		values.put("meida_album", mediaAlbum);
		values.put("media_source", mediaSource);
		values.put("media_name", mediaName);
		values.put("media_thumb", mediaThumb);
		values.put("media_url", mediaUrl);
		values.put("support_count", supportCount);
		values.put("support_thumbs", supportThumbs);
		values.put("comments_count", commentCount);
		values.put("comments", comments);
		values.put("share_url", shareUrl);
		values.put("argue_tag", isArgue);
		values.put("featured_tag", isRecommend);
		values.put("vote_tag", isVote);
		values.put("super_tag", isSuper);
		values.put("pid", pid);
		return values;
	}

	@Override
	public List<? extends IJsonAnalysis> parseJsons (String jsons) {
		List<SquareTrend> list = new ArrayList<SquareTrend>();
		try {
			JSONObject json = new JSONObject(jsons)
			.getJSONObject("data");
			JSONArray array = json.getJSONArray("feeds");
			// A bad feed entry is logged and skipped; a missing "data" object or "feeds" array
			// returns an empty list.
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject jsonObject = array.getJSONObject(i);
					SquareTrend newTrend = new SquareTrend();
					parseFeed(jsonObject, newTrend);
					list.add(newTrend);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 将json转换成对象
	 *
	 * @param jsonObject
	 * @param newTrend
	 * @throws JSONException
	 */
	public void parseFeed (JSONObject jsonObject, SquareTrend newTrend)
			throws JSONException {
		newTrend.id = jsonObject.getString("_id");
		// 判断用户是否有该标签 如果没有设置隐藏状态
		 newTrend.isRecommend = jsonObject.getBoolean("is_recommend") ? View.VISIBLE
		 : View.GONE;
		 newTrend.isArgue = jsonObject.getBoolean("is_comment") ? View.VISIBLE
		 : View.GONE;
		 newTrend.isSuper = jsonObject.getBoolean("is_super") ? View.VISIBLE
		 : View.GONE;
		 newTrend.isVote = jsonObject.getBoolean("is_vote") ?
		 View.VISIBLE : View.GONE;
		newTrend.userId = jsonObject.getJSONObject("user_info").getString(
				"_id");
		newTrend.profileImageUrl = jsonObject.getJSONObject("user_info")
				.getString("head_url");
		newTrend.screenName = jsonObject.getJSONObject("user_info").getString(
				"nickname");
		// name_colors may be missing or empty; both cases give "848484".
		try {
			newTrend.nameColor = jsonObject.getJSONObject("user_info")
					.getString("name_colors");
			if (StringUtils.isEmpty(newTrend.nameColor))
				newTrend.nameColor = "848484";
		} catch (JSONException e) {
			newTrend.nameColor = "848484";
		}
		// idol_medal is optional; a missing key leaves medal null.
		try {
			newTrend.medal = jsonObject.getJSONObject("user_info").getString(
					"idol_medal");
		} catch (JSONException e) {
		}
		newTrend.shareUrl = jsonObject.getString("short_url");

		// A missing grade defaults to 1.
		try {
			newTrend.grade = jsonObject.getJSONObject("user_info").getInt(
					"grade");
		} catch (JSONException e1) {
			newTrend.grade = 1;
			e1.printStackTrace();
		}
		newTrend.commentCount = jsonObject.getLong("comment_count");
		newTrend.supportCount = jsonObject.getLong("vote_count");
		// forward_count is optional and defaults to 0.
		try {
			newTrend.forwardCount = jsonObject.getLong("forward_count");
		} catch (Exception e) {
			newTrend.forwardCount = 0;
		}
		newTrend.comments = jsonObject.getString("comments");
		newTrend.supportThumbs = jsonObject.getString("votes");
		newTrend.createdAt = jsonObject.getString("create_time");
		// These body keys are required for every post, including title, album, source and
		// thumbnail on plain text posts; any missing one throws out of parseFeed.
		newTrend.contentFor = jsonObject.getJSONObject("body")
				.getJSONObject("idol_info").getString("nickname");
		newTrend.pid = jsonObject.getJSONObject("body").getString("pid");
		newTrend.contentType = jsonObject.getJSONObject("body").getString(
				"content_type");
		newTrend.content = jsonObject.getJSONObject("body").getString("text");
		newTrend.mediaAlbum = jsonObject.getJSONObject("body").getString(
				"album");
		newTrend.mediaName = jsonObject.getJSONObject("body")
				.getString("title");
		newTrend.mediaSource = jsonObject.getJSONObject("body").getString(
				"source");
		newTrend.mediaThumb = jsonObject.getJSONObject("body").getString(
				"thumbnail");
		// Paired cases fall through, so audio and text_audio both read body.audio, and the same
		// holds for music, video and link.
		ContentType _contenType = ContentType.parse(newTrend.contentType);
		switch (_contenType) {
			case audio:
				// 语音
			case text_audio:
				// 带文字语音
				newTrend.mediaUrl = jsonObject.getJSONObject("body").getString(
						"audio");
				break;
			case music:
				// 音乐
			case text_music:
				// 带文字音乐
				newTrend.mediaUrl = jsonObject.getJSONObject("body").getString(
						"music");
				break;
			case video:
				// 视频
			case text_video:
				// 带文字视频
				newTrend.mediaUrl = jsonObject.getJSONObject("body").getString(
						"video");
				break;
			// Picture posts overwrite mediaThumb with body.picture instead of setting mediaUrl.
			case picture:
				// 图片
			case text_picture:
				// 带文字图片
				newTrend.mediaThumb = jsonObject.getJSONObject("body")
						.getString("picture");
				break;
			case link:
				// 链接
			case text_link:
				// 带文字链接
				newTrend.mediaUrl = jsonObject.getJSONObject("body").getString(
						"link");
				break;
			// text and any unrecognised type add no media field.
			case text:
			default:
				break;
		}

	}

	/**
	 * Fills and returns this instance itself; on failure it returns null, but fields set before
	 * the failure stay changed.
	 */
	@Override
	public IJsonAnalysis parseJson (String jsons) {
		try {
			JSONObject jsonObject = new JSONObject(jsons)
					.getJSONObject("data");
			parseFeed(jsonObject, this);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

}
