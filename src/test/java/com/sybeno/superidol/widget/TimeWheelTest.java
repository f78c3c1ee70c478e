/*
 * Exercises the date-picker wheels. TimeWheelViews starts at a given time, its minute wheel is
 * dragged, and the confirm button reports the shown time through OnButtonClickListener. It also
 * checks that a WheelView keeps a valid current item when its adapter shrinks. Runs under
 * Robolectric's native graphics mode.
 */
package com.sybeno.superidol.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sybeno.superidol.R;
import com.sybeno.superidol.widget.dataPicker.TimeWheelViews;
import com.sybeno.superidol.widget.dataPicker.WheelView;
import com.sybeno.superidol.widget.dataPicker.adapter.NumericWheelAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeWheelTest {

	@Test
	public void confirmGivesTheTimeTheWheelsShowAfterADrag() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TimeWheelViews views = new TimeWheelViews(activity, null);
		final String[] picked = new String[1];
		views.setOnButtonClickLister(new TimeWheelViews.OnButtonClickListener() {
			public void confirmClick(String time) {
				picked[0] = time;
			}

			public void cancelClick() {
			}
		});
		views.initTimeWheels("2015-07-20 09:05");
		activity.setContentView(views);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// Drag the minute wheel up by two and a third rows and hold still: it settles two minutes on.
		WheelView mins = (WheelView) views.findViewById(R.id.mins);
		// Treats the wheel as five visible rows, so one row is a fifth of its height.
		int row = mins.getHeight() / 5;
		// The drag ends 7/3 rows above the centre; the third of a row is dropped when the wheel
		// settles, a move of two items.
		float x = mins.getWidth() / 2f, y = mins.getHeight() / 2f, to = y - row * 7 / 3f;
		long t = SystemClock.uptimeMillis();
		mins.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mins.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
		// A second move to the same point 350 ms later holds still, so the release carries no
		// fling and only the drag distance decides the item.
		mins.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, to, 0));
		mins.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, to, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		views.findViewById(R.id.btn_datetime_sure).performClick();
		// 09:05 plus two minutes gives 09:07, with the date and hour unchanged.
		assertEquals("2015-07-20 09:07", picked[0]);
	}

	@Test
	public void shorterAdapterMovesTheWheelToItsLastItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView day = new WheelView(activity);
		day.setViewAdapter(new NumericWheelAdapter(activity, 1, 31, null, "日"));
		// Item 30 is day 31 in the 1..31 adapter. The 28-day adapter has items 0 to 27, so the
		// current item becomes 27, its last.
		day.setCurrentItem(30);
		day.setViewAdapter(new NumericWheelAdapter(activity, 1, 28, null, "日"));
		assertEquals(27, day.getCurrentItem());
	}
}
