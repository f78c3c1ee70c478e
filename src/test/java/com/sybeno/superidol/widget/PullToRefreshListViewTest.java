/*
 * Drives PullToRefreshListView with synthetic touch drags and records, for each onRefresh, whether
 * the pull came from the top. showList builds the list with fixed-height rows and lays it out.
 * drag sends a down, a move past touch slop, the full move and an up, then runs the main looper so
 * scroll animations settle. The tests cover pull-down refresh and its completion, and mode 2,
 * where only a pull up at the list's end loads more.
 */
package com.sybeno.superidol.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshListViewTest {

	/**
	 * One entry per onRefresh, holding hasPullFromTop at that moment: true for a pull-down
	 * refresh, false for a pull-up load.
	 */
	private final List<Boolean> refreshes = new ArrayList<Boolean>();
	private PullToRefreshListView list;

	private void showList(Activity activity, int rows) {
		list = new PullToRefreshListView(activity);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < rows; i++) {
			items.add("row " + i);
		}
		list.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(getContext());
				// Rows fixed at 100 px let the row count set the content height: 3 rows end above
				// the list's bottom, while 30 can be scrolled to an end.
				tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
				tv.setText(getItem(position));
				return tv;
			}
		});
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes.add(list.hasPullFromTop());
			}
		});
		activity.setContentView(list);
		idle();
	}

	private void idle() {
		// Runs main-looper tasks, delayed ones included, across one second of fake time so the
		// list's scroll animations finish before asserting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** 按下、越过 touchSlop、再拖 dy 后松开 */
	private void drag(float fromY, float dy) {
		float sign = Math.signum(dy);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// A first 30 px move in the drag's direction gets past touch slop, so the next move is
		// taken as a pull.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, fromY + sign * 30, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 100, fromY + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 100, fromY + dy, 0));
		idle();
	}

	@Test
	public void pullingDownPastTheHeaderRefreshesAndCompleteHidesIt() {
		showList(Robolectric.buildActivity(Activity.class).setup().get(), 3);

		// 拖不过头部高度(拖动距离的一半算)：不刷新
		drag(100, 2 * list.headerLayout.getHeight() - 40);
		assertTrue(refreshes.isEmpty());
		assertEquals(0, list.getScrollY());

		drag(100, 300);
		assertEquals(List.of(true), refreshes);
		// While refreshing, the view rests scrolled up by exactly the header's height, keeping the
		// header in view.
		assertEquals(-list.headerLayout.getHeight(), list.getScrollY());

		list.onRefreshComplete(true);
		idle();
		assertEquals(0, list.getScrollY());
		// After onRefreshComplete(true), the header's refresh-time view is shown.
		assertEquals(View.VISIBLE, list.headerLayout.findViewById(R.id.pull_to_refresh_time).getVisibility());
	}

	@Test
	public void modeTwoOnlyLoadsMoreByPullingUpAtTheEnd() {
		showList(Robolectric.buildActivity(Activity.class).setup().get(), 30);
		list.setMode(2);

		// In mode 2 a pull down at the top starts no refresh.
		drag(100, 300);
		assertTrue(refreshes.isEmpty());

		ListView lv = list.getRefreshableView();
		// Selecting the last of 30 rows moves the list to its end, where a pull up may start.
		lv.setSelection(29);
		idle();
		// Starts 100 px above the bottom and drags 300 px up. The view then rests scrolled down by
		// the footer's height.
		drag(list.getHeight() - 100, -300);
		assertEquals(List.of(false), refreshes);
		assertFalse(list.hasPullFromTop());
		assertEquals(list.footerLayout.getHeight(), list.getScrollY());
	}

	@Test
	public void modeTwoLoadsMoreFromAListTooShortToFillItsHeight() {
		showList(Robolectric.buildActivity(Activity.class).setup().get(), 3);
		list.setMode(2);

		// the three rows end above the list's bottom: pulling up still loads more
		drag(list.getHeight() - 100, -300);
		assertEquals(List.of(false), refreshes);
		assertEquals(list.footerLayout.getHeight(), list.getScrollY());
	}
}
