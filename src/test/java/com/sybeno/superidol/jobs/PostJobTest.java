package com.sybeno.superidol.jobs;

import static com.sybeno.superidol.jobs.CommentJobTest.row;
import static com.sybeno.superidol.jobs.CommentJobTest.text;
import static com.sybeno.superidol.jobs.SquareJobTest.openSquare;
import static com.sybeno.superidol.jobs.SquareJobTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.ActiveDetailActivity;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.activity.GalleryUrlActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.SupportMemberActivity;
import com.sybeno.superidol.activity.VideoActivity;
import com.sybeno.superidol.activity.WebActivity;
import com.sybeno.superidol.db.AppDatabase;
import com.sybeno.superidol.metadata.JoinMember;
import com.sybeno.superidol.utils.ImageFetcher;
import com.sybeno.superidol.widget.MediaView;
import com.sybeno.superidol.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;


/** What is done to a post: likes, who liked, reports, deletes, share links, and opening its media. */
public class PostJobTest extends AppTest {

	static final String LIN = "000000000000000000000102";

	/** A like from a square row (the new tab's cached rows, the hot tab's list): the count and the liker's avatar, still there when the list is pulled to refresh. */
	@Test
	public void likesAFanPostFromItsRow() throws Exception {
		String other = CommentJobTest.post(newAccount().getString("access_token"), "今天的舞台太燃了");
		String hot = CommentJobTest.post(newAccount().getString("access_token"), "全场大合唱");
		for (int i = 0; i < 6; i++) api("fans/vote", "access_token", newAccount().getString("access_token"), "fans_feed_id", hot);
		JSONObject me = signedIn();
		String mine = CommentJobTest.post(me.getString("access_token"), "我的第一条");
		MainActivity main = startApp();
		Activity square = openSquare(main);
		PullToRefreshListView pull = square.findViewById(R.id.square);
		ListView list = pull.getRefreshableView();
		View[] row = new View[1];
		waitFor(() -> (row[0] = row(list, R.id.comment, other)) != null);
		row[0].findViewById(R.id.support).performClick();
		waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(row(list, R.id.comment, other), R.id.support));

		// meanwhile someone else likes it too: the refreshed row shows both
		api("fans/vote", "access_token", newAccount().getString("access_token"), "fans_feed_id", other);
		pull(pull, true);
		waitFor(() -> "2".equals(text(row(list, R.id.comment, other), R.id.support)));
		View again = row(list, R.id.comment, other);
		assertEquals(View.VISIBLE, again.findViewById(R.id.supports).getVisibility());
		again.findViewById(R.id.support).performClick();
		waitFor(() -> "已取消投票".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(row(list, R.id.comment, other), R.id.support));

		// one's own post can't be liked
		row(list, R.id.comment, mine).findViewById(R.id.support).performClick();
		assertEquals("不能支持自己发布的内容", ShadowToast.getTextOfLatestToast());

		// the hot tab's rows (a list, not the cache): the most liked post first
		((RadioButton) square.findViewById(R.id.tab_hot)).setChecked(true);
		waitFor(() -> row(list, R.id.comment, hot) != null);
		row(list, R.id.comment, hot).findViewById(R.id.support).performClick();
		waitFor(() -> "7".equals(text(row(list, R.id.comment, hot), R.id.support)));
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * An idol's comment on a fan post shows in the idol feed quoting the post; the quote opens the
	 * post's thread with the post as its header, where it is liked; its like count lists who liked it.
	 */
	@Test
	public void likesAFanPostFromItsThreadHeaderAndSeesWhoLikedIt() throws Exception {
		String post = CommentJobTest.post(newAccount().getString("access_token"), "林小雨的新歌好好听");
		String lin = CommentJobTest.login("linxiaoyu@idol.example");
		CommentJobTest.comment(lin, post, "fans_feed", "谢谢你喜欢");
		api("fans/vote", "access_token", lin, "fans_feed_id", post);
		JSONObject me = signedIn();
		MainActivity main = startApp(LIN, me);
		Activity idols = currentTab(main);
		openQuote(idols, "林小雨的新歌好好听");
		CommentActivity thread = next(idols, CommentActivity.class);
		ListView list = thread.commentView.mListView;
		waitFor(() -> thread.commentView.mAllAdapter.getCount() == 1 && text(header(list), R.id.support).equals("1"));
		View head = header(list);
		assertEquals("林小雨的新歌好好听", text(head, R.id.text_content));
		assertEquals("谢谢你喜欢", thread.commentView.mAllAdapter.getItem(0).text);

		head.findViewById(R.id.support).performClick();
		waitFor(() -> "2".equals(text(head, R.id.support)));
		assertEquals("2赞", text(head, R.id.tvVoteCount));
		head.findViewById(R.id.tvVoteCount).performClick();
		SupportMemberActivity likers = assertMembers(thread, LIN, me.getString("_id"));
		((GridView) likers.findViewById(R.id.idol_grid)).performItemClick(null, 0, 0);
		assertEquals(LIN, shadowOf(likers).getNextStartedActivity().getStringExtra("userId"));
	}

