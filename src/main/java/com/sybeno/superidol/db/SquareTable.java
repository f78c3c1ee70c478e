/*
 * Declares the SQLite table that caches square trends: its column names, the projection and the
 * CREATE TABLE statement. parseCursor converts the cursor's current row into a SquareTrend by
 * looking each column up by name, so any query whose result goes through it must select every
 * column it reads. A null or empty cursor gives null, and a cursor not yet on a row is moved to
 * its first one before reading.
 */
package com.sybeno.superidol.db;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.sybeno.superidol.metadata.SquareTrend;

/**
 * square db
 */
public class SquareTable implements BaseColumns {

    public static final String TABLE_NAME = "square_trends";

    private static final String TAG = "SquareTable";

    /* db limit */
    public static final int MAX_ROW_NUM = 20;

    // Table Columns names
    public static final String TYPE = "type";

    public static final String USER_ID = "uid";

    public static final String USER_SCREEN_NAME = "screen_name";

    public static final String USER_GRADE = "user_grade";

    public static final String USER_MEDALS = "user_medals";

    public static final String CONTENT_TAGS = "content_tags";

    public static final String CONTENT_TYPE = "content_type";

    public static final String CONTENT = "content";

    public static final String CONTENT_FOR = "content_for";

    public static final String PROFILE_IMAGE_URL = "profile_image_url";

    public static final String IS_UNREAD = "is_unread";

    public static final String CREATED_AT = "created_at";

    public static final String SUPPORT_COUNT = "support_count";

    public static final String SUPPORT_THUMBS = "support_thumbs";

    public static final String COMMENTS_COUNT = "comments_count";

    public static final String COMMENTS = "comments";

    public static final String MEDIA_SOURCE = "media_source";

    public static final String MEDIA_ALBUM = "meida_album";

    public static final String MEDIA_NAME = "media_name";

    public static final String MEDIA_THUMB = "media_thumb";

    public static final String MEDIA_URL = "media_url";

    public static final String SHARE_URL = "share_url";

    public static final String NAME_COLOR = "name_color";

    public static final String ARGUE_TAG = "argue_tag";

    public static final String FEATURED_TAG = "featured_tag";

    public static final String SUPER_TAG = "super_tag";

    public static final String VOTE_TAG = "vote_tag";

    public static final String PID = "pid";

    /**
     * Projection for trend queries; its order differs from the CREATE TABLE order, which does not
     * matter because parseCursor looks every column up by name.
     */
    public static final String[] TABLE_COLUMNS = { _ID, TYPE, USER_ID, USER_SCREEN_NAME, USER_GRADE, USER_MEDALS,
            CONTENT_TAGS, CONTENT_TYPE, CONTENT, CONTENT_FOR, PROFILE_IMAGE_URL, IS_UNREAD, CREATED_AT, SUPPORT_COUNT,
            SUPPORT_THUMBS, COMMENTS_COUNT, COMMENTS, MEDIA_THUMB, MEDIA_NAME, MEDIA_ALBUM, MEDIA_SOURCE, MEDIA_URL,
            SHARE_URL, NAME_COLOR, ARGUE_TAG, FEATURED_TAG, SUPER_TAG, VOTE_TAG, PID };

    /**
     * _ID, TYPE, USER_ID, USER_SCREEN_NAME, CONTENT_TYPE, PROFILE_IMAGE_URL and CREATED_AT are not
     * null, so an insert lacking any of them fails; _ID is a text primary key, so a plain INSERT
     * of a stored id is rejected.
     */
    public static final String CREAT_TABLE = "create table " + TABLE_NAME + " (" + _ID + " text not null," + TYPE
            + " integer not null," + USER_ID + " text not null, " + USER_SCREEN_NAME
            + " text not null, " + USER_GRADE + " integer, " + USER_MEDALS + " text, " + CONTENT_TAGS + " text, "
            + CONTENT_TYPE + " text not null," + CONTENT + " text, " + NAME_COLOR + " text, " + CONTENT_FOR + " text, "
            + PROFILE_IMAGE_URL + " text not null, " + IS_UNREAD + " boolean , " + CREATED_AT
            + " text not null, " + COMMENTS_COUNT + " integer, " + COMMENTS + " text, " + SUPPORT_COUNT
            + " integer, " + SUPPORT_THUMBS + " text, " + MEDIA_ALBUM + " text, " + MEDIA_NAME + " text, "
            + MEDIA_SOURCE + " text, " + MEDIA_THUMB + " text, " + MEDIA_URL + " text, " + SHARE_URL + " text, "
            + VOTE_TAG + " integer," + SUPER_TAG + " integer," + FEATURED_TAG + " integer,"
            + ARGUE_TAG + " integer," + PID + " text,PRIMARY KEY (" + _ID + "))";

