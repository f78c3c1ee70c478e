/*
 * Caches server data in six SQLite tables through a singleton SQLiteOpenHelper. Table definitions,
 * column names and cursor parsing live in the Table classes and rows are built by the entity
 * beans; this class only runs the statements. Batch writes go through replaceAll in one
 * transaction, updates and deletes match on _id, and each read uses either _id descending or
 * insertion order. Methods returning a Cursor leave closing it to the caller; methods returning
 * lists close their cursor themselves.
 */
package com.sybeno.superidol.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.metadata.ActiveBean;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.IdolTrends;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.metadata.SquareTrend;
import com.sybeno.superidol.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存数据库：偶像动态、广场动态、活动、偶像列表、回复消息和私信六张表。
 * <p>
 * 行的写入使用各实体自己的 make*Values()，读取使用各表的 parseCursor()。
 * 动态和回复消息按 _id 倒序（服务器的 id 按创建先后按字符串排序，倒序即最新在前，
 * 与用最小 id 作 max_id 翻页一致）；活动、偶像和私信按写入顺序（即服务器返回的顺序）。
 */
public class AppDatabase extends SQLiteOpenHelper {

	private static final String TAG = "AppDatabase";

	private static final String DATABASE_NAME = "superidol.db";

	/**
	 * Raising this number runs onUpgrade, which drops and rebuilds every table.
	 */
	private static final int DATABASE_VERSION = 1;

	/** 按写入顺序 */
	private static final String ORDER_INSERTED = "rowid ASC";

	/** 按 id 倒序，最新在前 */
	private static final String ORDER_ID_DESC = "_id DESC";

	private static final String WHERE_ID = "_id = ?";

	private static AppDatabase instance;

