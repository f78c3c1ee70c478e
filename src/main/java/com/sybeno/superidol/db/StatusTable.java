/*
 * Defines the SQLite schema for a local cache of status posts and turns one cursor row back into
 * an IdolTrends object. The column-name constants are used in three places: the CREATE_TABLE
 * statement, the TABLE_COLUMNS projection, and the name lookups in parseCursor. A column that is
 * added or renamed must be changed in all three to stay readable. Each row holds a main post,
 * optional media fields, and the fields of the post being replied to. parseCursor reads whichever
 * row the cursor is on, so the caller controls iteration.
 */
package com.sybeno.superidol.db;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.sybeno.superidol.metadata.IdolTrends;

public final class StatusTable implements BaseColumns {

	public static final String TAG = "StatusTable";

	public static final String TABLE_NAME = "status";
	
	public static final int MAX_ROW_NUM = 20;

	// 主评论所需字段
	public static final String USER_ID = "uid";
	public static final String USER_SCREEN_NAME = "screen_name";
	public static final String CONTENT_TYPE = "content_type";
	public static final String CONTENT = "content";
	public static final String CONTENT_FOR = "content_for";
	public static final String PROFILE_IMAGE_URL = "profile_image_url";
	public static final String IS_UNREAD = "is_unread";
	public static final String CREATED_AT = "created_at";
	public static final String SUPPORT_COUNT = "support_count";
	public static final String SUPPORT_THUMBS = "support_thumbs";
	public static final String COMMENTS_COUNT = "comments_count";
	public static final String REPLY_TYPE = "reply_type";
	public static final String COMMENTS = "comments";

	// 多媒体字段
	public static final String MEDIA_THUMB = "media_thumb";
	public static final String MEDIA_NAME = "media_name";
	public static final String MEDIA_ALBUM = "media_album";
	public static final String MEDIA_SOURCE = "media_source";
	public static final String MEDIA_URL = "media_url";

	// 被回复者信息
	public static final String REF_ID = "refId";
	public static final String REF_ACION_TYPE = "refActionType";
	public static final String REF_STYLE_TYPE = "refStyleType";
	public static final String REF_CONTENT_FOR = "refContentFor";
	public static final String REF_CONTENT = "refContent";
	public static final String REF_USER_ID = "userid";
	public static final String REF_USERNAME = "username";
	public static final String REF_USER_IMG = "refUserImg";
	public static final String REF_MEDIA_THUMB = "refMediathumb";
	public static final String REF_VOICE_LENGTH = "refVoiceLength";
	public static final String PID = "pid";
	public static final String SHARE_URL = "share_url";
	public static final String REF_SOURCE_STR = "refSourceStr";
	

	/**
	 * Six columns are NOT NULL (_id, uid, screen_name, content_type, profile_image_url,
	 * created_at), so an insert that lacks any of them fails. _id is a text primary key, so
	 * inserting a second row with an existing id violates the key unless the insert uses a
	 * conflict strategy. The boolean and integer column types rely on SQLite's type affinity.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
			+ " (" + _ID + " text not null," + USER_ID + " text not null, "
			+ USER_SCREEN_NAME + " text not null, " + CONTENT_TYPE
			+ " text not null," + CONTENT + " text, " + CONTENT_FOR
			+ " text, " + PROFILE_IMAGE_URL + " text not null, " + IS_UNREAD
			+ " boolean , " + CREATED_AT + " text not null, " + COMMENTS_COUNT
			+ " integer, " + REPLY_TYPE + " text, " + COMMENTS + " text, "
			+ SUPPORT_COUNT + " integer, " + SUPPORT_THUMBS + " text, "
			+ MEDIA_ALBUM + " text, " + MEDIA_NAME + " text, " + MEDIA_SOURCE
			+ " text, " + MEDIA_THUMB + " text, " + MEDIA_URL + " text, "
			+ REF_ID + " text, "
			+ REF_STYLE_TYPE + " text, "
			+ REF_USER_IMG + " text, "
			+ REF_USER_ID + " text, "
			+ REF_USERNAME + " text, "
			+ REF_CONTENT_FOR + " text, "
			+ REF_CONTENT + " text, "
			+ REF_VOICE_LENGTH + " text, "
			+ REF_ACION_TYPE + " text, "
			+ REF_MEDIA_THUMB + " text, "
			+ REF_SOURCE_STR + " text,"
			+ PID + " text, "
			+ SHARE_URL + " text, "
			+ "PRIMARY KEY (" + _ID + ")" + ")";

	/**
	 * Projection for queries on this table. parseCursor finds every column by name rather than by
	 * position, so the order here does not matter to it. Each column it reads must still be
	 * present, because getColumnIndex yields -1 for an absent column.
	 */
	public static final String[] TABLE_COLUMNS = new String[] { _ID, USER_ID,
			USER_SCREEN_NAME, CONTENT_TYPE, CONTENT, CONTENT_FOR, PROFILE_IMAGE_URL,
			IS_UNREAD, CREATED_AT, SUPPORT_COUNT, SUPPORT_THUMBS, COMMENTS_COUNT,
			REPLY_TYPE, COMMENTS, MEDIA_THUMB, MEDIA_NAME, MEDIA_ALBUM,
			MEDIA_SOURCE, MEDIA_URL,USER_ID, REF_ID, REF_ACION_TYPE, REF_STYLE_TYPE,
			REF_CONTENT, REF_CONTENT_FOR, REF_USER_ID, REF_USERNAME, REF_USER_IMG,
			REF_MEDIA_THUMB, REF_VOICE_LENGTH, PID, SHARE_URL, REF_SOURCE_STR };