    /**
     * Returns a new SquareTrend from the current row; the cursor is not closed here.
     */
    public static SquareTrend parseCursor(Cursor cursor) {

        SquareTrend trend = null;

        if(cursor == null || cursor.getCount() == 0){

            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return trend;
        }

        // Position -1 is a cursor that has not been moved yet, so the first row is selected. A
        // caller iterating with moveToNext keeps its position, e.g. row 2 is read as row 2.
        if(-1 == cursor.getPosition()){
            cursor.moveToFirst();
        }

        trend = new SquareTrend();

        trend.id = cursor.getString(cursor.getColumnIndex(SquareTable._ID));

        trend.type = cursor.getInt(cursor.getColumnIndex(SquareTable.TYPE));
        trend.createdAt = cursor.getString(cursor.getColumnIndex(CREATED_AT));
        trend.screenName = cursor.getString(cursor.getColumnIndex(USER_SCREEN_NAME));
        trend.nameColor = cursor.getString(cursor.getColumnIndex(NAME_COLOR));
        trend.userId = cursor.getString(cursor.getColumnIndex(USER_ID));
        // Grade is a nullable integer, so a missing grade reads back as 0.
        trend.grade = cursor.getInt(cursor.getColumnIndex(USER_GRADE));
        trend.medal = cursor.getString(cursor.getColumnIndex(USER_MEDALS));
        trend.contentType = cursor.getString(cursor.getColumnIndex(CONTENT_TYPE));
        trend.content = cursor.getString(cursor.getColumnIndex(CONTENT));
        trend.contentFor = cursor.getString(cursor.getColumnIndex(CONTENT_FOR));
        trend.profileImageUrl = cursor.getString(cursor.getColumnIndex(PROFILE_IMAGE_URL));
        // Counts are read as long; a NULL count reads as 0.
        trend.commentCount = cursor.getLong(cursor.getColumnIndex(COMMENTS_COUNT));
        trend.comments = cursor.getString(cursor.getColumnIndex(COMMENTS));
        trend.supportCount = cursor.getLong(cursor.getColumnIndex(SUPPORT_COUNT));
        trend.supportThumbs = cursor.getString(cursor.getColumnIndex(SUPPORT_THUMBS));

        trend.mediaSource = cursor.getString(cursor.getColumnIndex(MEDIA_SOURCE));
        trend.mediaAlbum = cursor.getString(cursor.getColumnIndex(MEDIA_ALBUM));
        trend.mediaName = cursor.getString(cursor.getColumnIndex(MEDIA_NAME));
        trend.mediaThumb = cursor.getString(cursor.getColumnIndex(MEDIA_THUMB));
        trend.mediaUrl = cursor.getString(cursor.getColumnIndex(MEDIA_URL));
        trend.shareUrl = cursor.getString(cursor.getColumnIndex(SHARE_URL));
        // The four tag columns map to differently named fields: featured to isRecommend, argue to
        // isArgue, super to isSuper and vote to isVote. They are nullable integers, so NULL reads
        // as 0.
        trend.isRecommend = cursor.getInt(cursor.getColumnIndex(FEATURED_TAG));
        trend.isArgue = cursor.getInt(cursor.getColumnIndex(ARGUE_TAG));
        trend.isSuper = cursor.getInt((cursor.getColumnIndex(SUPER_TAG)));
        trend.isVote = cursor.getInt(cursor.getColumnIndex(VOTE_TAG));
        trend.pid = cursor.getString(cursor.getColumnIndex(PID));

        return trend;
    }
}
