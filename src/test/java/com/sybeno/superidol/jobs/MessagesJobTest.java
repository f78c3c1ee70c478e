/*
 * Drives the message tab end to end: accounts, posts, comments, letters and votes are set up
 * straight through the server API, as if from other phones, then the app is started and its lists,
 * badges and dialogs are checked against the server. Each test follows one path: the left menu's
 * message item opens the tab, a page button or the pending unread counts pick the page, and rows
 * lead on to a post, an activity or a conversation. The private helpers near the end of the file
 * wrap the API calls and find the lists. Push is driven by broadcasting intents to the app's own
 * package and idling the main looper.
 */
package com.sybeno.superidol.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.ActiveDetailActivity;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.activity.LgLoginActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.MessageActivity;
import com.sybeno.superidol.activity.MessageFriendsActivity;
import com.sybeno.superidol.activity.MessageTalkActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.widget.BottomView;
import com.sybeno.superidol.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The message tab: private-letter threads and the friend picker, a conversation, unread counts, push. */
public class MessagesJobTest extends AppTest {

	/**
	 * The fan page groups likes into one row, so two likes and a comment make two rows and a badge
	 * of 2, the idol's reply makes 1, and the menu tip shows their sum, 3.
	 */
	@Test
	public void repliesFromFansAndIdolsShowInTheirListsAndOpenTheirPost() throws Exception {
		JSONObject me = signedIn(), fan = newAccount(), other = newAccount();
		String post = post(me);
		// Passing null makes this a plain comment on the post rather than a reply.
		comment(fan, "fans_feed", post, "说得好", null);
		// two likes, shown together
		api("fans/vote", "access_token", fan.getString("access_token"), "fans_feed_id", post);
		api("fans/vote", "access_token", other.getString("access_token"), "fans_feed_id", post);
		// my comment on an idol's post, and the idol's reply to it
		JSONObject mine = comment(me, "idol_feed", CommentJobTest.ALBUM, "期待新歌", null);
		JSONObject idol = api("user/login", "username", "linxiaoyu@idol.example", "password", "idol123");
		comment(idol, "idol_feed", CommentJobTest.ALBUM, "谢谢", mine);

		MainActivity main = startApp();
		TextView tip = main.findViewById(R.id.message_tip);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("3", tip.getText().toString());
		main.findViewById(R.id.menu_message).performClick();
		MessageActivity message = (MessageActivity) currentTab(main);
		TextView fansBadge = message.findViewById(R.id.imgUnreadReplyCount), idolBadge = message.findViewById(R.id.imgUnreadIdolReplyCount);
		assertEquals("2", fansBadge.getText().toString());
		assertEquals("1", idolBadge.getText().toString());
		ListView fans = replies(message, R.id.messageComments);
		// The badge is hidden once the page has loaded, which is what marks these messages read.
		waitFor(() -> fans.getAdapter().getCount() == 2 && fansBadge.getVisibility() == View.GONE);
		// The likes row names the later voter first, so other comes before fan.
		assertEquals(other.getString("nickname") + "和" + fan.getString("nickname") + "赞了你",
				((TextView) fans.getAdapter().getView(0, null, fans).findViewById(R.id.tvFansContent)).getText().toString());
		MessageBean reply = (MessageBean) fans.getAdapter().getItem(1);
		assertEquals("说得好", reply.text);
		assertEquals(fan.getString("nickname"), reply.userInfo.nickName);
		fans.getAdapter().getView(1, null, fans).performClick();
		CommentActivity thread = next(message, CommentActivity.class);
		assertEquals(post, thread.getIntent().getStringExtra("trendId"));
		// The comment opened from the reply row is the only one on the post, so the thread shows
		// exactly one.
		waitFor(() -> thread.commentView.mAllAdapter.getCount() == 1);

		click(message, R.id.idol_reply);
		ListView idols = replies(message, R.id.messageStarComments);
		waitFor(() -> idols.getAdapter().getCount() == 1 && idolBadge.getVisibility() == View.GONE);
		assertEquals("谢谢", ((MessageBean) idols.getAdapter().getItem(0)).text);
		assertEquals("林小雨", ((MessageBean) idols.getAdapter().getItem(0)).userInfo.nickName);
		idols.getAdapter().getView(0, null, idols).performClick();
		assertEquals(CommentJobTest.ALBUM, next(message, CommentActivity.class).getIntent().getStringExtra("trendId"));
		// Both reply pages have now been read, so the menu tip disappears; the server's count can
		// lag behind, which is why it is polled rather than read once.
		assertEquals(View.GONE, tip.getVisibility());
		waitFor(() -> unread(me).optInt("message_count", -1) == 0);
	}