	/**
	 * Uses the application context so the helper outlives any single activity; every caller shares
	 * this one open database.
	 */
	public static synchronized AppDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new AppDatabase(context.getApplicationContext());
		}
		return instance;
	}

	private AppDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs when the database file is first created, and again from onUpgrade after the drops.
		db.execSQL(StatusTable.CREATE_TABLE);
		db.execSQL(SquareTable.CREAT_TABLE);
		db.execSQL(ActiveTable.CREATE_TABLE);
		db.execSQL(IdolTable.CREAT_TABLE);
		db.execSQL(MessageCommentTable.CREAT_TABLE);
		db.execSQL(MessageLetterTable.CREAT_TABLE);
	}

	/**
	 * 表里只有缓存，升级时全部重建。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogInfo.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
		// Every cached row is lost; data comes back only when it is fetched again from the server.
		db.execSQL("DROP TABLE IF EXISTS " + StatusTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + SquareTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + ActiveTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + IdolTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + MessageCommentTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + MessageLetterTable.TABLE_NAME);
		onCreate(db);
	}

	/**
	 * 按 id 覆盖写入一批行。单行写入失败（如缺少非空字段）由 replace 记日志并跳过。
	 */
	private void replaceAll(String table, List<ContentValues> rows) {
		SQLiteDatabase db = getWritableDatabase();
		// One transaction for the whole batch means one commit instead of one per row;
		// endTransaction in finally rolls back only if an exception escapes before
		// setTransactionSuccessful.
		db.beginTransaction();
		try {
			for (ContentValues values : rows) {
				// replace inserts, or overwrites the row whose key matches, so writing the same
				// page twice leaves one row per id.
				db.replace(table, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private int updateById(String table, String id, ContentValues values) {
		// Returns the number of rows changed, 0 when no row has that id; the public wrappers
		// discard it.
		return getWritableDatabase().update(table, values, WHERE_ID, new String[] { id });
	}

	private int deleteById(String table, String id) {
		return getWritableDatabase().delete(table, WHERE_ID, new String[] { id });
	}

	/**
	 * 取表中最小的 _id，uid 为空表示不限用户；没有行时返回 ""。
	 */
	private String fetchMinId(String table, String uidColumn, String uid) {
		String sql = "SELECT MIN(_id) FROM " + table;
		String[] args = null;
		// An empty uid leaves out the WHERE clause, so the minimum is taken over the whole table;
		// otherwise the uid is bound as an argument.
		if (!StringUtils.isEmpty(uid)) {
			sql += " WHERE " + uidColumn + " = ?";
			args = new String[] { uid };
		}
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			// MIN over no rows still yields one row holding NULL, which this check turns into an
			// empty string.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getString(0);
			}
			return "";
		} finally {
			cursor.close();
		}
	}

	/* ------------------------------ 偶像动态 status ------------------------------ */

	public Cursor fetchAllTweets() {
		// Newest first by _id; the caller owns the returned cursor and must close it.
		return getReadableDatabase().query(StatusTable.TABLE_NAME, StatusTable.TABLE_COLUMNS, null, null, null,
				null, ORDER_ID_DESC);
	}

	public Cursor fetchAllTweets(String uid) {
		return getReadableDatabase().query(StatusTable.TABLE_NAME, StatusTable.TABLE_COLUMNS,
				StatusTable.USER_ID + " = ?", new String[] { uid }, null, null, ORDER_ID_DESC);
	}

	/**
	 * @param uid 偶像 id，"" 表示全部动态
	 * @return 最小的动态 id，作下一页的 max_id；没有缓存时为 ""
	 */
	public String fetchMinTweetId(String uid) {
		return fetchMinId(StatusTable.TABLE_NAME, StatusTable.USER_ID, uid);
	}

	public void putTweets(List<IdolTrends> tweets, boolean unRead) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (IdolTrends tweet : tweets) {
			// unRead is passed through unchanged to each tweet's makeTweetValues.
			rows.add(tweet.makeTweetValues(unRead));
		}
		replaceAll(StatusTable.TABLE_NAME, rows);
	}

	public void deleteAllTweet() {
		// A null where clause deletes every row.
		getWritableDatabase().delete(StatusTable.TABLE_NAME, null, null);
	}

	public void deleteTweetByIdol(String uid) {
		getWritableDatabase().delete(StatusTable.TABLE_NAME, StatusTable.USER_ID + " = ?", new String[] { uid });
	}

	public void updateTweet(String id, ContentValues values) {
		updateById(StatusTable.TABLE_NAME, id, values);
	}

	/* ------------------------------ 广场动态 square_trends ------------------------------ */

	public Cursor fetchAllSquareTrends() {
		return getReadableDatabase().query(SquareTable.TABLE_NAME, SquareTable.TABLE_COLUMNS, null, null, null,
				null, ORDER_ID_DESC);
	}

	public Cursor fetchAllSquareTrends(String uid) {
		return getReadableDatabase().query(SquareTable.TABLE_NAME, SquareTable.TABLE_COLUMNS,
				SquareTable.USER_ID + " = ?", new String[] { uid }, null, null, ORDER_ID_DESC);
	}

	/**
	 * @param uid 粉丝 id，"" 表示全部
	 */
	public String fetchMinSquareId(String uid) {
		return fetchMinId(SquareTable.TABLE_NAME, SquareTable.USER_ID, uid);
	}

	/**
	 * 调用方传入的是 TaskResult.collectionData（List&lt;? extends IJsonAnalysis&gt;），元素为 SquareTrend。
	 */
	public void putSquareTrends(List<?> trends) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Object trend : trends) {
			// Every element is converted before the transaction starts, so an element that is not
			// a SquareTrend throws ClassCastException and nothing is written.
			rows.add(((SquareTrend) trend).makeValues());
		}
		replaceAll(SquareTable.TABLE_NAME, rows);
	}

	public void deleteAllSquareTrends() {
		getWritableDatabase().delete(SquareTable.TABLE_NAME, null, null);
	}

	public void deleteSquareTrends(String id) {
		deleteById(SquareTable.TABLE_NAME, id);
	}

	public void deleteSquareTrendsByFans(String uid) {
		getWritableDatabase().delete(SquareTable.TABLE_NAME, SquareTable.USER_ID + " = ?", new String[] { uid });
	}

	public void updateSquareTrend(String id, ContentValues values) {
		updateById(SquareTable.TABLE_NAME, id, values);
	}

	/* ------------------------------ 活动 actives ------------------------------ */

	/**
	 * 按写入顺序，最后一行是最后一页的最后一个活动（ActiveAdapter.getPid 读它）。
	 */
	public Cursor fetchAllActives() {
		return getReadableDatabase().query(ActiveTable.TABLE_NAME, ActiveTable.COLUMNS, null, null, null, null,
				ORDER_INSERTED);
	}

	public void putActivies(List<?> actives) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Object active : actives) {
			// Same rule as putSquareTrends: an element that is not an ActiveBean throws before any
			// row is written.
			rows.add(((ActiveBean) active).makeActiveValues());
		}
		replaceAll(ActiveTable.TABLE_NAME, rows);
	}

	public void deleteAllActive() {
		getWritableDatabase().delete(ActiveTable.TABLE_NAME, null, null);
	}

	/* ------------------------------ 偶像 idol_table ------------------------------ */

	/**
	 * 以 attentionType 标记后按 id 覆盖写入。同一偶像只有一行，后写入的分类生效。
	 */
	public void insertIdols(List<FriendBean> friends, String attentionType) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (FriendBean friend : friends) {
			// Entries without an idol are skipped rather than written.
			if (friend.idol == null) {
				continue;
			}
			// Sets the field on the caller's own bean, so the passed objects carry the new
			// attentionType afterwards.
			friend.idol.attentionType = attentionType;
			rows.add(friend.idol.makeValues());
		}
		replaceAll(IdolTable.TABLE_NAME, rows);
	}

	/**
	 * @param attentionType {@link Constant#ALL_FRIENDS} 或 {@link Constant#MY_FRIENDS}，"" 表示全部
	 */
	public List<FriendBean> queryIdols(String attentionType) {
		if (StringUtils.isEmpty(attentionType)) {
			// Null selection and args return every idol.
			return queryIdols(null, null);
		}
		return queryIdols(IdolTable.IDOL_ATTENTION_TYPE + " = ?", new String[] { attentionType });
	}

	/**
	 * 已关注的偶像：以“我的关注”写入的，或标记为已关注的（全部偶像列表里已关注的偶像
	 * 以 ALL_FRIENDS 覆盖写入，但 is_follow 为 1）。
	 */
	public List<FriendBean> queryAttentionIdols() {
		// Example: an idol stored as all_friends with is_follow 1 matches through the second
		// condition; one stored as my_friends matches whatever is_follow holds.
		return queryIdols(IdolTable.IDOL_ATTENTION_TYPE + " = ? OR " + IdolTable.IDOL_IS_FOLLOW + " != 0",
				new String[] { Constant.MY_FRIENDS });
	}

	private List<FriendBean> queryIdols(String selection, String[] args) {
		List<FriendBean> friends = new ArrayList<FriendBean>();
		Cursor cursor = getReadableDatabase().query(IdolTable.TABLE_NAME, IdolTable.TABLE_COLUMNS, selection, args,
				null, null, ORDER_INSERTED);
		try {
			while (cursor.moveToNext()) {
				friends.add(IdolTable.parseCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return friends;
	}

	/* ------------------------------ 回复消息 message_comment_table ------------------------------ */

	/**
	 * @param userType "fans" 或 "idol"，写入 message_user_type
	 */
	public void insertMessageComments(List<MessageBean> msgs, String userType) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (MessageBean msg : msgs) {
			// Like insertIdols, this writes userType into the caller's beans before building the
			// rows.
			msg.messageUserType = userType;
			rows.add(msg.makeMsgCommentValues());
		}
		replaceAll(MessageCommentTable.TABLE_NAME, rows);
	}

	public List<MessageBean> queryMessageComments(String userType) {
		List<MessageBean> msgs = new ArrayList<MessageBean>();
		Cursor cursor = getReadableDatabase().query(MessageCommentTable.TABLE_NAME,
				MessageCommentTable.TABLE_COLUMNS, MessageCommentTable.MESSAGE_USER_TYPE + " = ?",
				new String[] { userType }, null, null, ORDER_ID_DESC);
		try {
			while (cursor.moveToNext()) {
				msgs.add(MessageCommentTable.parseCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return msgs;
	}

	public void updateMessageCommentHaveRead(String id, ContentValues values) {
		updateById(MessageCommentTable.TABLE_NAME, id, values);
	}

	public void delMsg(String id) {
		deleteById(MessageCommentTable.TABLE_NAME, id);
	}

	/* ------------------------------ 私信 message_letter_table ------------------------------ */

	public void insertMessageLetters(List<MessageBean> msgs) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (MessageBean msg : msgs) {
			rows.add(msg.makeMsgLetterValues());
		}
		replaceAll(MessageLetterTable.TABLE_NAME, rows);
	}

	public List<MessageBean> queryMessageLetters() {
		List<MessageBean> msgs = new ArrayList<MessageBean>();
		Cursor cursor = getReadableDatabase().query(MessageLetterTable.TABLE_NAME,
				MessageLetterTable.TABLE_COLUMNS, null, null, null, null, ORDER_INSERTED);
		try {
			while (cursor.moveToNext()) {
				msgs.add(MessageLetterTable.parseCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return msgs;
	}

	public void delAllLetter() {
		// Removes every private message row.
		getWritableDatabase().delete(MessageLetterTable.TABLE_NAME, null, null);
	}

	public void updateMessageLetterHaveRead(String id, ContentValues values) {
		updateById(MessageLetterTable.TABLE_NAME, id, values);
	}
}
