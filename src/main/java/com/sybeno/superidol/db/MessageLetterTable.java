/*
 * Declares the SQLite table that caches private letters and rebuilds a MessageBean from one row.
 * parseCursor reuses the bean fields of the comment table: the letter type goes to commentType,
 * the current-user JSON to userInfo, the talk-partner JSON to otherUser and the unread number to
 * count. Null or empty cursors give null, and a cursor before its first row is moved there.
 */
package com.sybeno.superidol.db;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.metadata.User;
import com.sybeno.superidol.utils.StringUtils;

public class MessageLetterTable implements BaseColumns {

    public static final String TABLE_NAME = "message_letter_table";

    private static final String TAG = "MessageLetterTable";

    /* db limit */
    public static final int MAX_ROW_NUM = 20;

    // Table Columns names
    public static final String MESSAGE_LETTER_TIME = "message_letter_time";

    public static final String MESSAGE_LETTER_TYPE = "message_letter_type";

    public static final String MESSAGE_LETTER_AUDIO = "message_letter_audio";

    public static final String MESSAGE_LETTER_DURATION = "message_letter_duration";

    public static final String MESSAGE_LETTER_TEXT = "message_letter_text";

    public static final String MESSAGE_LETTER_TALKUSER = "message_letter_talkuser";

    public static final String MESSAGE_LETTER_CURRENTUSER = "message_letter_currentuser";

    public static final String MESSAGE_LETTER_UNREAD = "message_letter_unread";

    public static final String[] TABLE_COLUMNS = { _ID, MESSAGE_LETTER_TIME, MESSAGE_LETTER_TYPE,
            MESSAGE_LETTER_AUDIO, MESSAGE_LETTER_DURATION, MESSAGE_LETTER_TEXT,
            MESSAGE_LETTER_TALKUSER, MESSAGE_LETTER_CURRENTUSER, MESSAGE_LETTER_UNREAD, };

    /**
     * Only the unread column is an integer, so a NULL there reads as 0 in parseCursor; the rest
     * are text, with _ID as the primary key.
     */
    public static final String CREAT_TABLE = "create table " + TABLE_NAME + " (" + _ID + " text ," + MESSAGE_LETTER_TIME
            + " text , " + MESSAGE_LETTER_TYPE + " text , " + MESSAGE_LETTER_AUDIO + " text, "
            + MESSAGE_LETTER_DURATION + " text, " + MESSAGE_LETTER_TEXT + " text, "
            + MESSAGE_LETTER_TALKUSER + " text, " + MESSAGE_LETTER_CURRENTUSER + " text,"
            + MESSAGE_LETTER_UNREAD + " integer, " + "PRIMARY KEY (" + _ID + "))";

    public static MessageBean parseCursor(Cursor cursor) {

        MessageBean msg = null;

        if(cursor == null || cursor.getCount() == 0){

            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return msg;
        }

        // Fresh cursors are moved to row 0; a position the caller set is kept, so the caller can
        // walk the rows and parse each.
        if(-1 == cursor.getPosition()){
            cursor.moveToFirst();
        }

        msg = new MessageBean();
        msg.id = cursor.getString(cursor.getColumnIndex(MessageLetterTable._ID));
        msg.createTime = cursor.getString(cursor.getColumnIndex(MESSAGE_LETTER_TIME));
        msg.commentType = cursor.getString(cursor.getColumnIndex(MESSAGE_LETTER_TYPE));
        msg.jsonUserInfo = cursor.getString(cursor.getColumnIndex(MESSAGE_LETTER_CURRENTUSER));
        // A null current-user column leaves userInfo unset; an empty string is still passed to
        // Json, while the talk-user column below is skipped when null or empty.
        if (msg.jsonUserInfo != null) {
            Json jsonCommentUser = new Json(msg.jsonUserInfo);
            if (jsonCommentUser != null) {
                msg.userInfo = new User(jsonCommentUser);
            }
        }
        msg.jsonOtherUser = cursor.getString(cursor.getColumnIndex(MESSAGE_LETTER_TALKUSER));
        if(!StringUtils.isEmpty(msg.jsonOtherUser)) {
            Json otherUserCurrent = new Json(msg.jsonOtherUser);
            if(otherUserCurrent != null) {
                msg.otherUser = new User(otherUserCurrent);
            }
        }
        msg.audio = cursor.getString(cursor.getColumnIndex(MESSAGE_LETTER_AUDIO));
        msg.duration = cursor.getString(cursor.getColumnIndex(MESSAGE_LETTER_DURATION));
        msg.text = cursor.getString(cursor.getColumnIndex(MESSAGE_LETTER_TEXT));
        // The unread column feeds count, not readStatus, which this parser leaves unset.
        msg.count = cursor.getInt(cursor.getColumnIndex(MESSAGE_LETTER_UNREAD));

        return msg;
    }
}
