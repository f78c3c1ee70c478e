package com.sybeno.superidol.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.IdolDetailActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.metadata.Comment;
import com.sybeno.superidol.metadata.Idol;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

/** A post's comment thread: reading it, writing text, emoticon, reply and voice comments, and each comment's actions. */
public class CommentJobTest extends AppTest {

	static final String CHEN = "000000000000000000000103";
	/** A seeded idol and her seeded post (other areas' tests comment on it). */
	static final String LIN = "000000000000000000000102", ALBUM = "000000000000000000000201";

	/** An idol post's thread from the idol feed: hot then all comments; a text comment with an emoticon, a reply, a voice comment. */
	@Test
	public void commentsOnAnIdolPostFromTheIdolFeed() throws Exception {
		String chen = login("chenxing@idol.example");
		String post = post(chen, "新剧开播啦");
		JSONObject fan = newAccount();
		String first = comment(fan.getString("access_token"), post, "idol_feed", "第一集就哭了[色]");
		support(chen, post, first);
		api("comment/add", "access_token", chen, "parent_id", post, "parent_type", "idol_feed", "comment_type", "text",
				"text", "谢谢支持", "reply_type", "reply", "reply_id", fan.getString("_id"), "reply_comment_id", first);
		JSONObject me = signedIn();
		api("friend/add", "access_token", me.getString("access_token"), "friend_ids", CHEN);
		CommentActivity thread = openThread(startApp(), post);
		waitFor(() -> thread.commentView.mAllAdapter.getCount() == 2);
		// hot: the most supported first; the emoticon shows as a picture; a reply names whom it answers
		View top = rowView(thread, 0);
		assertEquals("第一集就哭了[色]", text(top, R.id.tvFansContent));
		assertEquals(1, ((Spanned) ((TextView) top.findViewById(R.id.tvFansContent)).getText()).getSpans(0, 9, ImageSpan.class).length);
		assertEquals("1顶", text(top, R.id.tvSupportCount));
		View reply = rowView(thread, 1);
		assertEquals(View.VISIBLE, reply.findViewById(R.id.layoutFansReply).getVisibility());
		assertEquals(fan.getString("nickname"), text(reply, R.id.tvFansReplyName));
		// all: newest first
		click(thread, R.id.radioBtnAllCmt);
		waitFor(() -> thread.commentView.mAllAdapter.getCount() == 2 && text(rowView(thread, 0), R.id.tvFansName).equals("陈星"));
		assertEquals("所有评论(2)", text(thread.getWindow().getDecorView(), R.id.radioBtnAllCmt));
		// a commenter's name opens the page of an idol or of a fan, as the commenter is
		rowView(thread, 0).findViewById(R.id.tvFansName).performClick();
		assertEquals(CHEN, next(thread, IdolDetailActivity.class).getIntent().getStringExtra("userId"));
		rowView(thread, 1).findViewById(R.id.tvFansName).performClick();
		next(thread, FansDetailActivity.class);

		// an empty comment is refused before any request
		EditText input = thread.findViewById(R.id.etComment);
		click(thread, R.id.imgSendComment);
		assertEquals("发送的内容不能为空", ShadowToast.getTextOfLatestToast());
		// a text with an emoticon picked from the panel
		input.setText("好看");
		input.setSelection(2);
		click(thread, R.id.imgPression);
		GridView page = (GridView) ((ViewGroup) thread.findViewById(R.id.viewpager)).getChildAt(0);
		((ViewGroup) page.getAdapter().getView(0, null, page)).getChildAt(0).performClick();
		assertEquals("好看[微笑]", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, 6, ImageSpan.class).length);
		click(thread, R.id.imgSendComment);
		waitFor(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("好看[微笑]", newest(thread).text);
		assertEquals("所有评论(3)", text(thread.getWindow().getDecorView(), R.id.radioBtnAllCmt));
		// the same text again at once is refused
		input.setText("好看[微笑]");
		click(thread, R.id.imgSendComment);
		assertEquals("亲,不要连续发相同的内容哦", ShadowToast.getTextOfLatestToast());

		// a reply to 陈星's comment
		View chenRow = rowView(thread, 1);
		assertEquals("陈星", text(chenRow, R.id.tvFansName));
		chenRow.findViewById(R.id.tvReply).performClick();
		assertEquals("回复 陈星:", text(thread.getWindow().getDecorView(), R.id.tvReplyUser));
		input.setText("同感");
		click(thread, R.id.imgSendComment);
		waitFor(() -> "同感".equals(newest(thread).text));
		assertEquals("陈星", newest(thread).replyUser.nickName);

		// a voice comment: held for two seconds (the microphone's bytes are written where the recorder writes)
		click(thread, R.id.imgSwitchVoice);
		View speak = thread.findViewById(R.id.imgSpeak);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		try (FileOutputStream out = new FileOutputStream(IOUtils.getDishCacheAudioPath(thread,
				ReflectionHelpers.getField(thread.commentView.bottomView, "voiceName")))) {
			out.write("#!AMR\n".getBytes());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> "audio".equals(newest(thread).type));

		JSONArray stored = api("comment/get_comments", "parent_id", post, "parent_type", "idol_feed").getJSONArray("comments");
		assertEquals(5, stored.length());
		assertEquals("2", stored.getJSONObject(0).getString("duration"));
		assertEquals("reply", stored.getJSONObject(1).getString("reply_type"));
		assertEquals(me.getString("_id"), stored.getJSONObject(2).getJSONObject("user_info").getString("_id"));
		assertEquals(5, api("idol/feed_info", "feed_id", post).getInt("comment_count"));
	}

