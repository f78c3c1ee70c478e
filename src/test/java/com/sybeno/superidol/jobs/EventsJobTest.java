/*
 * Drives the app's activities tab end to end under Robolectric against a test server. Each test
 * starts the app, moves between screens by clicking views and reading list adapters, and waits on
 * asynchronous loads with waitFor. It then checks what the server stored through api or call
 * requests. Some state is set up the way another client would do it, by calling the API directly
 * before the UI starts: gradeTwo, publishOffline, or a vote cast ahead of the screen's own. The
 * helpers at the bottom cover the recurring steps: openFromHot reaches an activity's page, says
 * clicks and reads the latest toast, and returnTo delivers a finished screen's result back to its
 * caller.
 */
package com.sybeno.superidol.jobs;

import static com.sybeno.superidol.jobs.RegisterJobTest.type;
import static com.sybeno.superidol.jobs.SquareJobTest.pull;
import static com.sybeno.superidol.jobs.SquarePublishJobTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.location.Address;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.ActiveActivity;
import com.sybeno.superidol.activity.ActiveAnswerActivity;
import com.sybeno.superidol.activity.ActiveDetailActivity;
import com.sybeno.superidol.activity.ActiveJoinMemberActivity;
import com.sybeno.superidol.activity.ActiveManagerAttendersActivity;
import com.sybeno.superidol.activity.ActiveSearchActivity;
import com.sybeno.superidol.activity.ActiveSubmitPhoneActivity;
import com.sybeno.superidol.activity.ActiveVoteActivity;
import com.sybeno.superidol.activity.ActivitySomeOneActivity;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.db.AppDatabase;
import com.sybeno.superidol.metadata.JoinMember;
import com.sybeno.superidol.widget.PullToRefreshListView;
import com.sybeno.superidol.activity.ActiveEditContentActivity;
import com.sybeno.superidol.activity.ActiveEditTimeActivity;
import com.sybeno.superidol.activity.ActiveForumActivity;
import com.sybeno.superidol.activity.ShareEditActivity;
import com.sybeno.superidol.activity.SquarePublishActivity;
import com.sybeno.superidol.activity.SquarePublishTextActivity;
import com.sybeno.superidol.metadata.SquareTrend;
import com.sybeno.superidol.activity.ActivePublishActivity;
import com.sybeno.superidol.activity.SquareIdolGridActivity;
import com.sybeno.superidol.activity.SquareNearLocatoinActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The activities tab: browse, search, an activity's page and taking part; publishing and managing one's own. */
public class EventsJobTest extends AppTest {

