/*
 * Drives the app's fan screens under Robolectric. Each test prepares accounts through api calls,
 * starts MainActivity, reaches a screen from the left menu, and checks views and adapter items
 * against seeded data or against what the same api reports. The helpers chain: searchAndOpen goes
 * through openRanking and results to reach a fan page, while rows, row and list read nicknames
 * straight from the adapter behind a screen's PullToRefreshListView. Loads are awaited with
 * waitFor conditions, and a screen started by a click is picked up with next. Several checks
 * tolerate accounts added by other tests, so they compare order or the tail of a list instead of a
 * whole list.
 */
package com.sybeno.superidol.jobs;

import static com.sybeno.superidol.jobs.SquareJobTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.AttentionActivity;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.FansRankingActivity;
import com.sybeno.superidol.activity.FansRankingListActivity;
import com.sybeno.superidol.activity.FansSearchActivity;
import com.sybeno.superidol.activity.IdolDetailActivity;
import com.sybeno.superidol.activity.LgLoginActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.MessageActivity;
import com.sybeno.superidol.activity.MessageFriendsActivity;
import com.sybeno.superidol.activity.MessageTalkActivity;
import com.sybeno.superidol.activity.SettingActivity;
import com.sybeno.superidol.db.SquareTable;
import com.sybeno.superidol.metadata.Fans;
import com.sybeno.superidol.metadata.FansRank;
import com.sybeno.superidol.metadata.TotalFansRank;
import com.sybeno.superidol.widget.IndicateView;
import com.sybeno.superidol.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Fan pages, following fans, follow lists, the leaderboards and the fan search, from the left menu. */
public class FansJobTest extends AppTest {

	/**
	 * Ids of seeded accounts that the tests search for, follow and look for in rankings; the code
	 * ties 星星点灯 to XINGXING, 雨迷小白 to XIAOBAI and 雨迷阿花 to AHUA.
	 */
	static final String YUDI_IDOL = "000000000000000000000102", XIAOFENSI = "000000000000000000000107",
			AHUA = "000000000000000000000151", XIAOBAI = "000000000000000000000152", XINGXING = "000000000000000000000153",
			MENGLIHUA = "000000000000000000000154";

	@Test
	public void ownPageFromTheMenuAndAFansPageFromTheSearchWithTheirLevels() throws Exception {
		// Twenty days online and one followed idol; the level3 badge checked below is expected for
		// this account.
		JSONObject me = signedInFan(20, YUDI_IDOL);
		for (String text : new String[] { "第一条", "第二条" }) {
			// Two text posts from this account under YUDI_IDOL, so the page should count 动态（2）,
			// with the second one on top.
			api("content/add", "access_token", me.getString("access_token"), "content_type", "text", "text", text, "idol_id", YUDI_IDOL);
		}
		MainActivity main = startApp();
		main.findViewById(R.id.menu_personal).performClick();
		FansDetailActivity own = (FansDetailActivity) currentTab(main);
		// Both counts are awaited together, so the page has loaded its profile and its feed before
		// anything is read.
		waitFor(() -> text(own, R.id.idol_num).equals("1偶像") && text(own, R.id.feed_count).equals("动态（2）"));
		// my posts, newest first
		ListView posts = ((PullToRefreshListView) own.findViewById(R.id.feed_list)).getRefreshableView();
		assertEquals(2, posts.getAdapter().getCount());
		// Adapter items are Cursor rows, decoded with SquareTable.parseCursor; 第二条 at index 0
		// proves newest-first order.
		assertEquals("第二条", SquareTable.parseCursor((Cursor) posts.getAdapter().getItem(0)).content);
		assertEquals(me.getString("nickname"), text(own, R.id.fans_name));
		// the white name on the red header; the profile link and the settings button say what they are
		assertEquals(own.getResources().getColor(R.color.main_red), ((ColorDrawable) ((View) own.findViewById(R.id.fans_img).getParent()).getBackground()).getColor());
		assertEquals("详细资料", text(own, R.id.detail_info));
		assertEquals("设置", own.findViewById(R.id.imgAdd).getContentDescription());
		assertLevel(own, R.drawable.user_level3);
		// The private-message bar is hidden on one's own page and shown on another fan's page.
		assertEquals(View.GONE, own.findViewById(R.id.layoutPriMsg).getVisibility());
		click(own, R.id.imgAdd);
		// The extra defaults to false here, so a settings screen started without it fails the
		// check.
		assertTrue(next(own, SettingActivity.class).getIntent().getBooleanExtra("isFromPersonInfo", false));

		FansDetailActivity fan = searchAndOpen(main, "星星", XINGXING);
		waitFor(() -> text(fan, R.id.fans_name).equals("星星点灯"));
		assertLevel(fan, R.drawable.user_level5);
		assertEquals("2偶像", text(fan, R.id.idol_num));
		assertEquals("0\n关注者", text(fan, R.id.follower_num));
		assertEquals(View.VISIBLE, fan.findViewById(R.id.layoutPriMsg).getVisibility());
		// a private letter to this fan
		click(fan, R.id.layoutPriLetter);
		// The letter carries the viewed fan's id as friendId.
		assertEquals(XINGXING, shadowOf(fan).getNextStartedActivity().getStringExtra("friendId"));
	}

