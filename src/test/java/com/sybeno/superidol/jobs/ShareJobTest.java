package com.sybeno.superidol.jobs;

import static com.sybeno.superidol.jobs.PostJobTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.ActiveDetailActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.ShareEditActivity;
import com.sybeno.superidol.activity.SquareActivity;
import com.sybeno.superidol.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Sharing a post with edited text (Sina Weibo, Tencent Weibo, QQ Zone) with a kept token, to WeChat, or its link; a share that went out is counted. */
public class ShareJobTest extends AppTest {
	/** A seeded idol with a post. */
	static final String IDOL = "000000000000000000000103";

	@Test
	public void shareAnIdolPostFromTheFeed() throws Exception {
		JSONObject post = firstPost();
		Activity feed = currentTab(openFeed());
		keepTokens(feed);

		// edited text to the three targets: each goes out and is counted
		ShareEditActivity edit = openEditor(feed);
		assertEquals("陈星：" + post.getJSONObject("body").getString("text") + "（来自超级偶像）", shareText(edit));
		EditText text = edit.findViewById(R.id.share_content);
		text.setText("快来看 " + text.getText());
		shareToAll(edit);
		assertTrue(ShadowLog.getLogsForTag("SinaWeibo").stream().anyMatch(l -> l.msg.startsWith("published:{") && l.msg.contains("\"text\":\"快来看 陈星：")));
		String id = post.getString("_id");
		waitFor(() -> forwardCount("idol/feed_info", id) == post.optInt("forward_count") + 3);

		// WeChat takes what goes to the moments, then to a chat, with no word from the app
		int toasts = ShadowToast.shownToastCount();
		shareMenu(feed, "分享到微信朋友圈");
		assertEquals("send type=5,title=号外里的陈星发声啦~,description=,mediaUri=" + post.getString("short_url")
				+ ",thumb=,istoTimeLine=true", lastLog("WeChat"));
		assertTrue(lastLog("WXAPIFactory").contains(" to timeline: title=号外里的陈星发声啦~,description=,webpage " + post.getString("short_url")));
		shareMenu(feed, "分享给微信好友");
		assertTrue(lastLog("WXAPIFactory").contains(" to session: title=号外_超级偶像,description=号外里的陈星发声啦~,webpage " + post.getString("short_url")));
		assertEquals(toasts, ShadowToast.shownToastCount());
		// the link needs no sign-in
		shareMenu(feed, "复制链接");
		ClipboardManager clip = (ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
		String link = clip.getPrimaryClip().getItemAt(0).getText().toString();
		assertEquals(post.getString("short_url"), link);
		// the link opens a page with the post's text
		try (InputStream in = new URL(link).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(post.getJSONObject("body").getString("text")));
		}
	}

	@Test
	public void shareAFanPostFromTheSquareAndAnActivityFromItsPage() throws Exception {
		JSONObject fan = newAccount();
		String text = "一起去看演唱会 " + System.nanoTime();
		String id = api("content/add", "access_token", fan.getString("access_token"), "content_type", "text", "idol_id", IDOL, "text", text)
				.getString("_id");
		MainActivity main = startApp();
		keepTokens(main);
		SquareActivity square = SquareJobTest.openSquare(main);
		ListView rows = ((PullToRefreshListView) square.findViewById(R.id.square)).getRefreshableView();
		waitFor(() -> rows.getAdapter().getCount() > 1);
		int row = 0;
		while (!text.equals(SquareJobTest.text(rows, row))) row++;
		// the row's more menu, then the share menu
		SquareJobTest.row(rows, row).findViewById(R.id.more).performClick();
		pick("分享");
		pick("分享到微博");
		ShareEditActivity edit = next(square, ShareEditActivity.class);
		assertEquals("粉丝" + fan.getString("nickname") + "：" + text + "（来自超级偶像）", shareText(edit));
		shareToAll(edit);
		waitFor(() -> forwardCount("fans/feed_info", id) == 3);

		click(main, R.id.menu_active);
		Activity active = currentTab(main);
		ListView hot = ((PullToRefreshListView) active.findViewById(R.id.hot_active)).getRefreshableView();
		waitFor(() -> hot.getAdapter().getCount() > 0);
		Cursor first = (Cursor) hot.getAdapter().getItem(0);
		String subject = first.getString(first.getColumnIndexOrThrow("subject"));
		hot.getAdapter().getView(0, null, hot).performClick();
		ActiveDetailActivity detail = next(active, ActiveDetailActivity.class);
		TextView theme = detail.findViewById(R.id.tvTheme);
		// the layout's placeholder theme shows until the activity has loaded
		waitFor(() -> subject.equals(theme.getText().toString()));
		click(detail, R.id.btnShare);
		pick("分享到微博");
		edit = next(detail, ShareEditActivity.class);
		assertEquals(theme.getText() + " 正在超级偶像参加一个活动，快来看看吧！", shareText(edit));
		ShadowToast.reset();
		shareToAll(edit);
	}