	/**
	 * Formats the start_time and end_time fields that publishOffline sends to activity/add, as
	 * local date-times to the second.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	@Test
	public void browsesHotOnlineAndNearbyOfflineActivitiesThenSearches() throws Exception {
		// The simulated fix is set before startApp, so any location lookup made while the app
		// starts already finds this position.
		phoneAt(LocationManager.NETWORK_PROVIDER, 31.23, 121.47); // Shanghai
		MainActivity main = startApp();
		main.findViewById(R.id.menu_active).performClick();
		ActiveActivity active = (ActiveActivity) currentTab(main);
		ListView hot = list(active, R.id.hot_active);
		// The hot list counts as loaded once it shows at least ten rows; checking the local cache
		// before that point would compare against a partial list.
		waitFor(() -> hot.getAdapter().getCount() >= 10);
		// The hot activities are also written to the local database, one cached row per shown row,
		// so the cursor's count must equal the adapter's. The try block closes the cursor even if
		// the assertion fails.
		try (Cursor cached = AppDatabase.getInstance(active).fetchAllActives()) {
			assertEquals(hot.getAdapter().getCount(), cached.getCount());
		}
		// Lets delayed main-looper work queued after the load run before the tabs are switched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// Each tab shows its own inner list, so the offline list is only read after its tab has
		// been picked.
		click(active, R.id.tab_offline);
		ListView offline = list(active, R.id.offline_active);
		waitFor(() -> offline.getAdapter().getCount() > 1);
		assertEquals("上海粉丝见面会", subject(offline, 0));
		// the tab's inner list shows with its pull view, which the layout hides until the tab is picked
		assertTrue(offline.isShown());
		click(active, R.id.tab_online);
		ListView online = list(active, R.id.online_active);
		waitFor(() -> online.getAdapter().getCount() > 1);
		// Picking another tab must hide the previous tab's list; both conditions are checked
		// together after the online list has loaded.
		assertTrue(online.isShown() && !offline.isShown());

		click(active, R.id.search);
		ActiveSearchActivity search = next(active, ActiveSearchActivity.class);
		((EditText) search.findViewById(R.id.search_keyword)).setText("偶像");
		click(search, R.id.go_search);
		ListView found = list(search, R.id.result_list);
		// A non-empty keyword must match more than one activity.
		waitFor(() -> found.getAdapter().getCount() > 1);
		((EditText) search.findViewById(R.id.search_keyword)).setText("");
		click(search, R.id.go_search);
		// Searching with an empty keyword still goes to the server. The empty result arrives
		// asynchronously, so the toast is polled instead of read at once.
		waitFor(() -> "没有搜索到相关活动呢".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theOnlineTabPickedAgainBeforeItsListCameShowsEachActivityOnce() {
		MainActivity main = startApp();
		main.findViewById(R.id.menu_active).performClick();
		ActiveActivity active = (ActiveActivity) currentTab(main);
		// Lets the hot list's first load finish, so only the online loads are in flight during the
		// rapid clicks below.
		settle();
		// online, hot, online again in one go: the first online load has not come back yet
		click(active, R.id.tab_online);
		click(active, R.id.tab_hot);
		click(active, R.id.tab_online);
		settle();
		ListView online = list(active, R.id.online_active);
		// Set.add returns false for a theme already seen, so a row repeated by the overlapping
		// online loads fails the assertion and names the repeated theme.
		Set<String> themes = new HashSet<String>();
		for (int i = 0; i < online.getAdapter().getCount(); i++) {
			assertTrue("shown twice: " + subject(online, i), themes.add(subject(online, i)));
		}
		// Guards against passing with an empty or one-row list, where no duplicate could appear.
		assertTrue(themes.size() > 1);
	}

	@Test
	public void marksInterestThenJoinsAnAnnouncementAndSeesItsMembers() throws Exception {
		JSONObject me = signedIn();
		ActiveDetailActivity detail = openFromHot(startApp(), "新专辑《雨季》发布会");
		TextView interest = detail.findViewById(R.id.tvInterestCount), joined = detail.findViewById(R.id.tvAttendCount);
		// The counts are read from the labels before acting, so the assertions that follow are
		// relative and do not depend on the seeded numbers.
		int interests = number(interest), joins = number(joined);
		click(detail, R.id.imgInterest);
		// The interest count is polled because the label only changes after the server answers.
		waitFor(() -> number(interest) == interests + 1);
		// joining takes the interest back
		click(detail, R.id.imgAttendBG);
		// Both conditions must hold in one check: the join count rises by one while the interest
		// count falls back to its old value. For example, 5 interested and 3 joined become 5 and
		// 4.
		waitFor(() -> number(joined) == joins + 1 && number(interest) == interests);
		// Confirms the same state on the server for this user: joined and no longer interested.
		JSONObject info = api("activity/activity_info", "activity_id", id(detail),
				"access_token", me.getString("access_token"));
		assertTrue(info.getBoolean("is_join"));
		assertFalse(info.getBoolean("is_interested"));

		click(detail, R.id.attendCountLayout);
		ActiveJoinMemberActivity members = next(detail, ActiveJoinMemberActivity.class);
		GridView fans = members.findViewById(R.id.user_grid), idols = members.findViewById(R.id.idol_grid);
		// The fans grid holds the old join count while the idol grid holds one. With 3 joined
		// before, the label reads 4 after the join, split into 3 fans and 1 idol.
		waitFor(() -> fans.getAdapter().getCount() == joins && idols.getAdapter().getCount() == 1);
		// The user who just joined is expected as the first fan in the grid.
		assertEquals(me.getString("_id"), ((JoinMember) fans.getAdapter().getItem(0)).id);
		assertEquals("苏梦", ((JoinMember) idols.getAdapter().getItem(0)).name);
		// Clicks the fan at position 1, the second in the grid, which must open a fan page.
		fans.performItemClick(null, 1, 1);
		next(members, FansDetailActivity.class);

		click(detail, R.id.layoutHaveInterest);
		ActiveJoinMemberActivity interested = next(detail, ActiveJoinMemberActivity.class);
		GridView interestedFans = interested.findViewById(R.id.user_grid);
		// The interested list keeps exactly one other fan, because this user's own interest was
		// taken back by joining.
		waitFor(() -> interestedFans.getAdapter().getCount() == 1);
		assertEquals("星辰", ((JoinMember) interestedFans.getAdapter().getItem(0)).name);
	}

	@Test
	public void takingPartNeedsALoginARunningActivityAndAnEndedOneShowsItsWinners() {
		MainActivity main = startApp();
		// With no one signed in, marking interest must open the register or login screen instead
		// of calling the server.
		ActiveDetailActivity announce = openFromHot(main, "新专辑《雨季》发布会");
		click(announce, R.id.imgInterest);
		next(announce, LgRegesterActivity.class);

		ActiveDetailActivity coming = openFromHot(main, "夏天乐队巡演预告");
		// An activity that has not started yet refuses to be joined with a toast, before any
		// request is made.
		says(coming, R.id.imgAttendBG, "亲，活动还没有开始哦,敬请期待");

		ActiveDetailActivity ended = openFromHot(main, "春季应援大作战");
		// An ended activity hides its bottom buttons, yet clicking the interest view still
		// produces the expiry toast.
		assertEquals(View.GONE, ended.findViewById(R.id.bottomButtonLayout).getVisibility());
		says(ended, R.id.imgInterest, "亲，该活动已经过期了哦");
		GridView winners = ended.findViewById(R.id.gridviewSupport);
		assertEquals(View.VISIBLE, ended.findViewById(R.id.layoutActiveWin).getVisibility());
		// The winners grid of the ended activity holds two entries.
		assertEquals(2, winners.getAdapter().getCount());
		View first = winners.getAdapter().getView(0, null, winners);
		assertEquals("小粉丝", text(first.findViewById(R.id.name)));
		first.performClick();
		// The first winner's page is opened with that user's id passed in the userId extra.
		assertEquals("000000000000000000000107", next(ended, FansDetailActivity.class).getIntent().getStringExtra("userId"));
	}

	@Test
	public void signsUpForAnOfflineActivityWithPhoneAndRemark() throws Exception {
		JSONObject me = signedIn();
		ActiveDetailActivity detail = openFromHot(startApp(), "上海粉丝见面会");
		TextView joined = detail.findViewById(R.id.tvAttendCount);
		int joins = number(joined);
		click(detail, R.id.imgAttendBG);
		ActiveSubmitPhoneActivity phone = next(detail, ActiveSubmitPhoneActivity.class);
		// The phone screen validates in a fixed order: first an empty number, then a malformed one
		// (the seven digits below), then an empty remark. Each refusal is only a toast.
		says(phone, R.id.tvConfirm, "亲，您还没有填写手机号哦");
		type(phone, R.id.etPhoneNumber, "1391234");
		says(phone, R.id.tvConfirm, "亲，您填写的好像不是手机号吧");
		type(phone, R.id.etPhoneNumber, "13912340000");
		says(phone, R.id.tvConfirm, "亲，您还没有填写备注哦");
		type(phone, R.id.etRemark, "和同学一起来");
		click(phone, R.id.tvConfirm);
		// A valid sign-up finishes the phone screen only after the server accepts it, so the
		// finish itself is waited on.
		waitFor(phone::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The detail page's join count only changes once the phone screen's result is handed back
		// to it.
		returnTo(detail, phone);
		assertEquals(joins + 1, number(joined));
		// A second attempt is refused locally with the "already joined" toast.
		says(detail, R.id.imgAttendBG, "您已经参加过了哦");

		// the publisher sees the sign-up
		String official = api("user/login", "username", "official@superidol.example", "password", "superidol").getString("access_token");
		JSONObject signUp = api("activity/get_join_meet", "activity_id", id(detail),
				"access_token", official).getJSONArray("joins").getJSONObject(0);
		assertEquals(me.getString("_id"), signUp.getJSONObject("user_info").getString("_id"));
		assertEquals("13912340000", signUp.getString("phone"));
		assertEquals("和同学一起来", signUp.getString("remark"));
	}

	@Test
	public void votesForOneOfTwoIdolsAndSeesTheCount() throws Exception {
		signedIn();
		ActiveDetailActivity detail = openFromHot(startApp(), "谁是年度最佳歌手");
		View right = detail.findViewById(R.id.progressCircuRight);
		waitFor(() -> "陈星".equals(text(detail.findViewById(R.id.tvNickNameRight))));
		assertEquals("林小雨", text(detail.findViewById(R.id.tvNickNameLeft)));
		// the ring, and the count at its centre, is drawn over the candidate's avatar; the button says what it does
		assertEquals(detail.findViewById(R.id.roundImageRight), ((ViewGroup) right.getParent()).getChildAt(0));
		assertEquals("投票", detail.findViewById(R.id.imgAttend).getContentDescription());
		// The vote count is taken from the ring's own drawn text rather than from a TextView, as
		// the baseline for the vote.
		int votes = drawn(right);
		click(detail, R.id.imgAttendBG);
		ActiveVoteActivity vote = next(detail, ActiveVoteActivity.class);
		assertEquals("陈星", text(vote.findViewById(R.id.tvNickNameRight)));
		click(vote, R.id.roundImageRight);
		waitFor(vote::isFinishing);
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
		returnTo(detail, vote);
		// The ring redraws with one more vote after the vote screen's result is returned.
		waitFor(() -> drawn(right) == votes + 1);
		// Voting again is refused with the "already voted" toast.
		says(detail, R.id.imgAttendBG, "您已经投过票了哦");
	}

	@Test
	public void answersAQuizThenReviewsTheAnswers() throws Exception {
		JSONObject me = signedIn();
		ActiveDetailActivity detail = openFromHot(startApp(), "偶像知识问答");
		assertEquals("答题", detail.findViewById(R.id.imgAttend).getContentDescription());
		click(detail, R.id.imgAttendBG);
		ActiveAnswerActivity quiz = next(detail, ActiveAnswerActivity.class);
		ListView questions = quiz.findViewById(R.id.question_list);
		waitFor(() -> questions.getAdapter().getCount() == 3);
		TextView submit = quiz.findViewById(R.id.submit);
		// Picks B, A, B in turn. The submit button must stay disabled until all three questions
		// are answered.
		int[] picks = { R.id.choice_b, R.id.choice_a, R.id.choice_b };
		for (int i = 0; i < 3; i++) {
			assertFalse(submit.isEnabled());
			questions.getAdapter().getView(i, null, questions).findViewById(picks[i]).performClick();
		}
		assertTrue(submit.isEnabled());
		click(quiz, R.id.submit);
		// At least one answer is wrong, so the server's reply is the "some answers wrong" toast.
		// The submit button then disappears.
		waitFor(() -> "亲,有错误哦,再接再厉啊".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, submit.getVisibility());
		click(quiz, R.id.back);
		returnTo(detail, quiz);
		// The stored answers show that the third answer was recorded as B.
		JSONArray mine = call("activity/get_question", "activity_id", id(detail),
				"access_token", me.getString("access_token")).getJSONArray("data");
		assertEquals("B", mine.getJSONObject(2).getString("user_answer"));
		// the review: my answers, a wrong mark on the last one
		assertEquals("查看答案", detail.findViewById(R.id.imgAttend).getContentDescription());
		click(detail, R.id.imgAttendBG);
		ActiveAnswerActivity review = next(detail, ActiveAnswerActivity.class);
		ListView answers = review.findViewById(R.id.question_list);
		waitFor(() -> answers.getAdapter().getCount() == 3);
		View last = answers.getAdapter().getView(2, null, answers);
		assertTrue(((RadioButton) last.findViewById(R.id.choice_b)).isChecked());
		// In the review, the picked choice is checked and disabled, and the answer mark is shown
		// on the wrong last answer.
		assertFalse(last.findViewById(R.id.choice_b).isEnabled());
		assertEquals(View.VISIBLE, last.findViewById(R.id.answer_mark).getVisibility());
		// the first row (right answer B) recycled for the second (right answer A) marks A alone
		View row = answers.getAdapter().getView(1, answers.getAdapter().getView(0, null, answers), answers);
		assertEquals(R.drawable.choice_a_right, shadowOf(((RadioButton) row.findViewById(R.id.choice_a)).getButtonDrawable()).getCreatedFromResId());
		assertEquals(android.R.drawable.btn_radio, shadowOf(((RadioButton) row.findViewById(R.id.choice_b)).getButtonDrawable()).getCreatedFromResId());
	}

	@Test
	public void aQuizSentAgainAfterAFailedSubmitCountsEachRightAnswerOnce() throws Exception {
		signedIn();
		ActiveDetailActivity detail = openFromHot(startApp(), "偶像知识问答");
		click(detail, R.id.imgAttendBG);
		ActiveAnswerActivity quiz = next(detail, ActiveAnswerActivity.class);
		ListView questions = quiz.findViewById(R.id.question_list);
		waitFor(() -> questions.getAdapter().getCount() == 3);
		// These three picks are all right, as the final toast confirms.
		int[] picks = { R.id.choice_b, R.id.choice_a, R.id.choice_c };
		for (int i = 0; i < 3; i++) {
			questions.getAdapter().getView(i, null, questions).findViewById(picks[i]).performClick();
		}
		// the first submit goes out without a network; the second one with it
		ConnectivityManager manager = (ConnectivityManager) quiz.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saves the current network info so that it can be restored for the second submit.
		NetworkInfo connected = manager.getActiveNetworkInfo();
		// With no active network, the first submit fails locally and shows the "resubmit" toast.
		shadowOf(manager).setActiveNetworkInfo(null);
		click(quiz, R.id.submit);
		settle();
		assertEquals("提交异常,请重新提交", ShadowToast.getTextOfLatestToast());
		shadowOf(manager).setActiveNetworkInfo(connected);
		click(quiz, R.id.submit);
		// The second submit succeeds once the submit button is hidden. The test's name requires
		// each right answer to be counted only once, despite the earlier failed attempt.
		waitFor(() -> quiz.findViewById(R.id.submit).getVisibility() == View.GONE);
		assertEquals("亲,恭喜全部答对了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensAWebActivityInTheBrowserAndCountsAsJoined() throws Exception {
		JSONObject me = signedIn();
		ActiveDetailActivity detail = openFromHot(startApp(), "《星河》官网互动");
		TextView joined = detail.findViewById(R.id.tvAttendCount);
		int joins = number(joined);
		click(detail, R.id.imgAttendBG);
		// Joining a web activity starts an external activity instead of a screen in the app.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser is sent to a path on the same server that the tests use, taken from the
		// server.url system property.
		assertEquals(System.getProperty("server.url") + "/web/xinghe", browser.getDataString());
		// Opening the browser alone already counts as a join, both in the label and on the server.
		assertEquals(joins + 1, number(joined));
		assertTrue(api("activity/activity_info", "activity_id", id(detail),
				"access_token", me.getString("access_token")).getBoolean("is_join"));
	}

	@Test
	public void postsOnACollectTopicAndReadsItsDiscussion() throws Exception {
		JSONObject me = signedIn();
		ActiveDetailActivity detail = openFromHot(startApp(), "我和偶像的故事");
		// the newest post on the topic shows on the page
		JSONArray topic = api("fans/feed_topic", "pid", id(detail)).getJSONArray("feeds");
		waitFor(() -> detail.findViewById(R.id.layoutActiveTopic).getVisibility() == View.VISIBLE);
		// The page previews the topic's newest post, shown under that poster's nickname.
		assertEquals(topic.getJSONObject(0).getJSONObject("user_info").getString("nickname"), text(detail.findViewById(R.id.user_name)));
		TextView joined = detail.findViewById(R.id.tvAttendCount);
		int joins = number(joined);
		click(detail, R.id.imgAttendBG);
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		SquarePublishTextActivity text = next(detail, SquarePublishTextActivity.class);
		type(text, R.id.etContent, "演唱会上和小雨击掌了");
		click(text, R.id.btnConfirm);
		SquarePublishActivity post = next(text, SquarePublishActivity.class);
		// The publish screen carries over the activity's idol.
		assertEquals("相关偶像:林小雨", text(post.findViewById(R.id.tvIdol)));
		click(post, R.id.btnPublish);
		waitFor(post::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Publishing on the topic counts as joining the activity.
		assertEquals(joins + 1, number(joined));
		String id = id(detail);
		assertTrue(api("activity/activity_info", "activity_id", id, "access_token", me.getString("access_token")).getBoolean("is_join"));

		click(detail, R.id.tvLoadingMoreDiscuss);
		ActiveForumActivity forum = next(detail, ActiveForumActivity.class);
		ListView posts = list(forum, R.id.forum_list);
		// The forum holds the earlier posts plus this one.
		waitFor(() -> posts.getAdapter().getCount() == topic.length() + 1);
		SquareTrend mine = (SquareTrend) posts.getAdapter().getItem(0);
		assertEquals(me.getString("_id"), mine.userId);
		// The new post is listed first, and its stored content is prefixed with the topic tag in
		// hashes.
		assertEquals("#我和小雨的故事#演唱会上和小雨击掌了", mine.content);
	}

	@Test
	public void commentsOnAndSharesAnActivity() throws Exception {
		signedIn();
		MainActivity main = startApp();
		ActiveDetailActivity detail = openFromHot(main, "北京雨迷聚会");
		// The thread is expected to load as many comments as the page's comment label shows.
		int comments = number(detail.findViewById(R.id.tvCommentCount));
		click(detail, R.id.commentCountLayout);
		CommentActivity thread = next(detail, CommentActivity.class);
		waitFor(() -> thread.commentView.mAllAdapter.getCount() == comments);
		((EditText) thread.findViewById(R.id.etComment)).setText("我也报名了");
		click(thread, R.id.imgSendComment);
		waitFor(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("我也报名了", thread.commentView.mAllAdapter.getItem(0).text);
		// The activity is opened again from the hot list so that its page reloads and shows the
		// new comment count.
		ActiveDetailActivity again = openFromHot(main, "北京雨迷聚会");
		assertEquals(comments + 1, number(again.findViewById(R.id.tvCommentCount)));

		// 分享到微博: the share editor with the activity's words and poster; 分享到微信朋友圈: WeChat takes the link
		click(again, R.id.btnShare);
		// The first share target opens the share editor, filled with the activity's theme in fixed
		// wording and its short URL.
		pick(0);
		ShareEditActivity share = next(again, ShareEditActivity.class);
		assertEquals("北京雨迷聚会 正在超级偶像参加一个活动，快来看看吧！", text(share.findViewById(R.id.share_content)));
		assertEquals(api("activity/activity_info", "activity_id", id(again)).getString("short_url"), share.getIntent().getStringExtra("shareUrl"));
		click(again, R.id.btnShare);
		pick(1);
		// The second share target goes to the SDK client, whose log line must carry the theme as
		// the title and the same short URL.
		assertTrue(ShareJobTest.lastLog("WXAPIFactory").contains(" to timeline: title=北京雨迷聚会,description=,webpage " + share.getIntent().getStringExtra("shareUrl") + ","));
	}

	@Test
	public void managesTheSignUpsOfMyOfflineActivity() throws Exception {
		// Publishing needs grade 2. gradeTwo also stores the account as the signed-in user before
		// startApp.
		JSONObject me = gradeTwo();
		String id = publishOffline(me, "周末观影会");
		// Two fresh accounts sign up through the API, each with its own phone number and the same
		// remark.
		for (String phone : new String[] { "13700000001", "13700000002" }) {
			api("activity/join_meet", "activity_id", id, "pid", id, "phone", phone, "remark", "想去",
					"access_token", newAccount().getString("access_token"));
		}
		// my page, my published activities, the activity, its sign-ups
		MainActivity main = startApp();
		main.findViewById(R.id.menu_personal).performClick();
		Activity page = currentTab(main);
		// The count on my page starts with 1 once my one published activity is loaded.
		waitFor(() -> text(page.findViewById(R.id.publish_active_num)).startsWith("1"));
		click(page, R.id.publish_active_num);
		ActivitySomeOneActivity mine = next(page, ActivitySomeOneActivity.class);
		ListView published = list(mine, R.id.result_list);
		waitFor(() -> published.getAdapter().getCount() == 1);
		published.getAdapter().getView(0, null, published).performClick();
		ActiveDetailActivity detail = next(mine, ActiveDetailActivity.class);
		// Both sign-ups show in the join count.
		waitFor(() -> "2".equals(text(detail.findViewById(R.id.tvAttendCount))));
		click(detail, R.id.attendCountLayout);
		ActiveManagerAttendersActivity manager = next(detail, ActiveManagerAttendersActivity.class);
		ListView attenders = list(manager, R.id.listAttenders);
		waitFor(() -> attenders.getAdapter().getCount() == 2);
		View row = attenders.getAdapter().getView(0, null, attenders);
		// The first row shows the second phone number, so the newest sign-up is listed first.
		assertEquals("13700000002", text(row.findViewById(R.id.tvPhone)));

		row.findViewById(R.id.btnRemark).performClick();
		assertEquals(View.VISIBLE, manager.findViewById(R.id.bottomLayout).getVisibility());
		// Editing a remark opens a bottom bar that is filled with the current remark.
		assertEquals("想去", ((EditText) manager.findViewById(R.id.etRemark)).getText().toString());
		type(manager, R.id.etRemark, "已确认");
		click(manager, R.id.btnConfirm);
		waitFor(() -> "备注修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The changed remark is read back from the server for the same first sign-up.
		assertEquals("已确认", api("activity/get_join_meet", "activity_id", id, "access_token", me.getString("access_token"))
				.getJSONArray("joins").getJSONObject(0).getString("remark"));

		// a tap on the phone number, 呼叫: the dialer
		row.findViewById(R.id.tvPhone).performClick();
		pick(0);
		Intent call = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Choosing the first dialog item places a call to the row's number as a tel: URI.
		assertEquals("tel:13700000002", call.getDataString());
	}

	@Test
	public void seesTheActivitiesAFanJoinedIsInterestedInAndPublished() {
		ActiveDetailActivity ended = openFromHot(startApp(), "春季应援大作战");
		GridView winners = ended.findViewById(R.id.gridviewSupport);
		winners.getAdapter().getView(0, null, winners).performClick();
		FansDetailActivity fan = next(ended, FansDetailActivity.class);
		// The fan's activity count starts with 4, which the two lists below split as 2 joined and
		// 2 interested.
		waitFor(() -> text(fan.findViewById(R.id.active_num)).startsWith("4"));

		click(fan, R.id.active_num);
		ActivitySomeOneActivity activities = next(fan, ActivitySomeOneActivity.class);
		ListView rows = list(activities, R.id.result_list);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("新专辑《雨季》发布会", subject(rows, 0));
		click(activities, R.id.interest);
		// The interest tab replaces the list with a different pair of activities, so the first
		// row's theme is waited on.
		waitFor(() -> rows.getAdapter().getCount() == 2 && "谁是年度最佳歌手".equals(subject(rows, 0)));
		rows.getAdapter().getView(1, null, rows).performClick();
		// A row opens the activity's detail page; only the started component is checked.
		assertEquals(ActiveDetailActivity.class.getName(), shadowOf(activities).getNextStartedActivity().getComponent().getClassName());

		click(fan, R.id.publish_active_num);
		ActivitySomeOneActivity published = next(fan, ActivitySomeOneActivity.class);
		// The published list has no tabs, so they are hidden.
		assertEquals(View.GONE, published.findViewById(R.id.tabs).getVisibility());
		ListView own = list(published, R.id.result_list);
		waitFor(() -> own.getAdapter().getCount() == 2);
		assertEquals("北京雨迷聚会", subject(own, 0));
	}

	@Test
	@Config(shadows = SquarePublishJobTest.Places.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void publishesAnOfflineActivityThatShowsInTheListsAndInPublished() throws Exception {
		gradeTwo();
		phoneAt(LocationManager.GPS_PROVIDER, 39.94, 116.48); // Beijing
		// This address becomes the only nearby place returned by the shadowed Places lookup. It
		// sets both the place list and the location text later shown on the page.
		Address park = new Address(Locale.CHINA);
		park.setLocality("北京");
		park.setFeatureName("朝阳公园");
		park.setLatitude(39.94);
		park.setLongitude(116.48);
		SquarePublishJobTest.Places.near = List.of(park);
		MainActivity main = startApp();
		main.findViewById(R.id.menu_active).performClick();
		Activity active = currentTab(main);
		click(active, R.id.publish);
		ActivePublishActivity publish = next(active, ActivePublishActivity.class);
		// Every publishing step is validated in order. Each press of publish with a step missing
		// only shows that step's toast.
		says(publish, R.id.btnPublish, "亲，您还没有编辑活动内容哦");

		click(publish, R.id.layoutIdol);
		SquareIdolGridActivity idols = next(publish, SquareIdolGridActivity.class);
		((GridView) idols.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		returnTo(publish, idols);
		click(publish, R.id.layoutActiveType);
		// The first type is offline meeting, as the label confirms.
		pick(0);
		assertEquals("线下见面", text(publish.findViewById(R.id.tvActiveName)));

		click(publish, R.id.layoutEditActive);
		ActiveEditContentActivity content = next(publish, ActiveEditContentActivity.class);
		says(content, R.id.btnPublish, "亲,您还没有输入活动主题哦");
		type(content, R.id.etTheme, "朝阳公园野餐会");
		says(content, R.id.btnPublish, "亲,您还没有输入活动内容哦");
		type(content, R.id.etContent, "带上零食一起听歌");
		type(content, R.id.etLimitPersons, "40");
		type(content, R.id.etCost, "AA");
		click(content, R.id.btnPublish);
		returnTo(publish, content);
		says(publish, R.id.btnPublish, "亲，您还没有添加活动时间哦");

		// the time wheels: the end a year on is too long, the start two years on is after the end
		click(publish, R.id.layoutActiveTime);
		ActiveEditTimeActivity time = next(publish, ActiveEditTimeActivity.class);
		// Moving the end one year forward exceeds the one-week limit.
		turnYear(time, R.id.endTimeLayout, 1);
		says(time, R.id.btnPublish, "线上活动最多持续一周哦，如需要可重新发起");
		// Moving the start two years forward puts it after the end.
		turnYear(time, R.id.beginTimeLayout, 2);
		says(time, R.id.btnPublish, "亲,开始时间不能大于结束时间哦");
		// Leaves the time screen without confirming and reopens a fresh one. The default times are
		// accepted as they are.
		click(time, R.id.navigation);
		click(publish, R.id.layoutActiveTime);
		ActiveEditTimeActivity week = next(publish, ActiveEditTimeActivity.class);
		click(week, R.id.btnPublish);
		returnTo(publish, week);
		says(publish, R.id.btnPublish, "亲，您还没有添加活动地点哦");

		// the place: near where the phone is
		click(publish, R.id.layoutActiveLocation);
		SquareNearLocatoinActivity place = next(publish, SquareNearLocatoinActivity.class);
		ListView near = place.findViewById(R.id.listLocations);
		waitFor(() -> near.getAdapter().getCount() == 1);
		near.performItemClick(null, 0, 0);
		returnTo(publish, place);
		says(publish, R.id.btnPublish, "亲，您还没有添加海报哦");

		// a crop that leaves no picture fails to upload; a real one publishes
		poster(publish, false);
		click(publish, R.id.btnPublish);
		waitFor(() -> "图片上传失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		poster(publish, true);
		// shown across the row, wider than the idol's head beside it, not shrunk into a 40dp square
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ImageView shown = publish.findViewById(R.id.tvAddPoster);
		RectF poster = new RectF(shown.getDrawable().getBounds());
		// Maps the drawable's bounds through the image matrix to get the size actually drawn. With
		// the 480x160 crop, the width drawn must be larger than the head image's width.
		shown.getImageMatrix().mapRect(poster);
		assertTrue(poster.width() > publish.findViewById(R.id.imgHead).getWidth());
		click(publish, R.id.btnPublish);
		waitFor(publish::isFinishing);
		assertEquals("活动发布成功", ShadowToast.getTextOfLatestToast());

		// pulled, the hot list starts with it; my page counts it among what I published
		PullToRefreshListView hot = active.findViewById(R.id.hot_active);
		// Pulling refreshes the hot list, so the new activity comes first.
		pull(hot, true);
		waitFor(() -> "朝阳公园野餐会".equals(subject(hot.getRefreshableView(), 0)));
		ActiveDetailActivity detail = openFromHot(main, "朝阳公园野餐会");
		// The location line joins the address's locality and feature name with a space.
		assertEquals("北京 朝阳公园", text(detail.findViewById(R.id.tvLocation)));
		// The person limit typed earlier shows after its label.
		assertEquals("人数上限 :40", text(detail.findViewById(R.id.tvActivePersons)));
		main.findViewById(R.id.menu_personal).performClick();
		waitFor(() -> ((TextView) currentTab(main).findViewById(R.id.publish_active_num)).getText().toString().startsWith("1"));
	}

	@Test
	public void publishingNeedsALoginAndGradeTwo() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.menu_active).performClick();
		click(currentTab(main), R.id.publish);
		// Logged out, publish opens the register or login screen.
		next(currentTab(main), LgRegesterActivity.class);

		signedIn();
		MainActivity again = startApp();
		again.findViewById(R.id.menu_active).performClick();
		click(currentTab(again), R.id.publish);
		// A signed-in account below grade 2 is refused with a toast, and no screen is started.
		assertEquals("亲,只有升级到等级2才可发活动哦", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(currentTab(again)).peekNextStartedActivity());
	}

	@Test
	public void aVoteCastMeanwhileOnAnotherPhoneFailsAndCountsNothing() throws Exception {
		JSONObject me = signedIn();
		ActiveDetailActivity detail = openFromHot(startApp(), "谁是年度最佳歌手");
		waitFor(() -> "林小雨".equals(text(detail.findViewById(R.id.tvNickNameLeft))));
		String id = id(detail);
		// Votes for the left candidate through the API, after the page has loaded but before the
		// UI vote.
		api("activity/join_vote", "activity_id", id, "pid", id, "idol_id", "000000000000000000000102",
				"access_token", me.getString("access_token"));
		int joins = number(detail.findViewById(R.id.tvAttendCount));
		click(detail, R.id.imgAttendBG);
		ActiveVoteActivity vote = next(detail, ActiveVoteActivity.class);
		click(vote, R.id.roundImageLeft);
		waitFor(vote::isFinishing);
		assertEquals("投票失败", ShadowToast.getTextOfLatestToast());
		returnTo(detail, vote);
		// The UI vote's failure leaves the join count unchanged.
		assertEquals(joins, number(detail.findViewById(R.id.tvAttendCount)));
	}

	/** Opens the time row's wheels, turns the year on by {@code years} and confirms. */
	private static void turnYear(ActiveEditTimeActivity time, int row, int years) {
		// Clicking the row opens the wheels as the latest popup window. The short idle lets them
		// lay out before the drag.
		click(time, row);
		PopupWindow wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The drag is delegated to ProfileJobTest.drag with a delta of minus years.
		ProfileJobTest.drag(wheels.getContentView().findViewById(R.id.year), -years);
		wheels.getContentView().findViewById(R.id.btn_datetime_sure).performClick();
	}