	@Test
	public void followAndUnfollowAFanChangeTheCountsOnBothPages() throws Exception {
		// A fresh account with no follows, so its own friends count starts at 0 below.
		JSONObject me = signedIn();
		MainActivity main = startApp();
		FansDetailActivity fan = searchAndOpen(main, "梦里", MENGLIHUA);
		// MENGLIHUA is seeded with one follower; waiting for it also makes sure the page has
		// loaded before the click.
		waitFor(() -> text(fan, R.id.follower_num).equals("1\n关注者"));

		// On another fan's page imgAdd toggles following; on one's own page the same id opens
		// settings.
		click(fan, R.id.imgAdd);
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// The backend, asked with this account's token, confirms the follow, not just the toast.
		assertTrue(api("user/info", "user_id", MENGLIHUA, "access_token", me.getString("access_token")).getBoolean("is_follow"));
		// The follower count is only checked after a pull on the feed list refreshes the page.
		pull(fan.findViewById(R.id.feed_list), true);
		waitFor(() -> text(fan, R.id.follower_num).equals("2\n关注者"));
		main.findViewById(R.id.menu_personal).performClick();
		FansDetailActivity own = (FansDetailActivity) currentTab(main);
		// A followed fan counts as a 好友 on one's own page, so the count goes from 0 to 1.
		waitFor(() -> text(own, R.id.friends_num).equals("1\n好友数"));

		// A second click unfollows, and both counts must return to 1 and 0.
		click(fan, R.id.imgAdd);
		waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		pull(fan.findViewById(R.id.feed_list), true);
		waitFor(() -> text(fan, R.id.follower_num).equals("1\n关注者"));
		main.findViewById(R.id.menu_personal).performClick();
		waitFor(() -> text(own, R.id.friends_num).equals("0\n好友数"));
	}

	@Test
	public void loggedOutAFansPageSendsFollowsListsAndLettersToRegister() throws Exception {
		MainActivity main = startApp();
		FansDetailActivity fan = searchAndOpen(main, "小粉丝", XIAOFENSI);
		// The count is read from the backend, not fixed, because other tests may follow XIAOFENSI.
		int followers = api("user/info", "user_id", XIAOFENSI).getInt("followers_count");
		waitFor(() -> text(fan, R.id.follower_num).equals(followers + "\n关注者"));
		// Logged out, the follow button starts registration instead of following; the count below
		// must be unchanged.
		click(fan, R.id.imgAdd);
		waitFor(() -> shadowOf(fan).peekNextStartedActivity() != null);
		next(fan, LgRegesterActivity.class);
		assertEquals(followers, api("user/info", "user_id", XIAOFENSI).getInt("followers_count"));
		click(fan, R.id.layoutPriLetter);
		next(fan, LgRegesterActivity.class);
		// The idol count still opens the follow list, and only that list sends the user on to
		// registration.
		click(fan, R.id.idol_num);
		AttentionActivity idols = next(fan, AttentionActivity.class);
		waitFor(() -> shadowOf(idols).peekNextStartedActivity() != null);
		next(idols, LgRegesterActivity.class);
	}

