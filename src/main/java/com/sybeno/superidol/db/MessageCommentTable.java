/*
 * Declares the SQLite table that caches comment and vote messages and rebuilds a MessageBean from
 * one of its rows. parseCursor copies the plain columns, then parses three JSON text columns into
 * User objects: the vote users list, the comment author and a second user. The raw JSON strings
 * are kept on the bean alongside the parsed objects. As in the other table classes, a null or
 * empty cursor yields null and a cursor before its first row is moved there.
 */
package com.sybeno.superidol.db;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.metadata.User;
import com.sybeno.superidol.utils.StringUtils;

import java.util.ArrayList;

public class MessageCommentTable implements BaseColumns {

    public static final String TABLE_NAME = "message_comment_table";

    private static final String TAG = "MessageCommentTable";

    /* db limit */
    public static final int MAX_ROW_NUM = 20;

    // Table Columns names
    public static final String MESSAGE_TYPE = "message_type";

    public static final String MESSAGE_USER_TYPE = "message_user_type";

    public static final String MESSAGE_TIME = "message_time";

    public static final String MESSAGE_READ_STATUS = "message_read_status";

    public static final String MESSAGE_PARENT_ID = "message_parent_id";

    public static final String MESSAGE_PARENT_TYPE = "message_parent_type";

    public static final String MESSAGE_VOTE_USER_COUNT = "message_vote_user_count";

    public static final String MESSAGE_VOTE_USERS = "message_vote_users";

    public static final String MESSAGE_COMMENT_IS_REPORT = "message_comment_is_report";

    public static final String MESSAGE_COMMENT_USER = "message_comment_user";

    public static final String MESSAGE_COMMENT_TYPE = "message_comment_type";

    public static final String MESSAGE_COMMENT_AUDIO = "message_comment_audio";

    public static final String MESSAGE_COMMENT_DURATION = "message_comment_duration";

    public static final String MESSAGE_COMMENT_TEXT = "message_comment_text";

    public static final String MESSAGE_COMMENT_REPLY_TYPE = "message_comment_reply_type";

    public static final String MESSAGE_COMMENT_CURRENTUSER = "message_comment_currentuser";

    /**
     * Projection whose names parseCursor looks up; leaving one out makes the matching read fail.
     */
    public static final String[] TABLE_COLUMNS = { _ID, MESSAGE_TYPE, MESSAGE_TIME, MESSAGE_USER_TYPE,
            MESSAGE_READ_STATUS, MESSAGE_PARENT_ID, MESSAGE_PARENT_TYPE, MESSAGE_VOTE_USER_COUNT, MESSAGE_VOTE_USERS,
            MESSAGE_COMMENT_IS_REPORT, MESSAGE_COMMENT_USER, MESSAGE_COMMENT_TYPE, MESSAGE_COMMENT_AUDIO,
            MESSAGE_COMMENT_DURATION, MESSAGE_COMMENT_TEXT, MESSAGE_COMMENT_REPLY_TYPE, MESSAGE_COMMENT_CURRENTUSER, };

    /**
     * All columns are nullable; the read status, vote user count and report flag are integers, so
     * a NULL there reads back as 0.
     */
    public static final String CREAT_TABLE = "create table " + TABLE_NAME + " (" + _ID + " text ," + MESSAGE_TYPE
            + " text , " + MESSAGE_USER_TYPE + " text , " + MESSAGE_TIME + " text, " + MESSAGE_READ_STATUS
            + " integer, " + MESSAGE_PARENT_ID + " text, " + MESSAGE_PARENT_TYPE + " text, "
            + MESSAGE_VOTE_USER_COUNT + " integer," + MESSAGE_VOTE_USERS + " text, " + MESSAGE_COMMENT_IS_REPORT
            + " integer, " + MESSAGE_COMMENT_USER + " text, " + MESSAGE_COMMENT_TYPE + " text, "
            + MESSAGE_COMMENT_AUDIO + " text, " + MESSAGE_COMMENT_DURATION + " text, " + MESSAGE_COMMENT_TEXT
            + " text, " + MESSAGE_COMMENT_REPLY_TYPE + " text, " + MESSAGE_COMMENT_CURRENTUSER + " text, " + "PRIMARY KEY ("
            + _ID + "))";

