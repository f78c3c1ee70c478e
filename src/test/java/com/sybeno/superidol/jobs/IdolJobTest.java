package com.sybeno.superidol.jobs;

import static com.sybeno.superidol.jobs.SquareJobTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.activity.IdolDetailActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.SearchIdolActivity;
import com.sybeno.superidol.activity.SettingActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import server.State;
import server.StubServer;

/** The idol tab: the feed of followed idols, supports, idol pages, following, the right pane and idol search. */
public class IdolJobTest extends AppTest {

	static final String LIN_XIAOYU = "000000000000000000000102", CHEN_XING = "000000000000000000000103",
			WANG_CHEN = "000000000000000000000105";

	@Test
	public void feedOfLocallyFollowedIdolsRefreshesOnTheTipAndPagesBack() throws Exception {
		MainActivity main = startApp();
		Activity tab = currentTab(main);
		PullToRefreshListView feed = tab.findViewById(R.id.idol_news);
		ListView rows = feed.getRefreshableView();
		waitFor(() -> ShadowToast.showedToast(tab.getString(R.string.refresh_no_data)));
		assertEquals(0, rows.getAdapter().getCount());

		follow(main, "陈星");
		pull(feed, true);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		String newest = postId(rows, 0);
		// one more idol followed: the tip counts its posts newer than the feed's newest, a tap brings them in
		follow(main, "王晨");
		String both = CHEN_XING + "," + WANG_CHEN;
		int unread = api("idol/unread_count", "idol_ids", both, "since_id", newest).getInt("count");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		TextView tip = tab.findViewById(R.id.feed_tip);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("有" + unread + "条新动态", tip.getText().toString());
		tip.performClick();
		assertEquals(View.GONE, tip.getVisibility());
		waitFor(() -> rows.getAdapter().getCount() == 20);
		// pulled up at the end: the older posts, then no more
		int total = api("idol/feed", "idol_ids", both).getInt("total");
		rows.setSelection(19);
		pull(feed, false);
		waitFor(() -> rows.getAdapter().getCount() == total);
		rows.setSelection(total - 1);
		pull(feed, false);
		waitFor(() -> ShadowToast.showedToast(tab.getString(R.string.no_more_data)));

		// the next start shows the feed kept in the status table
		newProcess();
		Activity again = currentTab(startApp());
		assertEquals(total, again.<PullToRefreshListView>findViewById(R.id.idol_news).getRefreshableView().getAdapter().getCount());
	}

	@Test
	public void joinFeedsShowAndAFeedOfAnUnknownTypeLeavesTheRestListed() throws Exception {
		// 陈星 joins an activity (a join feed's body is the activity's name), then posts a kind the app does not know
		State s = StubServer.started;
		synchronized (s) {
			for (String type : new String[] { "join", "share" }) {
				State.Feed f = new State.Feed();
				f.id = s.newId();
				f.userId = CHEN_XING;
				f.feedType = type;
				f.createTime = "2013-07-03 10:00:00";
				f.body = "join".equals(type) ? "夏日歌会" : State.contentBody(Map.of("text", "分享一首歌"));
				s.idolFeeds.add(f);
			}
		}
		signedInFollowing(CHEN_XING);
		ListView rows = currentTab(startApp()).<PullToRefreshListView>findViewById(R.id.idol_news).getRefreshableView();
		// the unknown one alone is left out: the join row, then her seeded post
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("参加了活动夏日歌会",
				((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.action)).getText().toString());
		assertEquals("000000000000000000000202", postId(rows, 1));
	}