	@Test
	public void aFansFollowedIdolsFollowersAndFriendsOpenTheirPages() throws Exception {
		// Signed in, so each count opens its list instead of redirecting.
		signedIn();
		MainActivity main = startApp();
		FansDetailActivity fan = searchAndOpen(main, "小粉丝", XIAOFENSI);
		waitFor(() -> text(fan, R.id.idol_num).equals("2偶像"));
		// Each call names the count view, the list title, the seeded nicknames in order, the row
		// among them to open, and the page and id that row must open.
		followList(fan, R.id.idol_num, "我关注的偶像", List.of("陈星", "林小雨"), 1, IdolDetailActivity.class, YUDI_IDOL);
		followList(fan, R.id.follower_num, "关注我的", List.of("雨迷小白", "雨迷阿花"), 0, FansDetailActivity.class, XIAOBAI);
		followList(fan, R.id.friends_num, "我关注的好友", List.of("梦里花", "雨迷阿花"), 1, FansDetailActivity.class, AHUA);
	}

	/**
	 * A count on a fan page opens its list (title, nicknames ending with the seeded ones: other tests may follow this fan
	 * since); the row at {@code open} of those opens the page of {@code id}.
	 */
	private static void followList(FansDetailActivity fan, int count, String title, List<String> names, int open,
			Class<? extends Activity> page, String id) {
		click(fan, count);
		AttentionActivity list = next(fan, AttentionActivity.class);
		assertEquals(title, text(list, R.id.tvTitle));
		List<String> shown = rows(list);
		// Rows added since seeding come before the seeded ones; with 4 rows and 2 seeded names,
		// newer is 2, rows 2 and 3 are compared and row 2 + open is clicked.
		int newer = shown.size() - names.size();
		// Math.max keeps subList in range when the list is shorter than expected; the comparison
		// then fails on size.
		assertEquals(names, shown.subList(Math.max(newer, 0), shown.size()));
		row(list, newer + open).performClick();
		// Idol pages and fan pages both receive the id as the userId extra.
		assertEquals(id, next(list, page).getIntent().getStringExtra("userId"));
	}