	@Test
	public void anIdolSeesTheFansWhoSupportedItsPost() throws Exception {
		// Supports are sent to the idol's album post before the idol logs in, so they are pending
		// when the app starts.
		JSONObject fan = newAccount(), other = newAccount();
		api("idol/support", "access_token", fan.getString("access_token"), "idol_feed_id", CommentJobTest.ALBUM);
		api("idol/support", "access_token", other.getString("access_token"), "idol_feed_id", CommentJobTest.ALBUM);
		JSONObject idol = api("user/login", "username", "linxiaoyu@idol.example", "password", "idol123");
		// Keeping the login JSON as the current user starts the app already signed in as the idol.
		Constant.setCurrentUserJson(RuntimeEnvironment.getApplication(), idol.toString());
		MainActivity main = startApp();
		main.findViewById(R.id.menu_message).performClick();
		ListView fans = replies(currentTab(main), R.id.messageComments);
		waitFor(() -> fans.getAdapter().getCount() > 0);
		MessageBean support = (MessageBean) fans.getAdapter().getItem(0);
		assertEquals("support", support.messageType);
		// The support row lists its voters latest first: other voted after fan, so other is at
		// index 0.
		assertEquals(other.getString("_id"), support.voteUsers.get(0).id);
		assertEquals(fan.getString("_id"), support.voteUsers.get(1).id);
		String shown = ((TextView) fans.getAdapter().getView(0, null, fans).findViewById(R.id.tvFansContent)).getText().toString();
		assertTrue(shown, shown.startsWith(other.getString("nickname")) && shown.endsWith("支持了你"));
	}

	@Test
	public void joinsOfMyActivityShowTogetherAndOpenIt() throws Exception {
		// The account comes from EventsJobTest.gradeTwo, since it is the one that publishes the
		// offline activity; the two joins come from fresh accounts.
		JSONObject me = EventsJobTest.gradeTwo(), fan = newAccount(), other = newAccount();
		String meet = EventsJobTest.publishOffline(me, "周末观影");
		for (JSONObject by : new JSONObject[] { fan, other }) {
			api("activity/join_meet", "access_token", by.getString("access_token"), "activity_id", meet, "phone", "13800003333");
		}
		MainActivity main = startApp();
		TextView tip = main.findViewById(R.id.message_tip);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		// Both joins are merged into one message, so the tip counts 1, not 2.
		assertEquals("1", tip.getText().toString());
		main.findViewById(R.id.menu_message).performClick();
		Activity message = currentTab(main);
		ListView fans = replies(message, R.id.messageComments);
		waitFor(() -> fans.getAdapter().getCount() == 1);
		assertEquals(other.getString("nickname") + "和" + fan.getString("nickname") + "参加了你发起的活动",
				((TextView) fans.getAdapter().getView(0, null, fans).findViewById(R.id.tvFansContent)).getText().toString());
		fans.getAdapter().getView(0, null, fans).performClick();
		// The joins row opens the activity's page with the activity id passed as trendId.
		assertEquals(meet, next(message, ActiveDetailActivity.class).getIntent().getStringExtra("trendId"));
	}