	@Test
	public void supportsAPostAndTheSupportStaysAfterARefresh() throws Exception {
		JSONObject me = signedInFollowing(CHEN_XING);
		Activity tab = currentTab(startApp());
		PullToRefreshListView feed = tab.findViewById(R.id.idol_news);
		ListView rows = feed.getRefreshableView();
		// logged in, the feed follows the account's idols
		waitFor(() -> rows.getChildCount() > 0);
		String post = postId(rows, 0);
		int before = api("idol/feed_info", "feed_id", post).getInt("support_count");

		rows.getChildAt(0).findViewById(R.id.support).performClick();
		waitFor(() -> ShadowToast.showedToast(tab.getString(R.string.support_success)));
		String supported = "共" + (before + 1) + "人支持他";
		assertEquals(supported, ((TextView) rows.getChildAt(0).findViewById(R.id.support_count)).getText().toString());
		pull(feed, true);
		settle(feed);
		assertEquals(supported, ((TextView) rows.getChildAt(0).findViewById(R.id.support_count)).getText().toString());
		assertTrue(api("idol/feed_info", "feed_id", post).getJSONArray("supports").toString().contains(me.getString("_id")));

		rows.getChildAt(0).findViewById(R.id.support).performClick();
		waitFor(() -> ShadowToast.showedToast(tab.getString(R.string.unsupport_success)));
		pull(feed, true);
		settle(feed);
		assertEquals(before, api("idol/feed_info", "feed_id", post).getInt("support_count"));
	}

	@Test
	public void supportsAPostFromTheHeaderOfItsPage() throws Exception {
		// 林小雨 comments on a post of 陈星's: her feed quotes it, the quote opens the post's page
		String post = "000000000000000000000202";
		CommentJobTest.comment(CommentJobTest.login("linxiaoyu@idol.example"), post, "idol_feed", "恭喜杀青!");
		signedInFollowing(LIN_XIAOYU);
		Activity tab = currentTab(startApp());
		ListView feed = tab.<PullToRefreshListView>findViewById(R.id.idol_news).getRefreshableView();
		int before = api("idol/feed_info", "feed_id", post).getInt("support_count");
		// the count on opening the page, and after a tap: supported, then (opened again) taken back
		for (int[] step : new int[][] { { before, before + 1 }, { before + 1, before } }) {
			View[] quote = new View[1];
			waitFor(() -> (quote[0] = PostJobTest.quoting(feed)) != null);
			quote[0].performClick();
			CommentActivity page = next(tab, CommentActivity.class);
			assertEquals(post, page.getIntent().getStringExtra("trendId"));
			View head = PostJobTest.header(page.commentView.mListView);
			TextView count = head.findViewById(R.id.tvVoteCount), support = head.findViewById(R.id.support);
			TextView author = head.findViewById(R.id.idol_name);
			// the count first shows the number the feed passed on; a tap counts once the post itself has loaded
			waitFor(() -> "陈星".equals(author.getText().toString()) && (step[0] + "支持").equals(count.getText().toString()));
			support.performClick();
			waitFor(() -> String.valueOf(step[1]).equals(support.getText().toString()));
			page.finish();
		}
	}