	/** A comment's row actions: like and unlike, copy, report someone's, delete my own (the post's count and preview follow). */
	@Test
	public void likesCopiesReportsAndDeletesComments() throws Exception {
		String chen = login("chenxing@idol.example");
		String post = post(chen, "今晚直播");
		comment(chen, post, "idol_feed", "八点见~");
		JSONObject me = signedIn();
		String token = me.getString("access_token");
		api("friend/add", "access_token", token, "friend_ids", CHEN);
		comment(token, post, "idol_feed", "我也去");
		CommentActivity thread = openThread(startApp(), post);
		waitFor(() -> thread.commentView.mAllAdapter.getCount() == 2);
		View chenRow = rowView(thread, 1);
		assertEquals("陈星", text(chenRow, R.id.tvFansName));
		assertEquals(View.GONE, chenRow.findViewById(R.id.tvDel).getVisibility());
		chenRow.findViewById(R.id.tvSupport).performClick();
		waitFor(() -> "1顶".equals(text(chenRow, R.id.tvSupportCount)));
		assertEquals("顶(1)", text(chenRow, R.id.tvSupport));
		chenRow.findViewById(R.id.tvSupport).performClick();
		waitFor(() -> "0顶".equals(text(chenRow, R.id.tvSupportCount)));
		chenRow.findViewById(R.id.tvSupport).performClick();
		waitFor(() -> "1顶".equals(text(chenRow, R.id.tvSupportCount)));

		chenRow.findViewById(R.id.tvCopy).performClick();
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		assertEquals("八点见~", ((ClipboardManager) thread.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		chenRow.findViewById(R.id.tvReport).performClick();
		waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

		// the liked comment has moved up the hot list
		View own = rowView(thread, 1);
		assertEquals("我也去", text(own, R.id.tvFansContent));
		assertEquals(View.GONE, own.findViewById(R.id.tvReport).getVisibility());
		own.findViewById(R.id.tvDel).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, thread.commentView.mAllAdapter.getCount());
		JSONObject shown = api("idol/feed_info", "feed_id", post);
		assertEquals(1, shown.getInt("comment_count"));
		assertEquals("八点见~", shown.getJSONArray("comments").getJSONObject(0).getString("text"));
		assertEquals(1, api("comment/get_comments_sort_by", "parent_id", post, "parent_type", "idol_feed")
				.getJSONArray("comments").getJSONObject(0).getInt("support_count"));
	}

	/** Logged out, the thread reads, but liking a comment or sending one asks to register. */
	@Test
	public void likingOrWritingNeedsALogin() throws Exception {
		String chen = login("chenxing@idol.example");
		String post = post(chen, "谢谢大家");
		comment(chen, post, "idol_feed", "爱你们");
		Idol idol = new Idol();
		idol.id = CHEN;
		IOUtils.addAttention(RuntimeEnvironment.getApplication(), idol);
		// the comment previewed under the post opens its thread, set to answer it
		CommentActivity thread = openThread(startApp(), post, R.id.row1);
		assertEquals("回复 陈星:", text(thread.getWindow().getDecorView(), R.id.tvReplyUser));
		waitFor(() -> thread.commentView.mAllAdapter.getCount() == 1);
		rowView(thread, 0).findViewById(R.id.tvSupport).performClick();
		next(thread, LgRegesterActivity.class);
		((EditText) thread.findViewById(R.id.etComment)).setText("我也爱你");
		click(thread, R.id.imgSendComment);
		waitFor(() -> shadowOf(thread).peekNextStartedActivity() != null);
		next(thread, LgRegesterActivity.class);
		assertEquals(1, api("idol/feed_info", "feed_id", post).getInt("comment_count"));
	}

	/** The server's refusals: a comment on a post deleted meanwhile shows its message; someone else's comment can't be deleted. */
	@Test
	public void aCommentOnADeletedPostIsRefused() throws Exception {
		String chen = login("chenxing@idol.example");
		String post = post(chen, "这条马上删");
		String said = comment(chen, post, "idol_feed", "沙发");
		JSONObject me = signedIn();
		api("friend/add", "access_token", me.getString("access_token"), "friend_ids", CHEN);
		assertEquals("20202", call("comment/delete", "access_token", me.getString("access_token"), "parent_id", post,
				"parent_type", "idol_feed", "comment_id", said).getJSONObject("msg").getString("code"));
		CommentActivity thread = openThread(startApp(), post);
		waitFor(() -> thread.commentView.mAllAdapter.getCount() == 1);
		api("other/delete", "access_token", chen, "feed_id", post, "feed_type", "idol_feed");
		((EditText) thread.findViewById(R.id.etComment)).setText("还在吗");
		click(thread, R.id.imgSendComment);
		waitFor(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, thread.commentView.mAllAdapter.getCount());
	}

	/**
	 * An idol's answer to a fan's comment shows in the idol feed quoting the post; the quote opens
	 * the idol post's thread with the post and the exchange as its header, and its share link copies.
	 */
	@Test
	public void anIdolsQuoteOpensTheIdolPostWithItsHeader() throws Exception {
		String chen = login("chenxing@idol.example");
		String post = post(chen, "杀青宴上的合照");
		JSONObject fan = newAccount();
		String asked = comment(fan.getString("access_token"), post, "idol_feed", "雨姐也在吗?");
		String lin = login("linxiaoyu@idol.example");
		api("idol/support", "access_token", lin, "idol_feed_id", post);
		api("idol/support", "access_token", fan.getString("access_token"), "idol_feed_id", post);
		api("comment/add", "access_token", lin, "parent_id", post, "parent_type", "idol_feed",
				"comment_type", "text", "text", "在呀[微笑]", "reply_type", "reply", "reply_id", fan.getString("_id"), "reply_comment_id", asked);
		Activity idols = currentTab(PostJobTest.startApp(LIN, signedIn()));
		PostJobTest.openQuote(idols, "杀青宴上的合照");
		CommentActivity thread = next(idols, CommentActivity.class);
		View head = PostJobTest.header(thread.commentView.mListView);
		assertEquals("雨姐也在吗?", text(head, R.id.tvFansContent));
		assertEquals("在呀[微笑]", text(head, R.id.tvIdolContent));
		waitFor(() -> thread.commentView.mAllAdapter.getCount() == 2 && "杀青宴上的合照".equals(text(head, R.id.text_content)));
		assertEquals("所有评论(2)", text(head, R.id.radioBtnAllCmt));
		assertEquals("2支持", text(head, R.id.tvVoteCount));

		head.findViewById(R.id.share).performClick();
		PostJobTest.pick("复制链接");
		assertEquals(api("idol/feed_info", "feed_id", post).getString("short_url"),
				((ClipboardManager) thread.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// who supported it: the idols, then the fans
		head.findViewById(R.id.tvVoteCount).performClick();
		PostJobTest.assertMembers(thread, LIN, fan.getString("_id"));
	}

	// ---------------------------------------------------------------- as other clients, and the screens' parts

	static String login(String idolEmail) throws Exception {
		return api("user/login", "username", idolEmail, "password", "idol123").getString("access_token");
	}

	/** A text post: in the idol feed for an idol, on the square for a fan. */
	static String post(String token, String text) throws Exception {
		return api("content/add", "access_token", token, "content_type", "text", "text", text, "idol_id", CHEN).getString("_id");
	}

	static String comment(String token, String postId, String type, String text) throws Exception {
		return api("comment/add", "access_token", token, "parent_id", postId, "parent_type", type, "comment_type", "text",
				"text", text).getString("_id");
	}

	static void support(String token, String postId, String commentId) throws Exception {
		api("comment/support", "access_token", token, "parent_id", postId, "parent_type", "idol_feed", "comment_id", commentId);
	}

	/** The comment button of the post's row in the idol feed opens its thread. */
	static CommentActivity openThread(MainActivity main, String postId) {
		return openThread(main, postId, R.id.comment);
	}

	/** The post's row in the idol feed, its view {@code tap} tapped, opens its thread. */
	static CommentActivity openThread(MainActivity main, String postId, int tap) {
		Activity idols = currentTab(main);
		ListView list = ((PullToRefreshListView) idols.findViewById(R.id.idol_news)).getRefreshableView();
		View[] row = new View[1];
		waitFor(() -> (row[0] = row(list, R.id.comment, postId)) != null);
		row[0].findViewById(tap).performClick();
		return next(idols, CommentActivity.class);
	}

	static Comment newest(CommentActivity thread) {
		return thread.commentView.mAllAdapter.getItem(0);
	}

	static View rowView(CommentActivity thread, int i) {
		return thread.commentView.mAllAdapter.getView(i, null, thread.commentView.mListView);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The row of a feed list whose view {@code id} is tagged with the post's id. */
	static View row(ListView list, int id, String postId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			View c = v.findViewById(id);
			if (c != null && postId.equals(c.getTag(R.id.tag_id1))) return v;
		}
		return null;
	}
}