	@Test
	public void aReplyMessageIsDeletedByALongPress() throws Exception {
		JSONObject me = signedIn(), fan = newAccount();
		String post = post(me);
		// Three comments give three reply rows to delete from.
		comment(fan, "fans_feed", post, "第一", null);
		comment(fan, "fans_feed", post, "第二", null);
		comment(fan, "fans_feed", post, "第三", null);
		MainActivity main = startApp();
		main.findViewById(R.id.menu_message).performClick();
		ListView fans = replies(currentTab(main), R.id.messageComments);
		waitFor(() -> fans.getAdapter().getCount() == 3);

		// shown() is used because a long press needs a row that is laid out in its list, not a
		// view made by the adapter.
		shown(fans, 0).performLongClick();
		assertEquals("确认删除吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> fans.getAdapter().getCount() == 2);
		// After the delete the server keeps two fan messages, and its first one is the second
		// comment.
		JSONArray left = timeline(me, "message/get_fans_messages");
		assertEquals(2, left.length());
		assertEquals("第二", left.getJSONObject(0).getJSONObject("body").getString("text"));

		// one deleted meanwhile on another phone: the server's message, and the row stays
		api("message/delete_message", "access_token", me.getString("access_token"), "message_id", left.getJSONObject(0).getString("_id"));
		shown(fans, 0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The failed delete leaves the row in place, so the count is still 2.
		assertEquals(2, fans.getAdapter().getCount());
	}

	@Test
	public void aLongPressOnAReplyOnlyAsksToDeleteIt() throws Exception {
		// A single comment, so the only row is the one whose read state is checked at the end.
		JSONObject me = signedIn(), fan = newAccount();
		comment(fan, "fans_feed", post(me), "第一", null);
		MainActivity main = startApp();
		main.findViewById(R.id.menu_message).performClick();
		Activity message = currentTab(main);
		ListView fans = replies(message, R.id.messageComments);
		waitFor(() -> fans.getAdapter().getCount() == 1);

		// a finger held on the row (below the head, which opens the fan's page) past the long-press timeout, then lifted
		View row = shown(fans, 0);
		// Both events share the down time so the framework sees them as one gesture.
		long down = SystemClock.uptimeMillis();
		// The touch lands 5 pixels above the row's bottom edge, below the head, which would open
		// the fan's page instead.
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, row.getHeight() - 5, 0));
		// Idling the looper 100 ms past the system's long-press timeout lets the pending
		// long-press callback fire before the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, row.getHeight() - 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("确认删除吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// No activity was started and readStatus stays 0, showing the lift after the long press
		// did not also count as a tap that opens the post.
		assertEquals(null, shadowOf(message).getNextStartedActivity());
		assertEquals(0, ((MessageBean) fans.getAdapter().getItem(0)).readStatus);
	}

	@Test
	public void lettersShowAsThreadsAndTheFriendPickerStartsAConversation() throws Exception {
		// a sends one letter and b two, so each thread has its own count and b's is the latest.
		JSONObject me = signedIn(), a = newAccount(), b = newAccount();
		letter(a, me, "你好");
		letter(b, me, "在吗");
		letter(b, me, "回我一下");
		// Both senders are added as friends so the friend picker has two rows to choose from.
		api("friend/add", "access_token", me.getString("access_token"), "friend_ids", a.getString("_id") + "," + b.getString("_id"));
		// letters() opens the message tab and switches it to the private letter page.
		ListView threads = letters(startApp());
		MessageActivity message = (MessageActivity) threads.getContext();
		// below the header row that opens the friend picker: one row a user, the latest first, with its unread count
		waitFor(() -> threads.getAdapter().getCount() == 3);
		// Index 0 is the header row that opens the friend picker, so the threads start at index 1.
		MessageBean latest = (MessageBean) threads.getAdapter().getItem(1);
		assertEquals(b.getString("_id"), latest.otherUser.id);
		assertEquals("回我一下", latest.text);
		// The thread row shows how many of its letters are unread: b sent two.
		assertEquals("2", ((TextView) threads.getAdapter().getView(1, null, threads).findViewById(R.id.tvCount)).getText());
		assertEquals(a.getString("_id"), ((MessageBean) threads.getAdapter().getItem(2)).otherUser.id);

		threads.getAdapter().getView(0, null, threads).performClick();
		MessageFriendsActivity friends = next(message, MessageFriendsActivity.class);
		ListView fans = rows(friends);
		waitFor(() -> fans.getAdapter().getCount() == 2);
		// In the picker, a is at index 1; tapping that row starts the conversation with a.
		assertEquals(a.getString("_id"), ((FriendBean) fans.getAdapter().getItem(1)).idol.id);
		fans.getAdapter().getView(1, null, fans).performClick();
		// Picking a friend finishes the picker, so back does not return to it.
		assertTrue(friends.isFinishing());
		MessageTalkActivity talk = next(friends, MessageTalkActivity.class);
		ListView talkRows = rows(talk);
		// The conversation loads a's single letter.
		waitFor(() -> talkRows.getAdapter().getCount() == 1);
		assertEquals("你好", ((MessageBean) talkRows.getAdapter().getItem(0)).text);
	}

