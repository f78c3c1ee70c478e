/*
 * Models one feed entry that may quote another entry, and moves it between server JSON, Android
 * Parcels and ContentValues. parseJsons reads the "data.feeds" array and parseJson reads a single
 * "data" object. Both hand each object to parseFeed, which fills the shared fields and branches on
 * feed_type. For content feeds it calls parseMediaJson, and for quoted feeds it calls
 * parseReference. writeToParcel and the Parcel constructor must agree on field order, and
 * makeTweetValues flattens the entry, quote included, into a single set of values.
 */
package com.sybeno.superidol.metadata;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sybeno.superidol.api.IJsonAnalysis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用于表示偶像妮称微博的实体。
 * 
 *
 */
public class IdolTrends extends Trend implements Parcelable, IJsonAnalysis {

	private static final String TAG = "IdolTrends";

	public static final Creator<IdolTrends> CREATOR = new Creator<IdolTrends>() {
		
		public IdolTrends[] newArray(int size) {
			throw new UnsupportedOperationException();
		}
		
		// Rebuilds the entry through the Parcel constructor, which reads fields in the order
		// writeToParcel wrote them.
		public IdolTrends createFromParcel(Parcel source) {
			return new IdolTrends(source);
		}
	};
	/**
	 * The ref-prefixed fields describe the quoted entry. They stay null when reference_type is
	 * empty or the reference's status is 0.
	 */
	public String refId;
	public String refActionType, refStyleType, refContentFor, refContent, 
	refUserImg, refMediathumb ,refVoiceLength;//微博引用消息相关信息
	public String replyType; //评论者的类型
	public String refSourceStr;//引用微博数据源
	public String refUser,refUserId;//引用微博的用户名
	
	public IdolTrends(){
		
	}
	
	/**
	 * <p>该方法用于将{@link IdolTrends}对象转化为{@link ContentValues}对象。</p>.
	 * <p>Used to convert Tweet object to contentValues.</p><br/>
	 * @param 参数<i>unRead</i>表示该微博是否是未读的。
	 * @return 返回转化成功后的{@link ContentValues}。
	 */
	public ContentValues makeTweetValues(boolean unRead) {
		ContentValues init = new ContentValues();
		
		init.put("_id", id);
		init.put("uid", userId);
		init.put("screen_name", screenName);
		init.put("profile_image_url", profileImageUrl);
		init.put("created_at", createdAt);
		init.put("content_type", contentType);
		init.put("content", content);
		init.put("content_for", contentFor);
		init.put("comments_count", commentCount);
		init.put("comments", comments);
		init.put("support_count", supportCount);
		init.put("support_thumbs", supportThumbs);
		init.put("media_name", mediaName);
		init.put("media_album", mediaAlbum);
		init.put("media_source", mediaSource);
		init.put("media_thumb", mediaThumb);
		// unRead is stored as a boolean rather than converted to 1 or 0 as Idol.makeValues does.
		init.put("is_unread", unRead);
		init.put("media_url", mediaUrl);
		init.put("reply_type", replyType);
		init.put("refId", refId);
		init.put("refActionType", refActionType);
		init.put("refUserImg", refUserImg);
		// The quoted user's name and id go under "username" and "userid", not under ref-prefixed
		// keys like the other quote fields.
		init.put("username", refUser);
		init.put("userid", refUserId);
		init.put("refContent", refContent);
		init.put("refContentFor", refContentFor);
		init.put("refStyleType", refStyleType);
		init.put("refVoiceLength", refVoiceLength);
		init.put("refMediathumb", refMediathumb);
		init.put("refSourceStr", refSourceStr);
		init.put("pid", pid);
		init.put("share_url", shareUrl);
		return init;
	}

	public int describeContents() {
		return 0;
	}

	
	