	@Test
	public void shareNeedsATargetAndATokenTheServiceTakes() throws Exception {
		JSONObject post = firstPost();
		Activity feed = currentTab(openFeed());
		ShareEditActivity edit = openEditor(feed);
		click(edit, R.id.submit);
		assertEquals("请选择要分享到的地方", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		// no token kept: the sign-in refuses and makes none
		click(edit, R.id.sina_weibo_mark);
		waitFor(() -> "新浪微博授权失败".equals(ShadowToast.getTextOfLatestToast()));
		// a Tencent token kept from an earlier bind, without its openid: Tencent Weibo turns it down
		feed.getSharedPreferences("tencent", 0).edit().putString("access_token", "kept")
				.putLong("expires_time", System.currentTimeMillis() + 3600000).commit();
		click(edit, R.id.tencent_weibo_mark);
		assertTrue(((CheckBox) edit.findViewById(R.id.tencent_weibo_mark)).isChecked());
		click(edit, R.id.submit);
		waitFor(() -> ShadowToast.showedToast("新浪微博授权已过期,请重新绑定") && ShadowToast.showedToast("分享到腾讯微博失败"));
		assertEquals(post.getInt("forward_count"), forwardCount("idol/feed_info", post.getString("_id")));
	}

	/** Tokens kept as a bind would keep them, an hour from expiring; the sign-in services make none here. */
	static void keepTokens(Context context) {
		long expires = System.currentTimeMillis() + 3600000;
		context.getSharedPreferences("sina_weibo", 0).edit().putString("access_token", "kept-sina").putLong("expires_time", expires).commit();
		context.getSharedPreferences("tencent", 0).edit().putString("access_token", "kept-qq").putString("openid", "me")
				.putLong("expires_time", expires).commit();
	}

	/** Checks the three targets (the sign-in still refuses, a kept token keeps them checked) and shares. */
	private static void shareToAll(ShareEditActivity edit) {
		click(edit, R.id.sina_weibo_mark);
		click(edit, R.id.tencent_weibo_mark);
		click(edit, R.id.qq_space_mark);
		click(edit, R.id.submit);
		assertTrue(edit.isFinishing());
		waitFor(() -> ShadowToast.showedToast("分享到新浪微博成功") && ShadowToast.showedToast("分享到腾讯微博成功")
				&& ShadowToast.showedToast("分享到QQ空间成功"));
	}

	/** Logged in, following the idol: the main screen, on the idol feed. */
	static MainActivity openFeed() throws Exception {
		JSONObject me = signedIn();
		api("friend/add", "access_token", me.getString("access_token"), "friend_ids", IDOL);
		return startApp();
	}

	/** The idol's newest post, as the server has it now. */
	static JSONObject firstPost() throws Exception {
		return api("idol/feed_user", "idol_id", IDOL).getJSONArray("feeds").getJSONObject(0);
	}

	private static ShareEditActivity openEditor(Activity feed) {
		shareMenu(feed, "分享到微博");
		return next(feed, ShareEditActivity.class);
	}

	/** Opens the share menu of the first post in the idol feed and picks an item. */
	static void shareMenu(Activity feed, String item) {
		ListView list = ((PullToRefreshListView) feed.findViewById(R.id.idol_news)).getRefreshableView();
		waitFor(() -> rows(list).getCount() > 0);
		rows(list).getView(0, null, list).findViewById(R.id.share).performClick();
		pick(item);
	}

	private static String shareText(ShareEditActivity edit) {
		return ((EditText) edit.findViewById(R.id.share_content)).getText().toString();
	}

	static String lastLog(String tag) {
		List<LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).msg;
	}

	private static Adapter rows(ListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** A post's forward_count, as the server has it now (action: idol/feed_info or fans/feed_info). */
	private static int forwardCount(String action, String id) {
		try {
			return api(action, "feed_id", id).getInt("forward_count");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