	@Test
	public void aConversationSendsTextAndVoiceAndDeletes() throws Exception {
		JSONObject me = signedIn(), b = newAccount();
		letter(b, me, "在吗");
		ListView threads = letters(startApp());
		waitFor(() -> threads.getAdapter().getCount() == 2);
		threads.getAdapter().getView(1, null, threads).performClick();
		MessageTalkActivity talk = next((Activity) threads.getContext(), MessageTalkActivity.class);
		ListView talkRows = rows(talk);
		waitFor(() -> talkRows.getAdapter().getCount() == 1);

		// Sending with the box empty is refused before any request is made.
		click(talk, R.id.imgSendComment);
		assertEquals("发送的内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) talk.findViewById(R.id.etComment)).setText("来了");
		click(talk, R.id.imgSendComment);
		waitFor(() -> talkRows.getAdapter().getCount() == 2);
		assertEquals("发表私信成功", ShadowToast.getTextOfLatestToast());
		// After a send the box is cleared and the new row is marked as the user's own.
		assertEquals("", ((EditText) talk.findViewById(R.id.etComment)).getText().toString());
		assertTrue(((MessageBean) talkRows.getAdapter().getItem(1)).isOwner);

		// a voice message: hold "按住 说话" two seconds; Robolectric's recorder writes nothing, so the test puts the sound in its file
		click(talk, R.id.imgSwitchVoice);
		// The voice button replaces the text box once the input is switched to voice.
		View speak = talk.findViewById(R.id.imgSpeak);
		speak.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		// The 400 ms wait lets recording begin, so the recorder and its output path exist before
		// the test reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		BottomView bottom = talk.findViewById(R.id.rl_bottom);
		// The recorder sits two levels deep in private fields, so it is reached by reflection.
		MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(bottom, "mSensor"), "mRecorder");
		byte[] sound = "#!AMR\n voice".getBytes("UTF-8");
		// These bytes go into the recorder's output file, and the server's copy is later compared
		// with them byte for byte.
		Files.write(Paths.get(shadowOf(recorder).getOutputPath()), sound);
		// About 2.4 seconds pass in all before the finger lifts, and the message reports a
		// duration of "2".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		speak.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		waitFor(() -> talkRows.getAdapter().getCount() == 3);
		MessageBean voice = (MessageBean) talkRows.getAdapter().getItem(2);
		assertEquals("audio", voice.commentType);
		assertEquals("2", voice.duration);

		// the other side sees both, unread; the voice plays from the server
		JSONArray theirs = timeline(b, "private/home_timeline");
		// From b's side the thread counts the two new messages as unread, and its latest message
		// was sent by the other side.
		assertEquals(2, theirs.getJSONObject(0).getInt("count"));
		assertFalse(theirs.getJSONObject(0).getBoolean("is_owner"));
		// The audio URL in b's timeline serves exactly the bytes written into the recording.
		try (InputStream in = new URL(theirs.getJSONObject(0).getString("audio")).openStream()) {
			assertArrayEquals(sound, in.readAllBytes());
		}

		// long press, confirm: gone here, kept there
		talkRows.getAdapter().getView(1, null, talkRows).findViewById(R.id.tv_chatcontent).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> talkRows.getAdapter().getCount() == 2);
		assertEquals(2, timeline(me, "private/user_timeline", "friend_id", b.getString("_id")).length());
		assertEquals(3, timeline(b, "private/user_timeline", "friend_id", me.getString("_id")).length());