	@Test
	public void rankingTabShowsTodaysStarsTheTopEightAndTheFanRankingOfEachFollowedIdol() throws Exception {
		// 250 days online, all of them today
		String id = signedInFan(250, YUDI_IDOL + ",000000000000000000000103").getString("_id");
		MainActivity main = startApp();
		FansRankingActivity ranking = openRanking(main);

		Gallery stars = ranking.findViewById(R.id.showcase);
		List<String> starIds = new ArrayList<String>();
		// Gallery items are TotalFansRank entries; only their uids are kept.
		for (int i = 0; i < stars.getAdapter().getCount(); i++) starIds.add(((TotalFansRank) stars.getAdapter().getItem(i)).uid);
		// The list itself is the failure message, so a wrong order shows what was ranked.
		assertTrue(starIds.toString(), starIds.indexOf(id) >= 0 && starIds.indexOf(id) < starIds.indexOf(XIAOBAI));
		// One indicator child per star in the gallery.
		assertEquals(starIds.size(), ((IndicateView) ranking.findViewById(R.id.indicator)).getChildCount());
		List<String> heads = new ArrayList<String>();
		for (int head : new int[] { R.id.total_head1, R.id.total_head2, R.id.total_head3, R.id.total_head4, R.id.total_head5,
				R.id.total_head6, R.id.total_head7, R.id.total_head8 }) {
			// Each of the eight head views holds its TotalFansRank as a tag.
			heads.add(((TotalFansRank) ranking.findViewById(head).getTag()).uid);
		}
		// The 250-day account must rank above AHUA, and AHUA above XIAOBAI.
		assertTrue(heads.toString(), heads.indexOf(id) >= 0 && heads.indexOf(id) < heads.indexOf(AHUA)
				&& heads.indexOf(AHUA) < heads.indexOf(XIAOBAI));
		// a star of the day opens that fan's page
		stars.performItemClick(null, starIds.indexOf(XIAOBAI), 0);
		assertEquals(XIAOBAI, next(ranking, FansDetailActivity.class).getIntent().getStringExtra("userId"));

		// the fan ranking of each followed idol, newest follow first: 林小雨's fans are 雨滴
		ListView list = ((PullToRefreshListView) ranking.findViewById(R.id.ranking_list)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		FansRank yudi = (FansRank) list.getAdapter().getItem(1);
		assertEquals(YUDI_IDOL, yudi.idolId);
		assertEquals("雨滴", yudi.fansNick);
		// The fan count is compared to the length of the top list requested with count 100.
		assertEquals(api("top/fans_top_list", "idol_id", YUDI_IDOL, "count", "100").getJSONArray("users").length(), yudi.fansCount);
		// A row is built from the adapter at index 1 to inspect its heads and buttons.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("雨滴", ((TextView) row.findViewById(R.id.fans_nick)).getText().toString());
		// The new account outranks AHUA among this idol's fans, so it takes head1 and AHUA head2.
		assertEquals(id, ((Fans) row.findViewById(R.id.head1).getTag()).id);
		assertEquals(AHUA, ((Fans) row.findViewById(R.id.head2).getTag()).id);
		row.findViewById(R.id.head2).performClick();
		assertEquals(AHUA, next(ranking, FansDetailActivity.class).getIntent().getStringExtra("userId"));
		row.findViewById(R.id.more).performClick();
		assertEquals(YUDI_IDOL, next(ranking, FansRankingListActivity.class).getIntent().getStringExtra("idolId"));
	}

	@Test
	public void loggedOutTheRankingShowsTheLoginTipAndALoadWithoutNetworkIsRetriedFromTheMenu() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected info is kept so the network can be restored after the failed load.
		NetworkInfo connected = manager.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(manager);
		MainActivity main = startApp();
		// The network is dropped after the app starts, so only the ranking load meets no
		// connection.
		network.setActiveNetworkInfo(null);
		main.findViewById(R.id.menu_ranking).performClick();
		FansRankingActivity ranking = (FansRankingActivity) currentTab(main);
		// isLoadError is a static flag on FansRankingActivity; it is expected to be true after the
		// failure and false again after the retry below.
		waitFor(() -> FansRankingActivity.isLoadError);
		assertEquals("加载排行榜出错", ShadowToast.getTextOfLatestToast());
		network.setActiveNetworkInfo(connected);
		// Tapping the same menu entry again retries the load.
		main.findViewById(R.id.menu_ranking).performClick();
		Gallery stars = ranking.findViewById(R.id.showcase);
		waitFor(() -> stars.getAdapter().getCount() > 0);
		assertFalse(FansRankingActivity.isLoadError);

		// Logged out, a login prompt is shown, it opens LgLoginActivity, and the followed-idol
		// list stays empty.
		assertEquals(View.VISIBLE, ranking.findViewById(R.id.login).getVisibility());
		click(ranking, R.id.login);
		next(ranking, LgLoginActivity.class);
		assertEquals(0, ((PullToRefreshListView) ranking.findViewById(R.id.ranking_list)).getRefreshableView().getAdapter().getCount());
	}

	@Test
	public void fullRankingsShowMyRankOverallAndAmongAnIdolsFans() throws Exception {
		// 150 days online places this account between AHUA and XIAOBAI in the overall ranking.
		JSONObject me = signedInFan(150, YUDI_IDOL);
		MainActivity main = startApp();
		FansRankingActivity ranking = openRanking(main);

		click(ranking, R.id.more);
		FansRankingListActivity total = next(ranking, FansRankingListActivity.class);
		List<String> all = rankedIds(total);
		// rankedIds skips header rows, so index + 1 is the rank; e.g. index 4 gives "第5名".
		int rank = all.indexOf(me.getString("_id")) + 1;
		assertTrue(all.toString(), all.indexOf(AHUA) < rank - 1 && rank - 1 < all.indexOf(XIAOBAI));
		assertEquals("我的当前排名第" + rank + "名", text(total, R.id.rank_squence));
		// a row opens that fan's page
		ListView list = ((PullToRefreshListView) total.findViewById(R.id.ranking)).getRefreshableView();
		// List positions include the one header row (my rank), so a fan at index 3 sits at
		// position 4.
		list.performItemClick(null, all.indexOf(AHUA) + 1, 0);
		assertEquals(AHUA, next(total, FansDetailActivity.class).getIntent().getStringExtra("userId"));

		// 林小雨's fans only
		ListView idols = ((PullToRefreshListView) ranking.findViewById(R.id.ranking_list)).getRefreshableView();
		// One followed idol gives one row.
		waitFor(() -> idols.getAdapter().getCount() == 1);
		idols.getAdapter().getView(0, null, idols).findViewById(R.id.more).performClick();
		FansRankingListActivity yudi = next(ranking, FansRankingListActivity.class);
		List<String> fans = rankedIds(yudi);
		// The idol's fan ranking must hold its seeded fans and not MENGLIHUA.
		assertTrue(fans.toString(), fans.containsAll(List.of(AHUA, XIAOBAI, XINGXING)) && !fans.contains(MENGLIHUA));
		assertEquals("我的当前排名第" + (fans.indexOf(me.getString("_id")) + 1) + "名", text(yudi, R.id.rank_squence));
	}

