package com.sybeno.superidol.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.SquareActivity;
import com.sybeno.superidol.db.AppDatabase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import org.junit.Test;

import java.time.Duration;

/** The fan square (left menu 粉丝): its newest, hot and followed feeds. */
public class SquareJobTest extends AppTest {

	static final String FAN = "000000000000000000000107";

	@Test
	public void browsesNewestWithPinnedPostsPullsForNewerAndOlderThenHot() throws Exception {
		// other phones post twenty times: the newest page is theirs, the seeded posts come on the next
		String other = newAccount().getString("access_token");
		for (int i = 1; i <= 20; i++) {
			api("content/add", "access_token", other, "content_type", "text", "idol_id", "000000000000000000000106", "text", "第" + i + "帖");
		}
		MainActivity main = startApp();
		SquareActivity square = openSquare(main);
		PullToRefreshListView list = square.findViewById(R.id.square);
		ListView rows = list.getRefreshableView();
		AppDatabase db = AppDatabase.getInstance(square);
		int top = pinned();
		assertTrue(top > 0);
		waitFor(() -> rows.getAdapter().getCount() == 20 + top);
		// the pinned posts on top, then the newest page, which the square table keeps
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.super_tag).getVisibility());
		assertEquals("第20帖", text(rows, top));
		assertEquals(20, cached(db));
		// nothing of the publish panel lies over the last row until the + opens it
		assertFalse(square.findViewById(R.id.options_switch).isShown());

		// up for older: the next page after the table's oldest
		pull(list, false);
		waitFor(() -> cached(db) > 20);
		assertTrue(rows.getAdapter().getCount() > 20 + top);

		// a new post elsewhere: the next start shows what the table holds (no pinned rows) until a pull
		// down, which starts the table over
		api("content/add", "access_token", other, "content_type", "text", "idol_id", "000000000000000000000106", "text", "刚发的");
		SquareActivity again = openSquare(startApp());
		ListView cached = ((PullToRefreshListView) again.findViewById(R.id.square)).getRefreshableView();
		waitFor(() -> cached.getAdapter().getCount() > 20);
		assertEquals("第20帖", text(cached, 0));
		pull(again.findViewById(R.id.square), true);
		waitFor(() -> "刚发的".equals(text(cached, top)));
		assertEquals(20, cached(db));

		// hot: the most voted first
		((RadioButton) again.findViewById(R.id.tab_hot)).setChecked(true);
		waitFor(() -> cached.getAdapter().getCount() > 2);
		assertTrue(votes(cached, 0) >= votes(cached, 1) && votes(cached, 1) >= votes(cached, 2) && votes(cached, 0) >= 3);
	}

	@Test
	public void theFollowedTabShowsMineAndTheFansIFollowAndAsksALoggedOutUserToRegister() throws Exception {
		SquareActivity square = openSquare(startApp());
		((RadioButton) square.findViewById(R.id.tab_attention)).setChecked(true);
		next(square, LgRegesterActivity.class);

		String token = signedIn().getString("access_token");
		api("friend/add", "access_token", token, "friend_ids", FAN);
		api("content/add", "access_token", token, "content_type", "text", "idol_id", "000000000000000000000102", "text", "我的第一帖");
		square = openSquare(startApp());
		((RadioButton) square.findViewById(R.id.tab_attention)).setChecked(true);
		ListView rows = ((PullToRefreshListView) square.findViewById(R.id.square)).getRefreshableView();
		waitFor(() -> rows.getAdapter().getCount() > 2);
		assertEquals("我的第一帖", text(rows, 0));
		assertEquals("小粉丝", ((TextView) row(rows, 1).findViewById(R.id.user_name)).getText().toString());
	}

	/** Left menu 粉丝: the square tab. */
	static SquareActivity openSquare(MainActivity main) {
		click(main, R.id.menu_fans);
		return (SquareActivity) currentTab(main);
	}

	/** How many pinned posts stand above the newest. */
	static int pinned() throws Exception {
		return api("fans/feed_super").getJSONArray("feeds").length();
	}

	static int cached(AppDatabase db) {
		try (Cursor c = db.fetchAllSquareTrends()) {
			return c.getCount();
		}
	}

	static View row(ListView rows, int i) {
		return rows.getAdapter().getView(i, null, rows);
	}

	static int votes(ListView rows, int i) {
		return Integer.parseInt(((TextView) row(rows, i).findViewById(R.id.support)).getText().toString());
	}

	static String text(ListView rows, int i) {
		return ((TextView) row(rows, i).findViewById(R.id.text_content)).getText().toString();
	}

	/** Drags the list down from its top (a refresh) or up from its end (the next page) and lets go. */
	static void pull(PullToRefreshListView list, boolean down) {
		ListView rows = list.getRefreshableView();
		if (!down) rows.setSelection(rows.getCount() - 1);
		// laid out as the screen shows it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		float y = down ? 100 : list.getHeight() - 100, dy = down ? 400 : -400;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, y + dy / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 100, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
