/*
 * Describes the SQLite table of cached idols and maps one cursor row back into an object:
 * parseCursor reads the row into an Idol and returns it wrapped in a FriendBean, with the same
 * null, empty and before-first handling as the other table classes here.
 */
package com.sybeno.superidol.db;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.Idol;

public class IdolTable implements BaseColumns {

    public static final String TABLE_NAME = "idol_table";

    private static final String TAG = "IdolTable";

    /* db limit */
    public static final int MAX_ROW_NUM = 20;

    // Table Columns names
    public static final String IDOL_NAME = "idol_name";

    public static final String IDOL_NICK_NAME = "idol_nick_name";

    public static final String IDOL_HEAD_URL = "idol_head_url";

    public static final String IDOL_HOT_COUNT = "idol_hot_count";

    public static final String IDOL_ACTIVE_COUNT = "idol_active_count";

    public static final String IDOL_IS_FOLLOW = "idol_is_follow";

    public static final String IDOL_IS_ONLINE = "idol_is_online";

    public static final String IDOL_ATTENTION_TYPE = "idol_attention_type";

    public static final String[] TABLE_COLUMNS = { _ID, IDOL_NAME, IDOL_NICK_NAME, IDOL_HEAD_URL, IDOL_HOT_COUNT,
            IDOL_ACTIVE_COUNT, IDOL_IS_FOLLOW, IDOL_IS_ONLINE, IDOL_ATTENTION_TYPE };

    /**
     * Every column is nullable and _ID is the text primary key. Hot and active counts are declared
     * text but read with getLong, so SQLite converts the stored text, e.g. "42" reads as 42.
     */
    public static final String CREAT_TABLE = "create table " + TABLE_NAME + " (" + _ID + " text ," + IDOL_NAME
            + " text, " + IDOL_NICK_NAME + " text, " + IDOL_HEAD_URL + " text, " + IDOL_HOT_COUNT + " text, "
            + IDOL_ACTIVE_COUNT + " text," + IDOL_IS_FOLLOW + " integer, " + IDOL_IS_ONLINE + " integer, "
            + IDOL_ATTENTION_TYPE + " text," + "PRIMARY KEY (" + _ID + "))";

    /**
     * Returns null when the cursor is null or has no rows; otherwise the idol is the only
     * FriendBean field set here.
     */
    public static FriendBean parseCursor(Cursor cursor) {

        FriendBean friendBean = null;

        if(cursor == null || cursor.getCount() == 0){

            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return friendBean;
        }

        // A fresh cursor is moved to row 0; a cursor the caller has positioned is read where it
        // stands.
        if(-1 == cursor.getPosition()){
            cursor.moveToFirst();
        }

        Idol idol = new Idol();

        idol.id = cursor.getString(cursor.getColumnIndex(IdolTable._ID));
        idol.name = cursor.getString(cursor.getColumnIndex(IDOL_NAME));
        idol.nickName = cursor.getString(cursor.getColumnIndex(IDOL_NICK_NAME));
        idol.headUrl = cursor.getString(cursor.getColumnIndex(IDOL_HEAD_URL));
        idol.hotCount = cursor.getLong(cursor.getColumnIndex(IDOL_HOT_COUNT));
        idol.activeCount = cursor.getLong(cursor.getColumnIndex(IDOL_ACTIVE_COUNT));
        // Any nonzero stored value counts as true, e.g. 2 gives true, while 0 or NULL give false.
        idol.isFollowing = cursor.getInt(cursor.getColumnIndex(IDOL_IS_FOLLOW)) == 0 ? false : true;
        idol.isOnline = cursor.getInt(cursor.getColumnIndex(IDOL_IS_ONLINE)) == 0 ? false : true;
        idol.attentionType = cursor.getString(cursor.getColumnIndex(IDOL_ATTENTION_TYPE));

        friendBean = new FriendBean();
        friendBean.idol = idol;

        return friendBean;
    }
}