	@Test
	public void tappingMyRankInTheFullRankingOpensNothing() throws Exception {
		signedInFan(150, YUDI_IDOL);
		FansRankingActivity ranking = openRanking(startApp());
		click(ranking, R.id.more);
		FansRankingListActivity total = next(ranking, FansRankingListActivity.class);
		// Called to wait for the ranking to load; the ids are not used.
		rankedIds(total);
		ListView list = ((PullToRefreshListView) total.findViewById(R.id.ranking)).getRefreshableView();
		// When signed in, one header row holds my rank, and position 0 is that header.
		assertEquals(1, list.getHeaderViewsCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		assertEquals(null, shadowOf(total).getNextStartedActivity());
		// Tapping the header starts nothing and leaves the screen open.
		assertFalse(total.isFinishing());
	}

	@Test
	public void loggedOutTheFullRankingHasNoRankOfMine() throws Exception {
		FansRankingActivity ranking = openRanking(startApp());
		click(ranking, R.id.more);
		FansRankingListActivity total = next(ranking, FansRankingListActivity.class);
		assertTrue(rankedIds(total).size() > 1);
		// Logged out, the full ranking has no header row.
		assertEquals(0, ((PullToRefreshListView) total.findViewById(R.id.ranking)).getRefreshableView().getHeaderViewsCount());
	}

	@Test
	public void fanSearchNeedsANameListsMatchesAndFromTheFriendPickerOpensTheConversation() throws Exception {
		signedIn();
		MainActivity main = startApp();
		FansRankingActivity ranking = openRanking(main);
		click(ranking, R.id.search);
		FansSearchActivity search = next(ranking, FansSearchActivity.class);
		((EditText) search.findViewById(R.id.search_keyword)).setText("  ");
		click(search, R.id.go_search);
		assertEquals("亲,您还没有输入粉丝昵称哦", ShadowToast.getTextOfLatestToast());
		// newest account first; other tests' accounts may take such a name too
		List<String> found = results(search, "雨迷");
		// Every result must contain the keyword, with 雨迷小白 listed before 雨迷阿花.
		assertTrue(found.toString(), found.stream().allMatch(name -> name.contains("雨迷"))
				&& found.indexOf("雨迷小白") >= 0 && found.indexOf("雨迷小白") < found.indexOf("雨迷阿花"));
		assertEquals(List.of("乐迷老王"), results(search, "乐迷"));

		// 消息 → 私信 → the friend picker → its search
		main.findViewById(R.id.menu_message).performClick();
		MessageActivity messages = (MessageActivity) currentTab(main);
		click(messages, R.id.letter);
		// The letters list sits inside the messagePrivateLetter view, so it is looked up there.
		ListView letters = ((PullToRefreshListView) messages.findViewById(R.id.messagePrivateLetter).findViewById(R.id.listLetters))
				.getRefreshableView();
		// The first row of the letters list opens the friend picker.
		letters.getAdapter().getView(0, null, letters).performClick();
		MessageFriendsActivity picker = next(messages, MessageFriendsActivity.class);
		click(picker, R.id.search);
		FansSearchActivity pick = next(picker, FansSearchActivity.class);
		// The row is found by nickname, since other tests may add matching accounts.
		row(pick, results(pick, "雨迷").indexOf("雨迷阿花")).performClick();
		Intent talk = shadowOf(pick).getNextStartedActivity();
		assertEquals(MessageTalkActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals(AHUA, talk.getStringExtra("friendId"));
		// Picking a fan from the picker's search starts the conversation with friendId and
		// finishes both the search and the picker.
		assertTrue(pick.isFinishing());
		assertTrue(picker.isFinishing());
	}

	/** A logged-in account that has been online so many days and follows these idols, as done from another phone. */
	static JSONObject signedInFan(int days, String idols) throws Exception {
		JSONObject me = signedIn();
		// online_time is sent in minutes, 1440 a day; 150 days gives 216000.
		api("user/online_time", "access_token", me.getString("access_token"), "online_time", String.valueOf(days * 1440));
		api("friend/add", "access_token", me.getString("access_token"), "friend_ids", idols);
		return me;
	}

	/** Left menu 排行榜 (tab 3), once the overall ranking has loaded. */
	static FansRankingActivity openRanking(MainActivity main) {
		main.findViewById(R.id.menu_ranking).performClick();
		FansRankingActivity ranking = (FansRankingActivity) currentTab(main);
		// Waits until the gallery has at least one star; callers rely on the overall ranking
		// having loaded.
		waitFor(() -> ((Gallery) ranking.findViewById(R.id.showcase)).getAdapter().getCount() > 0);
		return ranking;
	}

	/** The ranking's fan search, a nickname, then the result with that id. */
	static FansDetailActivity searchAndOpen(MainActivity main, String name, String id) {
		FansRankingActivity ranking = openRanking(main);
		click(ranking, R.id.search);
		FansSearchActivity search = next(ranking, FansSearchActivity.class);
		// Called only to wait for the results; the nicknames are discarded.
		results(search, name);
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.result_list)).getRefreshableView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The loop does not stop at a match; next then takes the page that the click started.
			if (((Fans) list.getAdapter().getItem(i)).id.equals(id)) row(search, i).performClick();
		}
		return next(search, FansDetailActivity.class);
	}

	/** Types a name and searches: the nicknames found. */
	static List<String> results(FansSearchActivity search, String name) {
		((EditText) search.findViewById(R.id.search_keyword)).setText(name);
		click(search, R.id.go_search);
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.result_list)).getRefreshableView();
		// Waits for at least one result before reading the rows.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return rows(search);
	}

	/** The fans of a full ranking, in their order. */
	static List<String> rankedIds(FansRankingListActivity screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.ranking)).getRefreshableView();
		// Waits for more items than header rows, so at least one fan is ranked; reading starts
		// past the headers.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		List<String> ids = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) ids.add(((Fans) list.getAdapter().getItem(i)).id);
		return ids;
	}

	/** The nicknames shown in a screen's pull list, once it has rows. */
	static List<String> rows(Activity screen) {
		ListView list = list(screen);
		waitFor(() -> list.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		// Each nickname comes from a row built by row(), read from its tvNickName view.
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((TextView) row(screen, i).findViewById(R.id.tvNickName)).getText().toString());
		return names;
	}

	/**
	 * Asks the adapter for a new view with a null convertView, instead of reading the list's own
	 * child views.
	 */
	static View row(Activity screen, int position) {
		ListView list = list(screen);
		return list.getAdapter().getView(position, null, list);
	}

	private static ListView list(Activity screen) {
		// Search screens use result_list; every other screen passed here must have listLetters, or
		// the cast fails.
		View list = screen.findViewById(screen instanceof FansSearchActivity ? R.id.result_list : R.id.listLetters);
		return ((PullToRefreshListView) list).getRefreshableView();
	}

	/**
	 * The view with this id must be a TextView.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void assertLevel(Activity page, int drawable) {
		// Compares the resource id that the level image's drawable was created from, read through
		// the Robolectric shadow.
		assertEquals(drawable, shadowOf(((ImageView) page.findViewById(R.id.fans_level)).getDrawable()).getCreatedFromResId());
	}
}
