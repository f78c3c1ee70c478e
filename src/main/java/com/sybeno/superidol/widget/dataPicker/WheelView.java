/*
 * Draws a vertical wheel of adapter strings with the current item centred, and moves it by drag
 * and fling. The state is currentItem plus a pixel scrollingOffset. doScroll keeps the offset
 * within about half a row by moving currentItem as whole rows pass. A fling and the final snap
 * both run through one Scroller, and animationStep reads it each frame and passes the deltas to
 * doScroll. When the fling ends, justify scrolls the leftover offset to 0, and then
 * finishScrolling closes the scrolling-started/finished pair. Without cycling, the wheel stops at
 * the first and last item.
 */
package com.sybeno.superidol.widget.dataPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Scroller;

import com.sybeno.superidol.R;
import com.sybeno.superidol.widget.dataPicker.adapter.AbstractWheelTextAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列适配器给出的文字，拖动或甩动后停在某一项上，中间那一行是当前项。
 * 可循环（首尾相接），当前项变化时通知 OnWheelChangedListener，拖动开始和停稳时通知 OnWheelScrollListener。
 */
public class WheelView extends View {

	/**
	 * Used for both measuring and row height until setVisibleItems changes it.
	 */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** 松手后对齐到最近一项的动画时长 */
	private static final int JUSTIFY_DURATION = 300;
	/** 行高是文字高度的倍数 */
	private static final float ITEM_HEIGHT_FACTOR = 2f;
	/**
	 * Colour of rows off centre; CURRENT_TEXT_COLOR is used for the row nearest the centre line.
	 */
	private static final int TEXT_COLOR = 0xFF8A8A8A;
	private static final int CURRENT_TEXT_COLOR = 0xFF222222;

	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	/** 内容相对当前项的位移（像素），正数表示内容往下移、露出前面的项 */
	private int scrollingOffset;
	/** 已通知过 onScrollingStarted、还没通知 onScrollingFinished */
	private boolean isScrollingPerformed;
	/**
	 * True while the scroller runs the snap to a row rather than a fling; animationStep reads it
	 * to decide what follows.
	 */
	private boolean justifying;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable centerDrawable;

