package com.sybeno.superidol.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.metadata.Comment;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

public class CommentJobTest extends AppTest {

	static final String LIN = "000000000000000000000102", ALBUM = "000000000000000000000201";

	/** An idol post's thread from the idol feed: hot then all comments; a text comment with an emoticon, a reply, a voice comment. */
	@Test
	public void commentsOnAnIdolPostFromTheIdolFeed() throws Exception {
		JSONObject me = signedIn();
		api("friend/add", "access_token", me.getString("access_token"), "friend_ids", LIN);
		CommentActivity thread = openThread(startApp(), ALBUM);
		waitFor(() -> thread.commentView.mAllAdapter.getCount() == 3);
		// hot: the most supported first; the emoticon shows as a picture; a reply names whom it answers
		View first = rowView(thread, 0);
		assertEquals("单曲循环中[色]", text(first, R.id.tvFansContent));
		assertEquals(1, ((Spanned) ((TextView) first.findViewById(R.id.tvFansContent)).getText()).getSpans(0, 9, ImageSpan.class).length);
		assertEquals("2顶", text(first, R.id.tvSupportCount));
		View reply = rowView(thread, 2);
		assertEquals(View.VISIBLE, reply.findViewById(R.id.layoutFansReply).getVisibility());
		assertEquals("小粉丝", text(reply, R.id.tvFansReplyName));
		// all: newest first
		click(thread, R.id.radioBtnAllCmt);
		waitFor(() -> thread.commentView.mAllAdapter.getCount() == 3 && text(rowView(thread, 0), R.id.tvFansName).equals("林小雨"));
		assertEquals("所有评论(3)", text(thread.getWindow().getDecorView(), R.id.radioBtnAllCmt));

		// an empty comment is refused before any request
		EditText input = thread.findViewById(R.id.etComment);
		click(thread, R.id.imgSendComment);
		assertEquals("发送的内容不能为空", ShadowToast.getTextOfLatestToast());
		// a text with an emoticon picked from the panel
		input.setText("好听");
		input.setSelection(2);
		click(thread, R.id.imgPression);
		GridView page = (GridView) ((ViewGroup) thread.findViewById(R.id.viewpager)).getChildAt(0);
		((ViewGroup) page.getAdapter().getView(0, null, page)).getChildAt(0).performClick();
		assertEquals("好听[微笑]", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, 6, ImageSpan.class).length);
		click(thread, R.id.imgSendComment);
		waitFor(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("好听[微笑]", ((Comment) thread.commentView.mAllAdapter.getItem(0)).text);
		assertEquals("所有评论(4)", text(thread.getWindow().getDecorView(), R.id.radioBtnAllCmt));
		// the same text again at once is refused
		input.setText("好听[微笑]");
		click(thread, R.id.imgSendComment);
		assertEquals("亲,不要连续发相同的内容哦", ShadowToast.getTextOfLatestToast());

		// a reply to 陈星's comment
		View chen = rowView(thread, 2);
		assertEquals("陈星", text(chen, R.id.tvFansName));
		chen.findViewById(R.id.tvReply).performClick();
		assertEquals("回复 陈星:", text(thread.getWindow().getDecorView(), R.id.tvReplyUser));
		input.setText("同感");
		click(thread, R.id.imgSendComment);
		waitFor(() -> "同感".equals(((Comment) thread.commentView.mAllAdapter.getItem(0)).text));
		assertEquals("陈星", ((Comment) thread.commentView.mAllAdapter.getItem(0)).replyUser.nickName);

		// a voice comment: hold to speak for two seconds (the microphone's bytes are written where the recorder writes)
		click(thread, R.id.imgSwitchVoice);
		View speak = thread.findViewById(R.id.imgSpeak);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		try (FileOutputStream out = new FileOutputStream(IOUtils.getDishCacheAudioPath(thread, ReflectionHelpers.getField(thread.commentView.bottomView, "voiceName")))) {
			out.write("#!AMR\n".getBytes());
		}
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> "audio".equals(((Comment) thread.commentView.mAllAdapter.getItem(0)).type));

		JSONArray stored = api("comment/get_comments", "parent_id", ALBUM, "parent_type", "idol_feed").getJSONArray("comments");
		assertEquals(6, stored.length());
		assertEquals("2", stored.getJSONObject(0).getString("duration"));
		assertEquals("reply", stored.getJSONObject(1).getString("reply_type"));
		assertEquals(me.getString("_id"), stored.getJSONObject(2).getJSONObject("user_info").getString("_id"));
	}

	static CommentActivity openThread(MainActivity main, String postId) {
		Activity idols = currentTab(main);
		ListView list = ((PullToRefreshListView) idols.findViewById(R.id.idol_news)).getRefreshableView();
		View[] row = new View[1];
		waitFor(() -> (row[0] = row(list, R.id.comment, postId)) != null);
		row[0].findViewById(R.id.comment).performClick();
		return next(idols, CommentActivity.class);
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