	/**
	 * The write order here must match the IdolTrends(Parcel) constructor field for field,
	 * including the counts written as longs.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(contentType);
		dest.writeString(content);
		dest.writeString(createdAt);
		dest.writeString(screenName);
		dest.writeString(profileImageUrl);
		dest.writeString(userId);
		dest.writeString(mediaSource);
		dest.writeString(mediaName);
		dest.writeString(mediaThumb);
		dest.writeString(mediaUrl);
		dest.writeString(refId);
		dest.writeLong(supportCount);
		dest.writeString(supportThumbs);
		dest.writeString(comments);
		dest.writeLong(commentCount);
		dest.writeString(refActionType);
		dest.writeString(refStyleType);
		dest.writeString(refContentFor);
		dest.writeString(refContent);
		dest.writeString(refUserImg);
		dest.writeString(refMediathumb);
		dest.writeString(refVoiceLength);
		dest.writeString(pid);
		dest.writeString(shareUrl);
		dest.writeString(contentFor);
		dest.writeString(mediaAlbum);
		dest.writeString(replyType);
		dest.writeString(refUser);
		dest.writeString(refUserId);
		dest.writeString(refSourceStr);
		dest.writeLong(forwardCount);
	}

	/**
	 * Inherited Trend fields and this class's ref fields are read interleaved, exactly as written.
	 * Moving or dropping one read shifts every later value into the wrong field.
	 */
	public IdolTrends(Parcel source){
		id = source.readString();
		contentType = source.readString();
		content = source.readString();
		createdAt = source.readString();
		screenName = source.readString();
		profileImageUrl = source.readString();
		userId = source.readString();
		mediaSource = source.readString();
		mediaName = source.readString();
		mediaThumb = source.readString();
		mediaUrl = source.readString();
		refId = source.readString();
		// supportCount and commentCount are read with readLong to match writeLong; an int read
		// here would misalign every field after it.
		supportCount = source.readLong();
		supportThumbs = source.readString();
		comments = source.readString();
		commentCount = source.readLong();
		refActionType = source.readString();
		refStyleType = source.readString();
		refContentFor = source.readString();
		refContent = source.readString();
		refUserImg = source.readString();
		refMediathumb = source.readString();
		refVoiceLength = source.readString();
		pid = source.readString();
		shareUrl = source.readString();
		contentFor = source.readString();
		mediaAlbum = source.readString();
		replyType = source.readString();
		refUser = source.readString();
		refUserId = source.readString();
		refSourceStr = source.readString();
		forwardCount = source.readLong();
	}
	
	/**
	 * Prints only the main post fields, none of the quote. mediaSource appears twice, under
	 * "source" and under "mediaSource".
	 */
	public String toString(){
		return "Tweet [source=" + mediaSource + ", id="
		+ id + ", screenName=" + screenName + ", contentType="
		+ contentType + ", content=" + content + ", profileImageUrl="
		+ profileImageUrl + ", createdAt=" + createdAt + ", userId="
		+ userId + ", mediaName=" + mediaName + ", mediaSource="
		+ mediaSource + ", mediaThumb=" + mediaThumb + ", mediaUrl="
		+ mediaUrl + "]";
	}

