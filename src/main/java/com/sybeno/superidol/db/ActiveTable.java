/*
 * Declares the SQLite table that caches activities: the integer codes stored in its type, join,
 * interest, state and source columns, the column names, a projection and the CREATE TABLE
 * statement. parseCursor turns the row a cursor points at into an ActiveBean, reading each column
 * by name, so any query whose cursor goes through it must select every column it reads. A caller
 * can pass a freshly queried cursor, which is moved to its first row, or step the cursor itself
 * and call parseCursor once per row.
 */
package com.sybeno.superidol.db;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.metadata.ActiveBean;
import com.sybeno.superidol.metadata.User;

public class ActiveTable implements BaseColumns {

    private static final String TAG = "ActiveTable";

    public static final String TABLE_NAME = "actives";

    /* 活动类型 */
    public static final int TYPE_ONLINE = 1;
    public static final int TYPE_OFFLINE = 2;
    public static final int TYPE_COLLECT = 3;
    public static final int TYPE_VOTE = 4; // 投票
    public static final int TYPE_ANSWER = 5; // 问答
    public static final int TYPE_HOT = 6; // 热门
    /* 报名状态 */
    public static final int TYPE_JOIN_JOIN = 1;
    public static final int TYPE_JOIN_NONE = 0;
    /* 感兴趣 */
    public static final int TYPE_INTERESTING_INTERESTING = 1;
    public static final int TYPE_INTERESTING_NONE = 0;
    /* 活动状态 */
    public static final int TYPE_STATE_NOT_BEGIN = 1;
    public static final int TYPE_STATE_BEGINED = 2;
    public static final int TYPE_STATE_OVERDUE = 3;

    /* 活动来源 */
    public static final int TYPE_SOURCE_OFFICIAL = 21;
    public static final int TYPE_SOURCE_NETWORK = 22;

    public static final String TYPE = "type"; // 活动类型，网络、线下、投票、回答

    public static final String SUBJECT = "subject";
    public static final String SUBJECT_IMG = "subject_img";

    public static final String PUBLISH_TYPE = "publish_type";

    public static final String BEGIN_TIME = "begin_time";
    public static final String END_TIME = "end_time";
    public static final String LOCATION = "location";

    public static final String JOIN_COUNT = "join_count"; // 参加总数，包括总投票数
    public static final String JOIN_THUMBS = "join_thumbs"; // 参加人列表，包括投票过的头像
    public static final String COMMENT_COUNT = "comment_count";
    public static final String COMMENTS = "comments"; // 评论

    public static final String STATE = "state"; // 活动状态，未开始，进行中，已经结束

    public static final String IS_JOIN = "is_join"; // 是否参与
    public static final String IS_INTERESTING = "is_interesting"; // 是否感兴趣

    public static final String WEIGHT = "weight"; // 权重
    public static final String USER_ID = "userid"; // 创建者id
    public static final String PID = "pid";
    public static final String SHARE_URL = "share_url"; // 分享地址

    /**
     * Projection for queries whose cursor goes to parseCursor; getColumnIndex returns -1 for a
     * column left out of it, and the typed read at that index then fails.
     */
    public static final String[] COLUMNS = { _ID, TYPE, SUBJECT, SUBJECT_IMG, PUBLISH_TYPE, BEGIN_TIME, END_TIME,
            LOCATION, JOIN_COUNT, JOIN_THUMBS, COMMENT_COUNT, COMMENTS, STATE, IS_JOIN, IS_INTERESTING, USER_ID, PID,
            SHARE_URL, WEIGHT };

    /**
     * _ID is a text primary key, so a plain INSERT of an id already stored is rejected. Columns
     * marked not null must be supplied on insert; the others may hold NULL, which getInt and
     * getLong in parseCursor read back as 0, e.g. a NULL is_join comes back as TYPE_JOIN_NONE.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + _ID + " text not null," + TYPE
            + " integer not null, " + SUBJECT + " text not null, " + SUBJECT_IMG + " text not null, " + PUBLISH_TYPE
            + " integer not null, " + BEGIN_TIME + " text not null," + END_TIME + " text not null, " + LOCATION
            + " text, " + JOIN_COUNT + " integer not null, " + JOIN_THUMBS + " text, " + COMMENT_COUNT + " integer, "
            + COMMENTS + " text, " + STATE + " integer, " + IS_JOIN + " integer, " + IS_INTERESTING + " integer, "
            + USER_ID + " text, " + PID + " text, " + SHARE_URL + " text," + WEIGHT + " integer" + ",PRIMARY KEY ("
            + _ID + "))";

    public ActiveTable() {
    }

    /**
     * Returns null for a null or empty cursor, otherwise a new ActiveBean filled from the current
     * row; the cursor is not closed here.
     */
    public static ActiveBean parseCursor(Cursor cursor) {

        ActiveBean activeBean = null;

        if(cursor == null || cursor.getCount() == 0){

            LogInfo.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return activeBean;
        }

        // Position -1 means no row is selected yet, as with a fresh query, so the first row is
        // chosen. Any other position is kept: a cursor stepped to row 3 by the caller yields row
        // 3, and one already past the last row is not reset.
        if(-1 == cursor.getPosition()){
            cursor.moveToFirst();
        }

        activeBean = new ActiveBean();

        activeBean.id = cursor.getString(cursor.getColumnIndex(ActiveTable._ID));

        activeBean.type = cursor.getInt(cursor.getColumnIndex(ActiveTable.TYPE));
        activeBean.subject = cursor.getString(cursor.getColumnIndex(SUBJECT));
        activeBean.subject_img = cursor.getString(cursor.getColumnIndex(SUBJECT_IMG));
        activeBean.beginTime = cursor.getString(cursor.getColumnIndex(BEGIN_TIME));
        activeBean.endTime = cursor.getString(cursor.getColumnIndex(END_TIME));
        activeBean.location = cursor.getString(cursor.getColumnIndex(LOCATION));
        activeBean.joinCount = cursor.getLong(cursor.getColumnIndex(JOIN_COUNT));
        activeBean.joinThumbs = cursor.getString(cursor.getColumnIndex(JOIN_THUMBS));
        activeBean.commentCount = cursor.getLong(cursor.getColumnIndex(COMMENT_COUNT));
        activeBean.comments = cursor.getString(cursor.getColumnIndex(COMMENTS));
        activeBean.publishType = cursor.getInt(cursor.getColumnIndex(PUBLISH_TYPE));
        activeBean.isJoin = cursor.getInt(cursor.getColumnIndex(IS_JOIN));
        activeBean.isInteresting = cursor.getInt(cursor.getColumnIndex(IS_INTERESTING));
        activeBean.state = cursor.getInt(cursor.getColumnIndex(STATE));
        // Only the creator's id is stored in the table, so this User carries just that id.
        activeBean.user = new User();
        activeBean.user.id = cursor.getString(cursor.getColumnIndex(USER_ID));
        activeBean.pid = cursor.getString(cursor.getColumnIndex(PID));
        activeBean.shareUrl = cursor.getString(cursor.getColumnIndex(SHARE_URL));
        activeBean.weight = cursor.getInt(cursor.getColumnIndex(WEIGHT));

        return activeBean;
    }
}
