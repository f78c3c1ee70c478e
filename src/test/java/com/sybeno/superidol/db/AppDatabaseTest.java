/*
 * Drives AppDatabase through the calls the app uses, writing, updating, deleting and reading back
 * tweets, idols and reply messages. Each test first clears the static instance by reflection, so
 * getInstance builds a new database on the current Robolectric application and not one tied to an
 * earlier test. The second test checks the follow list IOUtils keeps as idol rows, which it reads
 * back as a comma-joined id string.
 */
package com.sybeno.superidol.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.Idol;
import com.sybeno.superidol.metadata.IdolTrends;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.utils.IOUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The local cache as the callers use it (rows written through the beans' make*Values, read back through
 * the tables' parseCursor), and the logged-out user's local follow list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {

	@Before
	public void newProcess() {
		ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
	}

	/**
	 * The ids are zero-padded, so they sort the same whether compared as text or as numbers.
	 */
	private static IdolTrends tweet(String id, String uid) {
		IdolTrends t = new IdolTrends();
		t.id = id;
		t.userId = uid;
		t.screenName = "idol " + uid;
		t.contentType = "text";
		t.content = "hello " + id;
		t.profileImageUrl = "http://img.example/" + uid;
		t.createdAt = "2013-05-01 10:00:00";
		return t;
	}

	/**
	 * Wraps an Idol in a FriendBean; only the id, the name and the follow flag are set.
	 */
	private static FriendBean friend(String id, boolean following) {
		Idol idol = new Idol();
		idol.id = id;
		idol.name = "name" + id;
		idol.isFollowing = following;
		FriendBean f = new FriendBean();
		f.idol = idol;
		return f;
	}

	private static List<String> ids(List<FriendBean> friends) {
		List<String> ids = new ArrayList<String>();
		for (FriendBean f : friends) {
			ids.add(f.idol.id);
		}
		return ids;
	}

	@Test
	public void tweetsIdolsAndMessagesRoundTrip() {
		AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());

		// Idol feed: newest (largest id) first, min id per idol for max_id paging, update and delete by idol.
		db.putTweets(Arrays.asList(tweet("0002", "A"), tweet("0001", "B"), tweet("0003", "A")), true);
		Cursor all = db.fetchAllTweets();
		assertEquals(3, all.getCount());
		all.moveToFirst();
		// Newest first: id 0003 comes before the rest, although it was inserted last.
		assertEquals("0003", StatusTable.parseCursor(all).id);
		all.close();
		// An empty idol id covers the whole feed, so the minimum over A and B is 0001, while A
		// alone gives 0002; an idol with no rows gives an empty string, not null.
		assertEquals("0001", db.fetchMinTweetId(""));
		assertEquals("0002", db.fetchMinTweetId("A"));
		assertEquals("", db.fetchMinTweetId("nobody"));
		ContentValues support = new ContentValues();
		support.put("support_count", 7);
		db.updateTweet("0002", support);
		Cursor ofA = db.fetchAllTweets("A");
		// A's rows come newest first, so the last one is 0002; its content survives an update that
		// set only support_count.
		ofA.moveToLast();
		IdolTrends read = StatusTable.parseCursor(ofA);
		assertEquals("0002", read.id);
		assertEquals(7, read.supportCount);
		assertEquals("hello 0002", read.content);
		ofA.close();
		db.deleteTweetByIdol("A");
		assertEquals("0001", db.fetchMinTweetId(""));
		all = db.fetchAllTweets();
		assertEquals(1, all.getCount());
		all.close();

		// Idols: the attention type stamps each row; followed = stored as MY_FRIENDS or flagged is_follow.
		db.insertIdols(Arrays.asList(friend("x", false), friend("y", true)), Constant.ALL_FRIENDS);
		db.insertIdols(Arrays.asList(friend("z", false)), Constant.MY_FRIENDS);
		// Filtering by ALL_FRIENDS returns only x and y; an empty type returns all three rows.
		assertEquals(Arrays.asList("x", "y"), ids(db.queryIdols(Constant.ALL_FRIENDS)));
		assertEquals(Arrays.asList("x", "y", "z"), ids(db.queryIdols("")));
		// y counts through its follow flag and z through being stored as MY_FRIENDS; x has
		// neither.
		assertEquals(Arrays.asList("y", "z"), ids(db.queryAttentionIdols()));
		// Inserting z again under ALL_FRIENDS overwrites its type, so z drops out of the followed
		// list and the third row reads back as ALL_FRIENDS.
		db.insertIdols(Arrays.asList(friend("z", false)), Constant.ALL_FRIENDS);
		assertEquals(Arrays.asList("y"), ids(db.queryAttentionIdols()));
		assertEquals(Constant.ALL_FRIENDS, db.queryIdols("").get(2).idol.attentionType);

		// Reply messages are kept per user type; read flag update and delete by id.
		MessageBean m1 = new MessageBean();
		m1.id = "m1";
		m1.messageType = MessageBean.MSG_COMMENT;
		m1.text = "first";
		MessageBean m2 = new MessageBean();
		m2.id = "m2";
		m2.messageType = MessageBean.MSG_COMMENT;
		m2.text = "second";
		db.insertMessageComments(Arrays.asList(m1, m2), "fans");
		assertTrue(db.queryMessageComments("idol").isEmpty());
		List<MessageBean> fans = db.queryMessageComments("fans");
		assertEquals(2, fans.size());
		// m2, inserted later, comes first, and each row carries the user type it was stored under.
		assertEquals("m2", fans.get(0).id);
		assertEquals("fans", fans.get(0).messageUserType);
		ContentValues readFlag = new ContentValues();
		readFlag.put("message_read_status", 1);
		db.updateMessageCommentHaveRead("m1", readFlag);
		db.delMsg("m2");
		fans = db.queryMessageComments("fans");
		assertEquals(1, fans.size());
		// m2 is gone, and m1 keeps its text with only the read flag changed.
		assertEquals(1, fans.get(0).readStatus);
		assertEquals("first", fans.get(0).text);
	}

	@Test
	public void localFollowListLivesInTheIdolTable() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("", IOUtils.readIdolsId(context));
		IOUtils.addAttention(context, friend("a", false).idol);
		// addAttention takes an Idol or a FriendBean; both become MY_FRIENDS rows and join the id
		// string in the order they were added.
		IOUtils.addAttention(context, friend("b", false));
		assertEquals("a,b", IOUtils.readIdolsId(context));
		assertEquals(2, AppDatabase.getInstance(context).queryIdols(Constant.MY_FRIENDS).size());
		assertTrue(IOUtils.isAttention(context, "a"));
		// Cancelling removes a from the id string and from isAttention alike.
		IOUtils.cancelAttention(context, friend("a", false));
		assertEquals("b", IOUtils.readIdolsId(context));
		assertFalse(IOUtils.isAttention(context, "a"));
	}
}
