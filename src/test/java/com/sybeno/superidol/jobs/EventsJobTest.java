package com.sybeno.superidol.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.ActiveActivity;
import com.sybeno.superidol.activity.ActiveDetailActivity;
import com.sybeno.superidol.activity.ActiveJoinMemberActivity;
import com.sybeno.superidol.activity.ActiveSearchActivity;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.db.AppDatabase;
import com.sybeno.superidol.metadata.JoinMember;
import com.sybeno.superidol.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The activities tab: browse, search, an activity's page and taking part; publishing and managing one's own. */
public class EventsJobTest extends AppTest {

	@Test
	public void browsesHotOnlineAndNearbyOfflineActivitiesThenSearches() throws Exception {
		// the phone is in Shanghai
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		MainActivity main = startApp();
		main.findViewById(R.id.menu_active).performClick();
		ActiveActivity active = (ActiveActivity) currentTab(main);
		ListView hot = list(active, R.id.hot_active);
		waitFor(() -> hot.getAdapter().getCount() >= 10);
		try (Cursor cached = AppDatabase.getInstance(active).fetchAllActives()) {
			assertEquals(hot.getAdapter().getCount(), cached.getCount());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		click(active, R.id.tab_offline);
		ListView offline = list(active, R.id.offline_active);
		waitFor(() -> offline.getAdapter().getCount() > 1);
		assertEquals("上海粉丝见面会", subject(offline, 0));
		click(active, R.id.tab_online);
		ListView online = list(active, R.id.online_active);
		waitFor(() -> online.getAdapter().getCount() > 1);

		click(active, R.id.search);
		ActiveSearchActivity search = next(active, ActiveSearchActivity.class);
		((EditText) search.findViewById(R.id.search_keyword)).setText("偶像");
		click(search, R.id.go_search);
		ListView found = list(search, R.id.result_list);
		waitFor(() -> found.getAdapter().getCount() > 1);
		((EditText) search.findViewById(R.id.search_keyword)).setText("");
		click(search, R.id.go_search);
		waitFor(() -> "没有搜索到相关活动呢".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void marksInterestThenJoinsAnAnnouncementAndSeesItsMembers() throws Exception {
		JSONObject me = signedIn();
		ActiveDetailActivity detail = openFromHot(startApp(), "新专辑《雨季》发布会");
		TextView interest = detail.findViewById(R.id.tvInterestCount), joined = detail.findViewById(R.id.tvAttendCount);
		int interests = number(interest), joins = number(joined);
		click(detail, R.id.imgInterest);
		waitFor(() -> number(interest) == interests + 1);
		// joining takes the interest back
		click(detail, R.id.imgAttendBG);
		waitFor(() -> number(joined) == joins + 1 && number(interest) == interests);
		JSONObject info = api("activity/activity_info", "activity_id", detail.getIntent().getStringExtra("trendId"),
				"access_token", me.getString("access_token"));
		assertTrue(info.getBoolean("is_join"));
		assertFalse(info.getBoolean("is_interested"));

		click(detail, R.id.attendCountLayout);
		ActiveJoinMemberActivity members = next(detail, ActiveJoinMemberActivity.class);
		GridView fans = members.findViewById(R.id.user_grid), idols = members.findViewById(R.id.idol_grid);
		waitFor(() -> fans.getAdapter().getCount() == joins && idols.getAdapter().getCount() == 1);
		assertEquals(me.getString("_id"), ((JoinMember) fans.getAdapter().getItem(0)).id);
		assertEquals("苏梦", ((JoinMember) idols.getAdapter().getItem(0)).name);
		fans.performItemClick(null, 1, 1);
		next(members, FansDetailActivity.class);

		click(detail, R.id.layoutHaveInterest);
		ActiveJoinMemberActivity interested = next(detail, ActiveJoinMemberActivity.class);
		GridView interestedFans = interested.findViewById(R.id.user_grid);
		waitFor(() -> interestedFans.getAdapter().getCount() == 1);
		assertEquals("星辰", ((JoinMember) interestedFans.getAdapter().getItem(0)).name);
	}

	@Test
	public void takingPartNeedsALoginARunningActivityAndAnEndedOneShowsItsWinners() {
		MainActivity main = startApp();
		ActiveDetailActivity announce = openFromHot(main, "新专辑《雨季》发布会");
		click(announce, R.id.imgInterest);
		next(announce, LgRegesterActivity.class);

		ActiveDetailActivity coming = openFromHot(main, "夏天乐队巡演预告");
		click(coming, R.id.imgAttendBG);
		assertEquals("亲，活动还没有开始哦,敬请期待", ShadowToast.getTextOfLatestToast());

		ActiveDetailActivity ended = openFromHot(main, "春季应援大作战");
		assertEquals(View.GONE, ended.findViewById(R.id.bottomButtonLayout).getVisibility());
		click(ended, R.id.imgInterest);
		assertEquals("亲，该活动已经过期了哦", ShadowToast.getTextOfLatestToast());
		GridView winners = ended.findViewById(R.id.gridviewSupport);
		assertEquals(View.VISIBLE, ended.findViewById(R.id.layoutActiveWin).getVisibility());
		assertEquals(2, winners.getAdapter().getCount());
		View first = winners.getAdapter().getView(0, null, winners);
		assertEquals("小粉丝", ((TextView) first.findViewById(R.id.name)).getText().toString());
		first.performClick();
		assertEquals("000000000000000000000107", next(ended, FansDetailActivity.class).getIntent().getStringExtra("userId"));
	}

	/** The activities tab, then the row of the hot list with this theme: its page, loaded. */
	private static ActiveDetailActivity openFromHot(MainActivity main, String theme) {
		main.findViewById(R.id.menu_active).performClick();
		Activity active = currentTab(main);
		ListView hot = list(active, R.id.hot_active);
		waitFor(() -> hot.getAdapter().getCount() >= 10);
		for (int i = 0; i < hot.getAdapter().getCount(); i++) {
			View row = hot.getAdapter().getView(i, null, hot);
			if (theme.equals(((TextView) row.findViewById(R.id.subject)).getText().toString())) {
				row.performClick();
				ActiveDetailActivity detail = next(active, ActiveDetailActivity.class);
				waitFor(() -> theme.equals(((TextView) detail.findViewById(R.id.tvTheme)).getText().toString()));
				return detail;
			}
		}
		throw new AssertionError("no activity " + theme);
	}

	private static int number(TextView view) {
		return Integer.parseInt(view.getText().toString());
	}

	private static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	private static String subject(ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.subject)).getText().toString();
	}
}