	/**
	 * One Scroller serves both fling and justify; each starts at 0, so lastScrollY must be reset
	 * with it.
	 */
	private Scroller scroller;
	private GestureDetector gestureDetector;
	/**
	 * The scroller Y already applied to the content; the difference to the next frame is what
	 * doScroll gets.
	 */
	private int lastScrollY;
	/**
	 * Keeps the fractional remainder of the finger position, because only whole-pixel steps are
	 * added to it.
	 */
	private float lastTouchY;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				AbstractWheelTextAdapter.DEFAULT_TEXT_SIZE, getResources().getDisplayMetrics()));
		// The highlight drawn over the centre row, after the text.
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.wheel_bg);
		}
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts at Y 0 and moves only vertically; its Y velocity is passed
				// through, so a downward fling scrolls the content down.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				justifying = false;
				startScrolling();
				postOnAnimation(animationStep);
				return true;
			}
		});
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		textPaint.setTextSize(viewAdapter.getTextSizePx());
		// 新适配器更短时（比如月份变了，天数变少）当前项落到最后一项
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			moveTo(count - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 越界的下标：循环时绕回，不循环时忽略
	 */
	public void setCurrentItem(int index) {
		// With an empty adapter the call does nothing.
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = wrap(index, count);
		}
		// The offset is cleared so that the chosen item is drawn exactly in the centre.
		scrollingOffset = 0;
		moveTo(index);
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Example: wrap(-1, 12) gives -1 % 12 = -1, then 11; wrap(13, 12) gives 1.
	 */
	private static int wrap(int index, int count) {
		index %= count;
		return index < 0 ? index + count : index;
	}

	private void moveTo(int index) {
		// Listeners hear only real changes, with the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/**
	 * 行高：布局已给定高度时按可见行数平分，否则按文字高度算
	 */
	private int getItemHeight() {
		// Example: 250 px inside the padding with 5 visible items gives 50 px rows; before layout,
		// height is 0 and the text-based height is used.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height > 0 && visibleItems > 0) {
			return height / visibleItems;
		}
		return getTextItemHeight();
	}

	private int getTextItemHeight() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		return (int) Math.ceil((fm.descent - fm.ascent) * ITEM_HEIGHT_FACTOR);
	}

	/** 第 index 项的文字；循环时绕回，不循环时越界为 null */
	private String getItemText(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = wrap(index, count);
		}
		return viewAdapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the glyph's width times (maxLength + 1); with no adapter or a negative length,
		// 4 is used, giving 5 glyph widths.
		int maxLength = viewAdapter == null ? -1 : viewAdapter.getMaximumLength();
		if (maxLength < 0) {
			maxLength = 4;
		}
		int width = (int) Math.ceil(textPaint.measureText("年") * (maxLength + 1))
				+ getPaddingLeft() + getPaddingRight();
		// Height asks for visibleItems rows of text-based height, so the measured row height
		// equals the text-based one.
		int height = getTextItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		if (itemHeight <= 0) {
			return;
		}
		int top = getPaddingTop();
		int centerY = top + (getHeight() - top - getPaddingBottom()) / 2;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Moves the baseline so the glyph box is centred on y, not resting on it.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;

		canvas.save();
		canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// One extra row on each side, so rows only partly scrolled into view are drawn; 5 visible
		// items draw i from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// A positive scrollingOffset pushes every row down, matching doScroll's rule that it
			// reveals earlier items.
			float y = centerY + i * itemHeight + scrollingOffset;
			// Only the row within half a row of the centre gets the darker colour, even in the
			// middle of a scroll.
			boolean centered = Math.abs(y - centerY) < itemHeight / 2f;
			textPaint.setColor(centered ? CURRENT_TEXT_COLOR : TEXT_COLOR);
			canvas.drawText(text, centerX, y + baselineShift, textPaint);
		}
		canvas.restore();

		// Covers the centre row band across the full width, outside the padding clip.
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when the wheel is disabled or empty, so they do not pass
		// through to views behind it.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		// A fling is detected before the switch, so that an up event which fires onFling does not
		// also start justify.
		boolean flung = gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any fling or snap in progress and takes over from it.
			scroller.forceFinished(true);
			removeCallbacks(animationStep);
			lastTouchY = event.getY();
			ViewParent parent = getParent();
			if (parent != null) {
				// 滚轮在可滚动的父控件里也要能拖
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The move is truncated to whole pixels; lastTouchY advances by the same amount, so
			// fractions carry into the next move.
			int dy = (int) (event.getY() - lastTouchY);
			if (dy != 0) {
				lastTouchY += dy;
				startScrolling();
				doScroll(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// After a fling, animationStep calls justify itself once the scroller stops.
			if (!flung) {
				justify();
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * 内容移动 delta 像素：每越过半行，当前项就换成下一项（上移）或上一项（下移）。
	 * 不循环时停在首尾，最多露出半行空白。
	 *
	 * @return 不循环且被首尾挡住时为 true
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		if (count == 0 || itemHeight <= 0) {
			return true;
		}
		scrollingOffset += delta;
		// Example: itemHeight 40, currentItem 5, offset 0 and delta +25 give offset 25, steps
		// round(0.625) = 1, target 4, and then offset 25 - 40 = -15.
		int steps = Math.round((float) scrollingOffset / itemHeight);
		int target = currentItem - steps;
		boolean blocked = false;
		if (isCyclic) {
			target = wrap(target, count);
		} else {
			if (target < 0) {
				target = 0;
			} else if (target >= count) {
				target = count - 1;
			}
			// Steps are recomputed after clamping, so at an end only the rows actually moved are
			// taken off the offset.
			steps = currentItem - target;
		}
		scrollingOffset -= steps * itemHeight;
		if (!isCyclic) {
			// Example: at item 0 with itemHeight 40 and delta +30, target -1 clamps to 0, steps
			// becomes 0, and offset 30 is capped at 20 and reported blocked.
			int limit = itemHeight / 2;
			if (scrollingOffset > limit) {
				scrollingOffset = limit;
				blocked = true;
			} else if (scrollingOffset < -limit) {
				scrollingOffset = -limit;
				blocked = true;
			}
		}
		moveTo(target);
		invalidate();
		return blocked;
	}

	/** 松手或甩动结束后，滚到离中间最近的那一项 */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			justifying = true;
			// Scrolls by minus the leftover offset, for example +15 px for an offset of -15, so
			// the deltas bring the offset back to 0.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			postOnAnimation(animationStep);
		} else {
			finishScrolling();
		}
	}

	private void finishScrolling() {
		justifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			// Each frame applies the scroller's new Y as a delta and reposts itself until the
			// scroller stops.
			boolean running = scroller.computeScrollOffset();
			if (running) {
				int y = scroller.getCurrY();
				int delta = y - lastScrollY;
				lastScrollY = y;
				// A blocked doScroll during a fling means the wheel hit an end; during justify the
				// block is ignored.
				if (delta != 0 && doScroll(delta) && !justifying) {
					// 甩到首尾就不必再甩
					scroller.forceFinished(true);
				}
			}
			if (running && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (justifying) {
				// Clears any rounding left after the snap before scrolling is reported finished.
				scrollingOffset = 0;
				finishScrolling();
			} else {
				// A finished fling, natural or forced at an end, leads into the snap to the
				// nearest row.
				justify();
			}
		}
	};
}