    public static MessageBean parseCursor(Cursor cursor) {

        MessageBean msg = null;

        if(cursor == null || cursor.getCount() == 0){

            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return msg;
        }

        // A cursor still before its first row is moved to row 0; any other position is read as it
        // stands.
        if(-1 == cursor.getPosition()){
            cursor.moveToFirst();
        }

        msg = new MessageBean();
        msg.id = cursor.getString(cursor.getColumnIndex(MessageCommentTable._ID));
        msg.messageType = cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE));
        msg.createTime = cursor.getString(cursor.getColumnIndex(MESSAGE_TIME));
        msg.messageUserType = cursor.getString(cursor.getColumnIndex(MESSAGE_USER_TYPE));
        msg.readStatus = cursor.getInt(cursor.getColumnIndex(MESSAGE_READ_STATUS));
        msg.parentId = cursor.getString(cursor.getColumnIndex(MESSAGE_PARENT_ID));
        msg.parentType = cursor.getString(cursor.getColumnIndex(MESSAGE_PARENT_TYPE));

        // vote user
        msg.userCount = cursor.getInt(cursor.getColumnIndex(MESSAGE_VOTE_USER_COUNT));
        msg.jsonVoteUsers = cursor.getString(cursor.getColumnIndex(MESSAGE_VOTE_USERS));

        // Vote users are parsed only when the column holds non-empty text; the array comes from
        // its user_infos key, and when that yields null or no entries, voteUsers and voteNames are
        // not assigned here.
        if(!StringUtils.isEmpty(msg.jsonVoteUsers)){

            Json jsonOb = new Json(msg.jsonVoteUsers);
            Json[] jsonObjs = jsonOb.getJsonArray("user_infos");

            if(jsonObjs != null && jsonObjs.length != 0){

                ArrayList<User> users = new ArrayList<User>();
                User oneUser = null;

                // Collects each nickname followed by a comma so the names are joined in one pass.
                StringBuffer buffer = new StringBuffer();

                for(int i = 0; i < jsonObjs.length; i++) {

                    oneUser = new User(jsonObjs[i]);

                    if(oneUser != null){
                        users.add(oneUser);
                        buffer.append(oneUser.nickName + ",");
                    }
                }
                msg.voteUsers = users;
                // Drops the trailing comma; the array has at least one entry here, so the buffer
                // is never empty. E.g. nicknames x and y build "x,y," and give "x,y".
                String vote = buffer.toString().substring(0, buffer.toString().length() - 1);
                msg.voteNames = vote;
            }
        }

        // Any nonzero report flag means reported; 0 or NULL means not.
        msg.isReport = cursor.getInt(cursor.getColumnIndex(MESSAGE_COMMENT_IS_REPORT)) == 0 ? false : true;
        msg.jsonUserInfo = cursor.getString(cursor.getColumnIndex(MESSAGE_COMMENT_USER));
        // Only null is skipped for the author column, so an empty string still reaches Json,
        // whereas the current-user column below is also skipped when empty.
        if (msg.jsonUserInfo != null) {
            Json jsonCommentUser = new Json(msg.jsonUserInfo);
            if (jsonCommentUser != null) {
                msg.userInfo = new User(jsonCommentUser);
            }
        }
        msg.commentType = cursor.getString(cursor.getColumnIndex(MESSAGE_COMMENT_TYPE));
        msg.audio = cursor.getString(cursor.getColumnIndex(MESSAGE_COMMENT_AUDIO));
        msg.duration = cursor.getString(cursor.getColumnIndex(MESSAGE_COMMENT_DURATION));
        msg.text = cursor.getString(cursor.getColumnIndex(MESSAGE_COMMENT_TEXT));
        msg.replyType = cursor.getString(cursor.getColumnIndex(MESSAGE_COMMENT_REPLY_TYPE));
        // The current-user column is parsed into otherUser here, while the letter table maps its
        // current-user column to userInfo.
        msg.jsonOtherUser = cursor.getString(cursor.getColumnIndex(MESSAGE_COMMENT_CURRENTUSER));
        if(!StringUtils.isEmpty(msg.jsonOtherUser)) {
            Json otherUserCurrent = new Json(msg.jsonOtherUser);
            if(otherUserCurrent != null) {
                msg.otherUser = new User(otherUserCurrent);
            }
        }

        return msg;
    }
}
