/*
 * Models one comment with its author and an optional reply target, and renders the author's name
 * as coloured bold text. It can be built from the project's Json wrapper or from a raw JSON
 * string, and the two constructors fill different fields. The Json one reads reply data, counts
 * and timestamps. The string one reads only id, author, type and either text or audio, and it
 * defaults the name colour. Equality and hashing go by id alone.
 */
package com.sybeno.superidol.metadata;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.utils.ExpressionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_VOICE = "audio";

	public String id;
	public Fans commentUser = new Fans();
	public String type;
	public String text;
	public String voiceUrl;
	public String voiceLength;
	public String parent_comment_id;
	public String parent_id;
	public String parent_type;
	public String createTime;
	public String reply_type = "";
	public Fans replyUser = null;
	public int sendType = 0;
	public long support_count = 0;
	public boolean isShowReplyAndReport;

	public Comment(Json json) {
		this.id = json.getString("_id");
		this.sendType = json.getInt("send_type");
		// With send_type 1, 70000 becomes 70000 & 0xffff = 4464; any other send type keeps the
		// full value.
		if (sendType == 1) {
			// 只保留低16位
			this.support_count = 0x000000000000ffff & json.getLong("support_count");
		} else {
			this.support_count = json.getLong("support_count");
		}
		this.type = json.getString("comment_type");
		this.text = json.getString("text");
		this.voiceUrl = json.getString("audio");
		this.voiceLength = json.getString("duration");
		this.parent_id= json.getString("parent_id");
		this.parent_type= json.getString("parent_type");
		this.createTime = json.getString("create_time");
		this.reply_type = json.getString("reply_type");
		Json userJson = json.getJson("user_info");
		Fans user = new Fans();
		user.id = userJson.getString("_id");
		user.headUrl = userJson.getString("head_url");
		user.nickName = userJson.getString("nickname");
		user.role = userJson.getString("role");
		user.idol_medal = userJson.getString("idol_medal");
		user.nameColor = userJson.getString("name_colors");
		this.commentUser = user;
		
		Json replyJson= json.getJson("reply");
		// replyUser stays null unless a non-empty reply object is present.
		if (replyJson != null && replyJson.getLength()!=0) {
			Fans f = new Fans();
			f.id = replyJson.getString("_id");
			f.headUrl = replyJson.getString("head_url");
			f.role = replyJson.getString("role");
			f.nickName = replyJson.getString("nickname");
			f.idol_medal = replyJson.getString("idol_medal");
			f.nameColor = replyJson.getString("name_colors");
			this.replyUser = f;
		}
	}

	public Comment() {
	}

	/**
	 * Throws IllegalArgumentException for null or empty input. Throws JSONException when _id,
	 * user_info, comment_type or the content fields for the type are absent.
	 */
	public Comment(String json) throws JSONException {
		if (json == null || json.length() == 0) {
			throw new IllegalArgumentException(
					"can't construct object for type of Comment ");
		}
		JSONObject obj = new JSONObject(json);
		this.id = obj.getString("_id");
		this.commentUser.nickName = obj.getJSONObject("user_info").getString(
				"nickname");
		this.commentUser.id = obj.getJSONObject("user_info").getString("_id");
		try {
			this.commentUser.nameColor = obj.getJSONObject("user_info")
					.getString("name_colors");
			// A missing or empty name_colors falls back to 4E4E4E, which gives the render methods
			// a hex value to parse.
			if(TextUtils.isEmpty(commentUser.nameColor)){
				this.commentUser.nameColor = "4E4E4E";
			}
		} catch (JSONException e) {
			this.commentUser.nameColor = "4E4E4E";
		}
		this.type = obj.getString("comment_type");
		// Only the exact type text reads the text field; any other type is treated as voice and
		// reads audio and duration.
		if (TYPE_TEXT.equals(type)) {
			this.text = obj.getString("text");
		} else {
			this.voiceUrl = obj.getString("audio");
			this.voiceLength = obj.getString("duration");
		}
	}
	
	public String toString() {
		return "type="+this.type+",userId="+this.commentUser.id+",nickName="+
				this.commentUser.nickName+",content="+this.text+",voiceUrl="+
				this.voiceUrl+",voiceLength="+this.voiceLength;
	}
	
	/**
	 * Joins the nickname and text with two spaces and passes the result through
	 * ExpressionUtil.getExpressionString. The colour and bold spans then cover offsets 0 to the
	 * nickname length, for example 0 to 3 for the nickname Amy. nameColor must be hex without the
	 * leading #, which is added here.
	 */
	public SpannableString getCommentString(Context context){
		SpannableString ss = ExpressionUtil.getExpressionString(context,
				commentUser.nickName+"  "+ text);
		ss.setSpan(new ForegroundColorSpan(Color
				.parseColor("#" + commentUser.nameColor)),
				0, commentUser.nickName.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				commentUser.nickName.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}
	
	public SpannableString getNickName(Context context){
		SpannableString ss =  new SpannableString(commentUser.nickName);
		ss.setSpan(new ForegroundColorSpan(Color
				.parseColor("#" + commentUser.nameColor)),
				0, commentUser.nickName.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				commentUser.nickName.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}

	/**
	 * Two comments are equal only when this id is non-null and matches the other's id. hashCode
	 * uses the same id and falls back to the identity hash when it is null.
	 */
	@Override
	public boolean equals(Object object) {
		if (object instanceof Comment) {
			Comment c = (Comment) object;
			if (this.id != null && this.id.equals(c.id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (this.id != null) {
			return this.id.hashCode();
		}
		return super.hashCode();
	}

}