	@Test
	public void noSupportOfOnesOwnPostNorWhenLoggedOut() throws Exception {
		MainActivity main = startApp();
		Activity tab = currentTab(main);
		follow(main, "陈星");
		PullToRefreshListView feed = tab.findViewById(R.id.idol_news);
		pull(feed, true);
		waitFor(() -> feed.getRefreshableView().getChildCount() > 0);
		feed.getRefreshableView().getChildAt(0).findViewById(R.id.support).performClick();
		next(tab, LgRegesterActivity.class);

		// the idol herself, on her own page (tab 6)
		newProcess();
		Activity own = currentTab(ownIdolPage());
		ListView rows = own.<PullToRefreshListView>findViewById(R.id.idol_news).getRefreshableView();
		waitFor(() -> rows.getChildCount() > 1);
		rows.getChildAt(1).findViewById(R.id.support).performClick();
		assertEquals(own.getString(R.string.not_allow), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anIdolsPageFromTheFeedAndOnesOwnIdolPage() throws Exception {
		signedInFollowing(WANG_CHEN);
		Activity tab = currentTab(startApp());
		ListView feed = tab.<PullToRefreshListView>findViewById(R.id.idol_news).getRefreshableView();
		waitFor(() -> feed.getChildCount() > 0);
		feed.getChildAt(0).findViewById(R.id.idol_name).performClick();
		IdolDetailActivity page = next(tab, IdolDetailActivity.class);
		JSONObject idol = api("user/info", "user_id", WANG_CHEN);
		TextView name = page.findViewById(R.id.idol_name);
		waitFor(() -> "王晨".equals(name.getText().toString()));
		assertEquals("关注人数" + idol.getLong("hot"), ((TextView) page.findViewById(R.id.attention)).getText().toString());
		assertEquals("活跃指数25", ((TextView) page.findViewById(R.id.liveness)).getText().toString());
		assertEquals(idol.getString("profile"), ((TextView) page.findViewById(R.id.idol_info)).getText().toString());
		PullToRefreshListView posts = page.findViewById(R.id.idol_news);
		waitFor(() -> posts.getRefreshableView().getAdapter().getCount() == 1 + 20);
		int total = api("idol/feed_user", "idol_id", WANG_CHEN).getInt("total");
		posts.getRefreshableView().setSelection(20);
		pull(posts, false);
		waitFor(() -> posts.getRefreshableView().getAdapter().getCount() == 1 + total);
		click(page, R.id.btn_back);
		assertTrue(page.isFinishing());

		// her own page is the personal tab of the idol's account; its button opens the settings
		newProcess();
		MainActivity idolMain = ownIdolPage();
		Activity own = currentTab(idolMain);
		TextView ownName = own.findViewById(R.id.idol_name);
		waitFor(() -> "林小雨".equals(ownName.getText().toString()));
		click(own, R.id.btn_add);
		assertTrue(currentTab(idolMain) instanceof SettingActivity);
	}

	@Test
	public void followsAndUnfollowsAnIdolFromItsPageAndTheRightPane() throws Exception {
		JSONObject me = signedIn();
		String token = me.getString("access_token");
		MainActivity main = startApp();
		Activity tab = currentTab(main);
		PullToRefreshListView feed = tab.findViewById(R.id.idol_news);
		ListView mine = main.rightView.getView().<PullToRefreshListView>findViewById(R.id.listAttenionIdols).getRefreshableView();
		waitFor(() -> ShadowToast.showedToast("您还没有关注的偶像,赶紧去关注哦！"));

		// from the right pane: the idol joins "my idols" and its posts come into the feed
		follow(main, "陈星");
		waitFor(() -> mine.getAdapter().getCount() == 1);
		assertEquals("陈星", ((FriendBean) mine.getAdapter().getItem(0)).idol.nickName);
		assertTrue(followed(token).contains(CHEN_XING));
		pull(feed, true);
		waitFor(() -> feed.getRefreshableView().getChildCount() > 0);

		// from the idol's page
		openFromRightPane(main, "王晨");
		IdolDetailActivity page = next(main, IdolDetailActivity.class);
		ImageView add = page.findViewById(R.id.btn_add);
		waitFor(() -> "王晨".equals(page.<TextView>findViewById(R.id.idol_name).getText().toString()));
		assertEquals(R.drawable.btn_add, shadowOf(add.getDrawable()).getCreatedFromResId());
		add.performClick();
		waitFor(() -> ShadowToast.showedToast(page.getString(R.string.add_attention)));
		assertEquals(R.drawable.btn_cancel, shadowOf(add.getDrawable()).getCreatedFromResId());
		assertTrue(followed(token).contains(WANG_CHEN));
		pull(feed, true);
		waitFor(() -> feed.getRefreshableView().getAdapter().getCount() == 20);
		add.performClick();
		waitFor(() -> ShadowToast.showedToast(page.getString(R.string.cancel_attention)));
		assertFalse(followed(token).contains(WANG_CHEN));

		// unfollowed from the right pane: out of "my idols", its posts leave the feed
		follow(main, "陈星");
		waitFor(() -> mine.getAdapter().getCount() == 0);
		assertFalse(followed(token).contains(CHEN_XING));
		pull(feed, true);
		waitFor(() -> feed.getRefreshableView().getAdapter().getCount() == 0);
	}

	@Test
	public void loggedOutFollowsStayOnThePhoneAndNobodyFollowsHimself() throws Exception {
		MainActivity main = startApp();
		openFromRightPane(main, "苏梦");
		IdolDetailActivity page = next(main, IdolDetailActivity.class);
		waitFor(() -> "苏梦".equals(page.<TextView>findViewById(R.id.idol_name).getText().toString()));
		click(page, R.id.btn_add);
		assertTrue(IOUtils.isAttention(page, "000000000000000000000104"));
		click(page, R.id.btn_add);
		assertFalse(IOUtils.isAttention(page, "000000000000000000000104"));

		// the idol's own account: following herself is refused, from the right pane and from her page
		newProcess();
		Constant.setCurrentUserJson(RuntimeEnvironment.getApplication(), idolLogin().toString());
		MainActivity idol = startApp();
		follow(idol, "林小雨");
		assertEquals("亲,不能关注自己哦!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRightPaneListsMyIdolsAndAllIdolsInSections() throws Exception {
		// idols followed on another phone: my idols, the most active first
		JSONObject me = signedInFollowing(WANG_CHEN);
		api("friend/add", "access_token", me.getString("access_token"), "friend_ids", CHEN_XING);
		MainActivity main = startApp();
		ListView mine = main.rightView.getView().<PullToRefreshListView>findViewById(R.id.listAttenionIdols).getRefreshableView();
		waitFor(() -> mine.getAdapter().getCount() == 2);
		assertEquals("陈星", ((FriendBean) mine.getAdapter().getItem(0)).idol.nickName);
		assertEquals("王晨", ((FriendBean) mine.getAdapter().getItem(1)).idol.nickName);
		mine.getAdapter().getView(1, null, mine).performClick();
		assertEquals(WANG_CHEN, next(main, IdolDetailActivity.class).getIntent().getStringExtra("userId"));

		// all idols: recommended, newest and all sections
		ListView all = main.rightView.getView().<PullToRefreshListView>findViewById(R.id.listAllIdols).getRefreshableView();
		waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > 8);
		StringBuilder titles = new StringBuilder();
		int allSection = 0;
		for (int i = 0; i < all.getAdapter().getCount(); i++) {
			FriendBean row = (FriendBean) all.getAdapter().getItem(i);
			if (row.idol.idolType != 0) {
				titles.append(row.idol.idolTypeTitle);
				allSection = i;
			}
		}
		assertEquals("推荐最新所有", titles.toString());
		assertEquals(View.VISIBLE, main.rightView.getView().findViewById(R.id.imgNewSign).getVisibility());
		// the "all" section by followers, medals on its first three
		int[] medals = { R.drawable.attention_first, R.drawable.attention_second, R.drawable.attention_third };
		long hot = Long.MAX_VALUE;
		for (int i = allSection + 1; i < all.getAdapter().getCount(); i++) {
			ImageView medal = all.getAdapter().getView(i, null, all).findViewById(R.id.imgRanking);
			int place = i - allSection - 1;
			assertEquals(place < 3 ? View.VISIBLE : View.GONE, medal.getVisibility());
			if (place < 3) assertEquals(medals[place], shadowOf(medal.getDrawable()).getCreatedFromResId());
			assertTrue(((FriendBean) all.getAdapter().getItem(i)).idol.hotCount <= hot);
			hot = ((FriendBean) all.getAdapter().getItem(i)).idol.hotCount;
		}
		// the tab's button shows the right pane
		click(currentTab(main), R.id.idol_list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(MainActivity.slidingView.getScrollX() > 0);
	}

	@Test
	public void searchesIdolsFollowsOneAndTheRightPaneFollows() throws Exception {
		signedIn();
		MainActivity main = startApp();
		click(main, R.id.tvSearch);
		ShadowActivity.IntentForResult started = shadowOf((Activity) main).getNextStartedActivityForResult();
		SearchIdolActivity search = org.robolectric.Robolectric.buildActivity(SearchIdolActivity.class, started.intent).setup().get();
		click(search, R.id.btnSearch);
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
		RegisterJobTest.type(search, R.id.tvSearchIdol, "没有这个人");
		click(search, R.id.btnSearch);
		waitFor(() -> "亲,您搜索的偶像不存在哦".equals(ShadowToast.getTextOfLatestToast()));
		RegisterJobTest.type(search, R.id.tvSearchIdol, "陈");
		click(search, R.id.btnSearch);
		ListView found = search.<PullToRefreshListView>findViewById(R.id.listSearchIdols).getRefreshableView();
		waitFor(() -> found.getChildCount() == 1);
		found.getChildAt(0).findViewById(R.id.imgAttentionState).performClick();
		waitFor(() -> ShadowToast.showedToast(search.getString(R.string.add_attention)));
		search.finish();
		shadowOf((Activity) main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		ListView mine = main.rightView.getView().<PullToRefreshListView>findViewById(R.id.listAttenionIdols).getRefreshableView();
		waitFor(() -> mine.getAdapter().getCount() == 1);
		assertEquals("陈星", ((FriendBean) mine.getAdapter().getItem(0)).idol.nickName);
	}

	/** A new account kept as the logged-in user, following the idol. */
	static JSONObject signedInFollowing(String idolId) throws Exception {
		JSONObject me = signedIn();
		api("friend/add", "access_token", me.getString("access_token"), "friend_ids", idolId);
		return me;
	}

	/** The seeded idol 林小雨's account, as the login answers it. */
	static JSONObject idolLogin() throws Exception {
		return api("user/login", "username", "linxiaoyu@idol.example", "password", "idol123");
	}

	/** The idol logged in, her personal item of the left menu: her own idol page, tab 6. */
	static MainActivity ownIdolPage() throws Exception {
		Constant.setCurrentUserJson(RuntimeEnvironment.getApplication(), idolLogin().toString());
		MainActivity main = startApp();
		click(main, R.id.menu_personal);
		assertEquals(MainActivity.TABS[6], MainActivity.tabHost.getCurrentTabTag());
		assertTrue(currentTab(main) instanceof IdolDetailActivity);
		return main;
	}

	/** The id of the post the feed shows at the position. */
	static String postId(ListView rows, int position) {
		Cursor row = (Cursor) rows.getAdapter().getItem(position);
		return row.getString(row.getColumnIndexOrThrow("_id"));
	}

	static String followed(String token) throws Exception {
		return api("friend/idol_list", "access_token", token, "friend_role", "idol").toString();
	}

	/** The row of the idol in the right pane's list of all idols (its "all" section). */
	static View rightPaneRow(MainActivity main, String nickname) {
		ListView rows = main.rightView.getView().<PullToRefreshListView>findViewById(R.id.listAllIdols).getRefreshableView();
		// the "all" section comes first, the recommended and newest sections (the only place of one's own idol account) next
		settle();
		for (int i = rows.getAdapter().getCount() - 1; i >= 0; i--) {
			if (nickname.equals(((FriendBean) rows.getAdapter().getItem(i)).idol.nickName)) {
				return rows.getAdapter().getView(i, null, rows);
			}
		}
		throw new AssertionError("no " + nickname + " in the right pane");
	}

	/** Taps the follow button of the idol in the right pane. */
	static void follow(MainActivity main, String nickname) {
		rightPaneRow(main, nickname).findViewById(R.id.imgAttentionState).performClick();
	}

	static void openFromRightPane(MainActivity main, String nickname) {
		rightPaneRow(main, nickname).performClick();
	}

	/** Waits until the list's refresh has ended and its header is back. */
	static void settle(PullToRefreshListView list) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return list.getScrollY() == 0;
		});
	}
}