		// one deleted meanwhile on another phone: "删除失败", and the row stays
		api("private/delete", "access_token", me.getString("access_token"), "message_id", ((MessageBean) talkRows.getAdapter().getItem(0)).id);
		talkRows.getAdapter().getView(0, null, talkRows).findViewById(R.id.tv_chatcontent).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed delete leaves the row listed, so the count stays 2.
		assertEquals(2, talkRows.getAdapter().getCount());
	}

	@Test
	public void unreadCountsFillTheMenuTipAndBadgesUntilRead() throws Exception {
		JSONObject me = signedIn(), a = newAccount();
		// Two letters from a give an unread count of 2 before the app starts.
		letter(a, me, "你好");
		letter(a, me, "在吗");
		MainActivity main = startApp();
		TextView tip = main.findViewById(R.id.message_tip);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("2", tip.getText().toString());
		// The two letters land in the third slot of Constant.MessageCount; the other slots stay 0.
		assertArrayEquals(new int[] { 0, 0, 2 }, Constant.MessageCount);

		// the tab opens on the page with unread messages; loading it marks them read
		main.findViewById(R.id.menu_message).performClick();
		MessageActivity message = (MessageActivity) currentTab(main);
		TextView badge = message.findViewById(R.id.imgUnreadLetterCount);
		// The tab opens on the letters page because that is where the unread messages are, and the
		// badge shows their count before loading clears it.
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, message.findViewById(R.id.messagePrivateLetter).getVisibility());
		waitFor(() -> badge.getVisibility() == View.GONE);
		assertEquals(View.GONE, tip.getVisibility());
		// The server's unread count reaches 0 only after the page has loaded, so it is polled.
		waitFor(() -> unread(me).optInt("message_count", -1) == 0);

		// a new letter shows at the next poll, a minute later
		letter(a, me, "人呢");
		// Advancing the main looper 60 seconds triggers the next poll, which finds the new letter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("1", tip.getText().toString());
		// The new letter brings back both the menu tip and the letters badge, each showing 1.
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void pushShowsANotificationThatOpensTheMessagesAndSendsTheClientId() throws Exception {
		JSONObject me = signedIn();
		Context app = RuntimeEnvironment.getApplication();
		// The payload is the app's JSON with a message type and the notification text.
		push(new Intent().putExtra("action", 10001).putExtra("payload", "{\"message_type\":3,\"text\":\"你有新私信\"}".getBytes("UTF-8")));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the notification's text and title are checked; the title is the app name.
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("你有新私信", shadowOf(shown).getContentText().toString());
		assertEquals(app.getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
		// a payload that is not the app's JSON shows nothing
		manager.cancelAll();
		// A payload that is not JSON is ignored, so no notification is posted.
		push(new Intent().putExtra("action", 10001).putExtra("payload", "hello".getBytes("UTF-8")));
		assertEquals(0, shadowOf(manager).size());

		// tapped, it opens the main screen on the private letters
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		Activity tab = currentTab(main);
		assertTrue(tab instanceof MessageActivity);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.messagePrivateLetter).getVisibility());

		// the push service's id of this phone: kept and sent while logged in
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-1"));
		// The id reaches the server asynchronously, so the check polls a fresh login until it
		// carries it.
		waitFor(() -> "cid-1".equals(deviceId(me)));
		assertEquals("cid-1", Constant.getSharedPreferences(app, "clientid"));
	}

	@Test
	public void aClientIdKeptEarlierIsSentAfterLogin() throws Exception {
		MainActivity main = startApp();
		// logged out, the message item asks to register, and the push service's id is not kept
		main.findViewById(R.id.menu_message).performClick();
		next(main, LgRegesterActivity.class);
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-out"));
		// Logged out, the clientid is not stored, so the preference reads as empty.
		assertEquals("", Constant.getSharedPreferences(main, "clientid"));

		// The id is written directly, standing for one kept before this login.
		Constant.putSharedPreferences(main, "clientid", "cid-2");
		String email = "push" + System.nanoTime() + "@fans.example";
		// The password matches the one deviceId logs in with, so the server's stored id can be
		// read back.
		api("user/register", "username", email, "password", "secret1");
		LgLoginActivity login = LoginJobTest.openLogin(main);
		((EditText) login.findViewById(R.id.etEmail)).setText(email);
		((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
		click(login, R.id.btnLogin);
		// The login itself sends the stored id, so the server shows it without any further push.
		waitFor(() -> "cid-2".equals(deviceId(email)));
	}

	/**
	 * Sends the intent as the push service's broadcast, restricted to this app's package, then
	 * idles the main looper so the receiver has run when this returns.
	 */
	private static void push(Intent intent) {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(intent.setAction("com.igexin.sdk.action.PUSH_APPID").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A touch at (10, 10) whose down and event times are both now; used for the voice button's
	 * press and release.
	 */
	private static MotionEvent touch(int action) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10, 10, 0);
	}

	/** The private letters page of the message tab, opened from the left menu. */
	private static ListView letters(MainActivity main) {
		// Opening the tab from the menu lands on whichever page it chooses, so the letter button
		// is clicked to switch to letters.
		main.findViewById(R.id.menu_message).performClick();
		Activity message = currentTab(main);
		click(message, R.id.letter);
		return rows(message);
	}

	/** The list of one of the message tab's reply pages. */
	private static ListView replies(Activity message, int page) {
		// Each reply page is looked up inside its own container, because both pages hold a list
		// with the same id.
		return ((PullToRefreshListView) message.findViewById(page).findViewById(R.id.listComments)).getRefreshableView();
	}

	/** A fan post of the user's, published from another phone: its id. */
	private static String post(JSONObject by) throws Exception {
		// A text fan post addressed to the idol named by CommentJobTest.LIN; only the new post's
		// id is returned.
		return api("content/add", "access_token", by.getString("access_token"), "content_type", "text",
				"idol_id", CommentJobTest.LIN, "text", "我的第一条").getString("_id");
	}

	/** A comment (or, given the comment it answers, a reply) made from another phone. */
	private static JSONObject comment(JSONObject by, String parentType, String parentId, String text, JSONObject to) throws Exception {
		// For a reply, reply_id is the author of the answered comment, read from its user_info,
		// and reply_comment_id is its own id; for a plain comment both are empty strings.
		return api("comment/add", "access_token", by.getString("access_token"), "parent_type", parentType, "parent_id", parentId,
				"comment_type", "text", "text", text, "reply_type", to == null ? "comment" : "reply",
				"reply_id", to == null ? "" : to.getJSONObject("user_info").getString("_id"),
				"reply_comment_id", to == null ? "" : to.getString("_id"));
	}

	/** A row as the list shows it (a long press needs the row in its list). */
	private static View shown(ListView list, int position) {
		// getChildAt counts from the first visible row, so position matches the adapter only while
		// the list is scrolled to the top.
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	private static ListView rows(Activity screen) {
		// The letter list, the conversation and the friend picker all use the same list id, so
		// this one lookup serves all three screens.
		return ((PullToRefreshListView) screen.findViewById(R.id.listLetters)).getRefreshableView();
	}

	/** A letter sent from another phone. */
	private static void letter(JSONObject from, JSONObject to, String text) throws Exception {
		api("private/add", "access_token", from.getString("access_token"), "friend_id", to.getString("_id"),
				"private_type", "text", "text", text);
	}

	/**
	 * Puts the user's token in front of the extra parameter pairs; for example ("friend_id", id)
	 * becomes ["access_token", token, "friend_id", id], a four-element array.
	 */
	private static JSONArray timeline(JSONObject user, String action, String... params) throws Exception {
		String[] all = new String[params.length + 2];
		all[0] = "access_token";
		all[1] = user.getString("access_token");
		System.arraycopy(params, 0, all, 2, params.length);
		// Each timeline answer keeps its items under "messages".
		return api(action, all).getJSONArray("messages");
	}

	/**
	 * Any failure becomes an AssertionError, so callers need no throws clause, as in the waitFor
	 * conditions.
	 */
	private static JSONObject unread(JSONObject user) {
		try {
			return api("message/unread_count", "access_token", user.getString("access_token"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The push id the server keeps for an account, as a login answers it. */
	private static String deviceId(Object user) {
		// Logging in again is how the server's stored push id is read, so this works only for
		// accounts registered with the password "secret1".
		try {
			// Accepts either an account JSON, using its username, or the email itself.
			String email = user instanceof JSONObject ? ((JSONObject) user).getString("username") : (String) user;
			return api("user/login", "username", email, "password", "secret1").getString("device_id");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