	@Override
	public List<? extends IJsonAnalysis> parseJsons(String source) {
		// A bad envelope with no "data" or "feeds" is logged and yields an empty list, never null.
		List<IdolTrends> trendsList = new ArrayList<IdolTrends>();
		
		try {
			JSONObject result = new JSONObject(source);
			JSONObject trendsjson = result.getJSONObject("data");
			JSONArray feedsjson = trendsjson.getJSONArray("feeds");
			for(int i = 0; i < feedsjson.length(); i++){
				// A feed that fails to parse, an unknown feed_type included, is logged and
				// dropped, and the remaining feeds are still read.
				try{
					JSONObject feedjson = feedsjson.getJSONObject(i);
					// Each feed gets a fresh instance. parseFeed fills the object passed in, so
					// this instance is never changed by parseJsons.
					IdolTrends idolTrends = new IdolTrends();
					parseFeed(feedjson, idolTrends);
					trendsList.add(idolTrends);
				}catch(JSONException ee){
					ee.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return trendsList;
	}
	/**
	 * 解析feed 
	 * @param object
	 * @param idolTrends
	 * @throws JSONException
	 */
	public void parseFeed (JSONObject object,IdolTrends idolTrends) throws JSONException{
			// Required keys are read with get*, so a missing _id, user_info or short_url throws at
			// once. Any fields set before that point stay on the object.
			idolTrends.id = object.getString("_id");
			idolTrends.userId = object.getJSONObject("user_info").getString("_id");
			idolTrends.profileImageUrl = object.getJSONObject("user_info").getString("head_url");
			idolTrends.screenName = object.getJSONObject("user_info").getString("nickname");
			idolTrends.shareUrl = object.getString("short_url");
			// pid is optional. It is read only when body is an object holding it, and an activity
			// reference further down overwrites it.
			if(object.optJSONObject("body") != null && object.getJSONObject("body").has("pid")){
				idolTrends.pid = object.getJSONObject("body").getString("pid");
			}
			// An unknown feed_type is reported as a JSONException.
			FeedType feedType;
			try{
				feedType = FeedType.valueOf(object.getString("feed_type"));
			}catch(IllegalArgumentException e){
				// Rethrowing as JSONException lets the per-feed catch in parseJsons drop this
				// feed. An IllegalArgumentException would escape that catch and end the whole
				// parse.
				throw new JSONException("Unknown feed_type: " + object.getString("feed_type"));
			}
			switch (feedType) {
				case content:
					// For content feeds contentType comes straight from the body, and it then
					// decides which media key parseMediaJson reads.
					idolTrends.contentType = object.getJSONObject("body").getString("content_type");
					idolTrends.content = object.getJSONObject("body").getString("text");
					idolTrends.mediaAlbum = object.getJSONObject("body").getString("album");
					idolTrends.mediaName = object.getJSONObject("body").getString("title");
					idolTrends.mediaSource = object.getJSONObject("body").getString("source");
					idolTrends.mediaThumb = object.getJSONObject("body").getString("thumbnail");
					parseMediaJson(idolTrends, object.getJSONObject("body"));
					break;
				case vote:
					idolTrends.contentType = ContentType.vote.toString();
					idolTrends.contentFor = object.getJSONObject("body").getString("nickname");
					break;
				case support:
						idolTrends.contentType = ContentType.support.toString();
						idolTrends.contentFor = object.getJSONObject("body").getString("nickname");
					break;
				case join:
					idolTrends.contentType = ContentType.join.toString();
					// For join feeds the body is a plain string rather than an object.
					idolTrends.contentFor = object.getString("body");
					break;
				case comment:
					// A comment whose comment_type is neither "text" nor "audio" keeps contentFor
					// and replyType but leaves contentType unset.
					idolTrends.contentFor = object.getJSONObject("body").getJSONObject("reply").getString("nickname");
					idolTrends.replyType = object.getJSONObject("body").getString("reply_type");
					if("text".equals(object.getJSONObject("body").getString("comment_type"))){
						idolTrends.contentType = ContentType.reply_text.toString();
						idolTrends.content = object.getJSONObject("body").getString("text");
					}else if("audio".equals(object.getJSONObject("body").getString("comment_type"))){
						idolTrends.contentType = ContentType.reply_voice.toString();
						idolTrends.mediaUrl = object.getJSONObject("body").getString("audio");
					}
					break;
				default:
					break;
			}

			// comment_count and support_count are required. forward_count falls back to 0 when it
			// is missing or not numeric.
			idolTrends.commentCount = object.getLong("comment_count");
			idolTrends.supportCount = object.getLong("support_count");
			try{
				idolTrends.forwardCount = object.getLong("forward_count");
			}catch(Exception e){
				idolTrends.forwardCount = 0;
			}
			idolTrends.comments = object.getString("comments");
			idolTrends.supportThumbs = object.getString("supports");
			idolTrends.createdAt = object.getString("create_time");
			// reference_type must be present even when empty. An empty value skips all quote
			// parsing, so the ref fields stay null.
			idolTrends.refActionType = object.getString("reference_type");
			if(!TextUtils.isEmpty(idolTrends.refActionType)){
				// A reference whose status is 0 only sets refActionType to none, and no other ref
				// field is filled.
				if(object.getJSONObject("reference").getInt("status") == 0){
					idolTrends.refActionType = ReferenceActionType.none.toString();
				}else{
				// refSourceStr keeps the reference's text form alongside the fields parsed from
				// it.
				idolTrends.refSourceStr = object.getString("reference");
				idolTrends.refId = object.getJSONObject("reference").getString("_id");
				idolTrends.refUserImg = object.getJSONObject("reference").getJSONObject("user_info").getString("head_url");
				idolTrends.refUserId = object.getJSONObject("reference").getJSONObject("user_info").getString("_id");
				idolTrends.refUser = object.getJSONObject("reference").getJSONObject("user_info").getString("nickname");
				// idol_feed and fans_feed quotes are decoded by their own feed_type in
				// parseReference. Activity quotes read theme, picture and pid, and that pid
				// replaces any pid taken from the outer body.
				switch (ReferenceActionType.parse(idolTrends.refActionType)) {
					case idol_feed:
					case fans_feed:
						String str_feedType = object.getJSONObject("reference").getString("feed_type");
						parseReference(object, idolTrends, str_feedType);
						break;
					case activity:
						idolTrends.refStyleType = ReferenceType.activity.toString();
						idolTrends.refContent = object.getJSONObject("reference").getJSONObject("body").getString("theme");
						idolTrends.refMediathumb = object.getJSONObject("reference").getJSONObject("body").getString("picture");
						idolTrends.pid = object.getJSONObject("reference").getJSONObject("body").getString("pid");
						break;
					default:
						break;
				}
				}
			}
	}
	
	/**
	 * Works like parseFeed's feed_type switch but for the quoted entry, and sets refStyleType plus
	 * only the one or two ref fields that style needs. The rest of the quote is available through
	 * refSourceStr.
	 */
	private void parseReference(JSONObject object, IdolTrends idolTrends,
			String str_feedType) throws JSONException {
		JSONObject o = null;
		// An unknown referenced feed_type leaves the ref style unset.
		FeedType refFeedType;
		try {
			refFeedType = FeedType.valueOf(str_feedType);
		} catch (IllegalArgumentException e) {
			return;
		}
		switch (refFeedType) {
		case content:
			// The quoted body's content_type chooses the style. Types not listed here, such as
			// link or app, fall to default and leave refStyleType unset.
			switch (ContentType.parse(object.getJSONObject("reference").getJSONObject("body").getString("content_type"))) {
			case text:
				idolTrends.refStyleType = ReferenceType.text.toString();
				idolTrends.refContent = object.getJSONObject("reference").getJSONObject("body").getString("text");
				break;
			case text_audio:
			// Audio quotes, with or without text, keep only the duration; any text of a text_audio
			// quote is not read.
			case audio:
				idolTrends.refStyleType = ReferenceType.audio.toString();
				idolTrends.refVoiceLength = object.getJSONObject("reference").getJSONObject("body").getString("duration");
				break;
			case music:
				idolTrends.refStyleType = ReferenceType.music.toString();
				idolTrends.refMediathumb = object.getJSONObject("reference").getJSONObject("body").getString("thumbnail");
				break;
			case video:
				idolTrends.refStyleType = ReferenceType.video.toString();
				idolTrends.refMediathumb = object.getJSONObject("reference").getJSONObject("body").getString("thumbnail");
				break;
			case picture:
				idolTrends.refStyleType = ReferenceType.picture.toString();
				idolTrends.refMediathumb = object.getJSONObject("reference").getJSONObject("body").getString("picture");
				break;
			// Mixed text posts with music, video, link or app all take the text_picture style and
			// use the "thumbnail" key. A real text_picture post below reads "picture" instead.
			case text_music:
			case text_video:
			case text_link:
			case text_app:
				idolTrends.refStyleType = ReferenceType.text_picture.toString();
				idolTrends.refContent =  object.getJSONObject("reference").getJSONObject("body").getString("text");
				idolTrends.refMediathumb = object.getJSONObject("reference").getJSONObject("body").getString("thumbnail");
				break;
			case text_picture:
				idolTrends.refStyleType = ReferenceType.text_picture.toString();
				idolTrends.refContent =  object.getJSONObject("reference").getJSONObject("body").getString("text");
				idolTrends.refMediathumb = object.getJSONObject("reference").getJSONObject("body").getString("picture");
				break;
			default:
				break;
			}
			break;
		case vote:
			idolTrends.refStyleType = ReferenceType.vote.toString();
			o = object.getJSONObject("reference").getJSONObject("body");
			idolTrends.refContentFor = o.getString("nickname");
			break;
		case support:
			idolTrends.refStyleType = ReferenceType.support.toString();
			o = object.getJSONObject("reference").getJSONObject("body");
			idolTrends.refContentFor = o.getString("nickname");
			break;
		case join:
			idolTrends.refStyleType = ReferenceType.join.toString();
			idolTrends.refContentFor = object.getJSONObject("reference").getString("body");
			break;
		case comment:
			// comment_type is mapped through ContentType as well. Only text and audio are handled,
			// and any other value leaves refStyleType unset.
			switch (ContentType.parse(object.getJSONObject("reference").getJSONObject("body").getString("comment_type"))) {
			case text:
				idolTrends.refStyleType = ReferenceType.reply_text.toString();
				idolTrends.refContent =  object.getJSONObject("reference").getJSONObject("body").getString("text");
				break;
			case audio:
				idolTrends.refStyleType = ReferenceType.reply_audio.toString();
				idolTrends.refVoiceLength = object.getJSONObject("reference").getJSONObject("body").getString("duration");
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public IJsonAnalysis parseJson(String source) {
		try {
			JSONObject jo = new JSONObject(source);
			jo = jo.getJSONObject("data");
			// On failure this returns null, unlike parseJsons, even though this instance may
			// already be partly filled.
			parseFeed(jo, this);
			return this;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Must run after contentType is set, since it picks a single body key from that type, and each
	 * text_ variant reads the same key as its plain type. Pictures go to mediaThumb, replacing the
	 * thumbnail read just before; other media go to mediaUrl. Plain text matches no case and reads
	 * nothing.
	 */
	private void parseMediaJson(IdolTrends idolTrends, JSONObject jo) throws JSONException {
		switch (ContentType.parse(idolTrends.contentType)) {
		case text_audio:
		case audio:
			idolTrends.mediaUrl = jo.getString("audio");
			break;
		case text_music:
		case music:
			idolTrends.mediaUrl = jo.getString("music");
			break;
		case text_video:
		case video:
			idolTrends.mediaUrl = jo.getString("video");
			break;
		case text_picture:
		case picture:
			idolTrends.mediaThumb = jo.getString("picture");
			break;
		case link:
		case text_link:
			idolTrends.mediaUrl = jo.getString("link");
			break;
		case app:
		case text_app:
			idolTrends.mediaUrl = jo.getString("app");
			break;
		default:
			break;
		}
		}
	
}