	/** 添加海报 → 相册 → a picture → the crop step, which leaves a picture (or nothing) where it was told to. */
	private static void poster(ActivePublishActivity publish, boolean writesPicture) throws Exception {
		click(publish, R.id.layoutAddPoster);
		// The second dialog item picks from the album, and the result is fed back as a media
		// content URI.
		pick(1);
		Intent pick = shadowOf(publish).getNextStartedActivity();
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		// The crop intent names its output file in the EXTRA_OUTPUT extra.
		Intent crop = shadowOf(publish).getNextStartedActivity();
		// Opening the stream creates or truncates the output file. With writesPicture false, the
		// file is left empty.
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			if (writesPicture) {
				// A blank 480x160 bitmap, three times wider than tall, saved as JPEG at quality
				// 90.
				Bitmap.createBitmap(480, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		// The crop result is empty; the screen reads the picture from the output path.
		shadowOf(publish).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** A new account kept as logged in on this phone, after six days online (grade 2). */
	static JSONObject gradeTwo() throws Exception {
		JSONObject me = newAccount();
		// 6 × 1440 = 8640 minutes, six days, which the test server takes as grade 2.
		api("user/online_time", "online_time", String.valueOf(6 * 1440), "access_token", me.getString("access_token"));
		// Logs in again to get the updated user JSON. The JSON is stored as the current user, so
		// the next app start is signed in at grade 2.
		JSONObject now = api("user/login", "username", me.getString("username"), "password", "secret1");
		Constant.setCurrentUserJson(RuntimeEnvironment.getApplication(), now.toString());
		return now;
	}

	/** An offline activity with sign-ups by phone, published as another client would: its id. */
	static String publishOffline(JSONObject by, String theme) throws Exception {
		// The start is one hour ago and the end three days on, so the activity is already running
		// when sign-ups arrive.
		String start = LocalDateTime.now().minusHours(1).format(TIME), end = LocalDateTime.now().plusDays(3).format(TIME);
		api("activity/add", "theme", theme, "idol_id", "000000000000000000000102", "rule", "一起看电影",
				"picture", System.getProperty("server.url") + "/files/none.jpg", "start_time", start, "end_time", end,
				"city", "北京", "location", "798", "activity_type", "1", "is_use_plugin", "1",
				"access_token", by.getString("access_token"));
		// The id is taken from the first entry of the publisher's list; for a fresh account that
		// entry is the only one.
		JSONArray mine = api("activity/list_publish", "user_id", by.getString("_id")).getJSONArray("activitys");
		return mine.getJSONObject(0).getString("_id");
	}

	/** Where Android's location service puts the phone. */
	private static void phoneAt(String provider, double latitude, double longitude) {
		Location here = new Location(provider);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The shadowed location manager reports this fix to its listeners and to
		// last-known-location lookups.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
	}

	/** Clicks the view: the toast it gives. */
	private static void says(Activity screen, int id, String toast) {
		click(screen, id);
		// Reads the toast right after the click, so it only suits checks that show a toast at
		// once.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String id(ActiveDetailActivity detail) {
		// The detail page carries the activity id in its trendId extra.
		return detail.getIntent().getStringExtra("trendId");
	}

	/** The item of the list dialog shown last. */
	private static void pick(int item) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(null, item + 1, item + 1);
	}

	/** Hands what a finished screen set back to the screen that started it, as Android does. */
	private static void returnTo(Activity caller, Activity screen) {
		// A screen that has not finished has no result to hand back yet.
		assertTrue(screen.isFinishing());
		// Delivers the finished screen's result to the caller through SquarePublishJobTest.answer.
		answer(caller, screen);
	}

	/** The activities tab, then the row of the hot list with this theme: its page, loaded. */
	private static ActiveDetailActivity openFromHot(MainActivity main, String theme) {
		main.findViewById(R.id.menu_active).performClick();
		Activity active = currentTab(main);
		ListView hot = list(active, R.id.hot_active);
		// Waits for at least ten rows, as the first test does, before searching the list.
		waitFor(() -> hot.getAdapter().getCount() >= 10);
		for (int i = 0; i < hot.getAdapter().getCount(); i++) {
			View row = hot.getAdapter().getView(i, null, hot);
			// Matches each row's theme exactly, building every row view anew from the adapter.
			if (theme.equals(text(row.findViewById(R.id.subject)))) {
				row.performClick();
				ActiveDetailActivity detail = next(active, ActiveDetailActivity.class);
				// Returns only after the page shows the theme, so the detail data has loaded.
				waitFor(() -> theme.equals(text(detail.findViewById(R.id.tvTheme))));
				return detail;
			}
		}
		// Fails the test when no loaded row has the theme.
		throw new AssertionError("no activity " + theme);
	}

	private static int number(TextView view) {
		// Throws NumberFormatException if the label is empty or not a whole number.
		return Integer.parseInt(view.getText().toString());
	}

	/** The number a vote ring draws. */
	private static int drawn(View ring) {
		// Reads the vote ring's private text field by reflection.
		return Integer.parseInt(ReflectionHelpers.getField(ring, "text"));
	}

	private static ListView list(Activity screen, int id) {
		// The screen ids point to the pull-to-refresh wrappers; the rows live in the inner
		// ListView.
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	private static String subject(ListView list, int row) {
		// Builds a fresh row view for the position, without recycling one, and reads its subject
		// text.
		View view = list.getAdapter().getView(row, null, list);
		return text(view.findViewById(R.id.subject));
	}
}