	/** A square row's menu: someone's post is reported, my own deleted (it leaves the list, the cache and the server's feeds), a link copied. */
	@Test
	public void reportsDeletesAndCopiesTheLinkOfPostsFromTheirRows() throws Exception {
		String other = CommentJobTest.post(newAccount().getString("access_token"), "一起去看演唱会吗");
		JSONObject me = signedIn();
		String mine = CommentJobTest.post(me.getString("access_token"), "发错了,删掉");
		MainActivity main = startApp();
		Activity square = openSquare(main);
		ListView list = ((PullToRefreshListView) square.findViewById(R.id.square)).getRefreshableView();
		waitFor(() -> row(list, R.id.comment, other) != null);

		row(list, R.id.comment, other).findViewById(R.id.more).performClick();
		pick("分享");
		pick("复制链接");
		assertEquals(api("fans/feed_info", "feed_id", other).getString("short_url"),
				((ClipboardManager) square.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		row(list, R.id.comment, other).findViewById(R.id.more).performClick();
		pick("举报");
		waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

		row(list, R.id.comment, mine).findViewById(R.id.more).performClick();
		pick("删除");
		waitFor(() -> row(list, R.id.comment, mine) == null);
		try (Cursor cached = AppDatabase.getInstance(square).fetchAllSquareTrends(me.getString("_id"))) {
			assertEquals(0, cached.getCount());
		}
		assertEquals("20201", call("fans/feed_info", "feed_id", mine).getJSONObject("msg").getString("code"));
		assertEquals(0, api("fans/feed_user", "fans_id", me.getString("_id")).getInt("total"));
	}

	/**
	 * A post's media from its square row: voices and music play through MediaService one at a time
	 * and stop when the screen pauses; a picture opens full screen, where a long press saves it; a
	 * video and a link open their screens. (Robolectric's player plays nothing: it is told each
	 * address's length, and MediaService's own code runs on it.)
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void opensAPostsMedia() throws Exception {
		String author = newAccount().getString("access_token");
		String picture = api("user/info", "user_id", LIN).getString("head_url");
		String files = System.getProperty("server.url") + "/files/", v1 = files + "voice1.amr", v2 = files + "voice2.amr", song = files + "song.mp3";
		String voice1 = media(author, "audio", v1), voice2 = media(author, "audio", v2);
		String music = media(author, "music", song), video = media(author, "video", files + "clip.mp4");
		String photo = api("content/add", "access_token", author, "content_type", "picture", "picture", picture).getString("_id");
		String link = api("content/add", "access_token", author, "content_type", "link", "link", "http://news.example/tour",
				"source", "news.example").getString("_id");
		signedIn();
		MainActivity main = startApp();
		Activity square = openSquare(main);
		ListView list = ((PullToRefreshListView) square.findViewById(R.id.square)).getRefreshableView();
		waitFor(() -> row(list, R.id.comment, voice1) != null);

		mediaOf(list, voice1).findViewById(R.id.voice_layout).performClick();
		waitFor(() -> MediaService.isPlaying(v1));
		mediaOf(list, voice2).findViewById(R.id.voice_layout).performClick();
		waitFor(() -> MediaService.isPlaying(v2));
		assertFalse(MediaService.isPlaying(v1));
		mediaOf(list, voice2).findViewById(R.id.voice_layout).performClick();
		assertFalse(MediaService.isPlaying(v2));
		mediaOf(list, music).findViewById(R.id.play_state).performClick();
		waitFor(() -> MediaService.isPlaying(song));
		// the user leaves the app: the screen pauses, the music stops
		new Instrumentation().callActivityOnPause(main);
		assertFalse(MediaService.isPlaying(song));

		mediaOf(list, video).findViewById(R.id.play_state).performClick();
		assertNotNull(next(square, VideoActivity.class).findViewById(R.id.video_view));
		mediaOf(list, link).performClick();
		WebActivity web = next(square, WebActivity.class);
		assertEquals("http://news.example/tour", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		mediaOf(list, photo).findViewById(R.id.thumb).performClick();
		GalleryUrlActivity gallery = next(square, GalleryUrlActivity.class);
		waitFor(() -> ImageFetcher.getCacheImageFile(gallery, picture).exists());
		gallery.findViewById(R.id.touchImageView).performLongClick();
		pick("保存图片");
		assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
	}

	/** A post's #topic# opens its activity; so does an idol's comment on an activity, quoted in the idol feed. */
	@Test
	public void opensTheActivityOfATopicOrOfAQuote() throws Exception {
		String activity = api("activity/search", "keyword", "晒出你的应援照", "page", "1").getJSONArray("activitys")
				.getJSONObject(0).getString("_id");
		String topic = api("content/add", "access_token", newAccount().getString("access_token"), "content_type", "text",
				"text", "#雨迷应援照#演唱会的灯牌", "idol_id", LIN, "activity_id", activity, "pid", activity).getString("_id");
		CommentJobTest.comment(CommentJobTest.login("linxiaoyu@idol.example"), activity, "activity", "等你们的照片");
		MainActivity main = startApp(LIN, signedIn());
		Activity idols = currentTab(main);
		openQuote(idols, "晒出你的应援照");
		assertTheme(next(idols, ActiveDetailActivity.class));

		Activity square = openSquare(main);
		ListView list = ((PullToRefreshListView) square.findViewById(R.id.square)).getRefreshableView();
		waitFor(() -> row(list, R.id.comment, topic) != null);
		TextView content = row(list, R.id.comment, topic).findViewById(R.id.text_content);
		ClickableSpan[] link = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
		assertEquals("#雨迷应援照#", content.getText().subSequence(((Spanned) content.getText()).getSpanStart(link[0]),
				((Spanned) content.getText()).getSpanEnd(link[0])).toString());
		link[0].onClick(content);
		assertTheme(next(square, ActiveDetailActivity.class));
	}

	static void assertTheme(ActiveDetailActivity detail) {
		waitFor(() -> "晒出你的应援照".equals(text(detail.getWindow().getDecorView(), R.id.tvTheme)));
	}

	/** A fan's post of that media type and address; the player is told the address's length. */
	static String media(String token, String type, String url) throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 10));
		return api("content/add", "access_token", token, "content_type", type, type, url, "duration", "3").getString("_id");
	}

	static MediaView mediaOf(ListView list, String post) {
		return row(list, R.id.comment, post).findViewById(R.id.media);
	}

	/** Picks the item of the menu shown last. */
	static void pick(String item) {
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i))) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** The app started by a user who follows the idol. */
	static MainActivity startApp(String idol, JSONObject user) throws Exception {
		api("friend/add", "access_token", user.getString("access_token"), "friend_ids", idol);
		return startApp();
	}

	/** Taps the newest quote in the idol feed, which quotes the given text. */
	static void openQuote(Activity idols, String quoted) {
		ListView feed = ((PullToRefreshListView) idols.findViewById(R.id.idol_news)).getRefreshableView();
		View[] quote = new View[1];
		waitFor(() -> (quote[0] = quoting(feed)) != null);
		assertEquals(quoted, text(quote[0], R.id.ref_content));
		quote[0].performClick();
	}

	/** The first row of the idol feed that quotes a post. */
	static View quoting(ListView feed) {
		for (int i = 0; i < feed.getAdapter().getCount(); i++) {
			View ref = feed.getAdapter().getView(i, null, feed).findViewById(R.id.ref);
			if (ref != null && ref.getVisibility() == View.VISIBLE) return ref;
		}
		return null;
	}

	/** The who-liked screen that {@code from} opened: one idol, then one fan. */
	static SupportMemberActivity assertMembers(Activity from, String idol, String fan) {
		SupportMemberActivity members = next(from, SupportMemberActivity.class);
		GridView idolGrid = members.findViewById(R.id.idol_grid), fanGrid = members.findViewById(R.id.user_grid);
		waitFor(() -> idolGrid.getAdapter().getCount() == 1 && fanGrid.getAdapter().getCount() == 1);
		assertEquals(idol, ((JoinMember) idolGrid.getAdapter().getItem(0)).id);
		assertEquals(fan, ((JoinMember) fanGrid.getAdapter().getItem(0)).id);
		return members;
	}

	static View header(ListView list) {
		return list.getAdapter().getView(0, null, list);
	}
}