	/**
	 * Builds one IdolTrends from the cursor's current row. It logs a warning and returns null when
	 * the cursor is null or has no rows. It does not advance the cursor, so a caller walking a
	 * result set calls moveToNext between calls. Counts are read as longs and every other field as
	 * a string.
	 */
	public static IdolTrends parseCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}
		// A position of -1 means the cursor has not been moved yet, as with a freshly returned
		// query, so it is moved to the first row before the reads below. Any other position is
		// kept, which lets the same method read each row inside a loop.
		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}
		IdolTrends tweet = new IdolTrends();
		tweet.id = cursor.getString(cursor.getColumnIndex(_ID));
		tweet.screenName = cursor.getString(cursor.getColumnIndex(USER_SCREEN_NAME));
		tweet.userId = cursor.getString(cursor.getColumnIndex(USER_ID));
		tweet.contentType = cursor.getString(cursor.getColumnIndex(CONTENT_TYPE));
		tweet.content = cursor.getString(cursor.getColumnIndex(CONTENT));
		tweet.contentFor = cursor.getString(cursor.getColumnIndex(CONTENT_FOR));
		tweet.mediaSource = cursor.getString(cursor.getColumnIndex(MEDIA_SOURCE));
		tweet.profileImageUrl = cursor.getString(cursor.getColumnIndex(PROFILE_IMAGE_URL));
		tweet.commentCount = cursor.getLong(cursor.getColumnIndex(COMMENTS_COUNT));
		tweet.comments = cursor.getString(cursor.getColumnIndex(COMMENTS));
		tweet.supportCount = cursor.getLong(cursor.getColumnIndex(SUPPORT_COUNT));
		tweet.supportThumbs = cursor.getString(cursor.getColumnIndex(SUPPORT_THUMBS));
		tweet.replyType = cursor.getString(cursor.getColumnIndex(REPLY_TYPE));
		tweet.mediaName = cursor.getString(cursor.getColumnIndex(MEDIA_NAME));
		tweet.mediaAlbum = cursor.getString(cursor.getColumnIndex(MEDIA_ALBUM));
		tweet.mediaThumb = cursor.getString(cursor.getColumnIndex(MEDIA_THUMB));
		tweet.mediaUrl = cursor.getString(cursor.getColumnIndex(MEDIA_URL));

		// 被回复字段
		tweet.refId = cursor.getString(cursor.getColumnIndex(REF_ID));
		// Reply-target fields are nullable columns, so rows for plain posts give null here.
		tweet.refActionType = cursor.getString(cursor.getColumnIndex(REF_ACION_TYPE));
		tweet.refStyleType = cursor.getString(cursor.getColumnIndex(REF_STYLE_TYPE));
		tweet.refContentFor = cursor.getString(cursor.getColumnIndex(REF_CONTENT_FOR));
		tweet.refContent = cursor.getString(cursor.getColumnIndex(REF_CONTENT));
		tweet.refUserId = cursor.getString(cursor.getColumnIndex(REF_USER_ID));
		tweet.refUser = cursor.getString(cursor.getColumnIndex(REF_USERNAME));
		tweet.refUserImg = cursor.getString(cursor.getColumnIndex(REF_USER_IMG));
		tweet.refMediathumb = cursor.getString(cursor.getColumnIndex(REF_MEDIA_THUMB));
		tweet.refVoiceLength = cursor.getString(cursor.getColumnIndex(REF_VOICE_LENGTH));
		tweet.refSourceStr = cursor.getString(cursor.getColumnIndex(REF_SOURCE_STR));
		
		tweet.pid = cursor.getString(cursor.getColumnIndex(PID));
		tweet.shareUrl = cursor.getString(cursor.getColumnIndex(SHARE_URL));

		return tweet;
	}
}
