/*
 * Opens one row of a SwipeListView by dragging it left, then closes it through closeOpenedItems.
 * Along the way it checks the front view's translation and the listener's opened and closed
 * events. Each row is a 100-pixel FrameLayout with a front view over a back view, carrying the ids
 * R.id.front and R.id.back. offsetLeft 80 is the width of front left showing once a row opens to
 * the left.
 */
package com.sybeno.superidol.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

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
public class SwipeListViewTest {

	@Test
	public void draggingARowLeftOpensItAndCloseOpenedItemsClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeListView list = new SwipeListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, 0, List.of("a", "b")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FrameLayout row = new FrameLayout(getContext());
				row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
				View back = new View(getContext());
				back.setId(R.id.back);
				View front = new View(getContext());
				front.setId(R.id.front);
				row.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
				row.addView(front, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
				return row;
			}
		});
		final List<String> events = new ArrayList<String>();
		list.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
				events.add("opened " + position + " " + toRight);
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				events.add("closed " + position + " " + fromRight);
			}
		});
		list.setOffsetLeft(80);
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Child 1 is row b, spanning y 100 to 200, the row the touches at y 150 land on.
		View front = list.getChildAt(1).findViewById(R.id.front);
		int width = list.getWidth();

		// The touch starts 20 px from the right edge and first moves 20 px left. It then goes to x
		// 20, a drag of almost the list's full width.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width - 20, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, width - 40, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 20, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 20, 150, 0));
		// Runs the main looper for one second of fake time so the open animation reaches its end
		// before the translation is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 向左打开后前景只留 offsetLeft 宽
		assertEquals(80f - width, front.getTranslationX(), 0.01f);

		list.closeOpenedItems();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0f, front.getTranslationX(), 0.01f);
		// Position 1 in both events; toRight and fromRight are both false for a row swiped to the
		// left.
		assertEquals(List.of("opened 1 false", "closed 1 false"), events);
	}
}
