/*
 * Adds sideways swiping to each row of a list, while the touch handling lives in a
 * SwipeListViewTouchListener built in init. Attributes and the setters configure that listener,
 * and the list feeds it touches through both setOnTouchListener and onInterceptTouchEvent. After
 * each layout it asks the listener to re-position the front views. The listener reports row events
 * back through the package-private on* methods, which turn list positions into data positions and
 * pass them to the optional SwipeListViewListener. Adapter data changes clear every open state,
 * because open rows are keyed by position.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sybeno.superidol.R;

/**
 * 可侧滑的 ListView：每行有前景(swipeFrontView，默认 R.id.front)和背景(swipeBackView，默认 R.id.back)，
 * 前景叠在背景上。横向拖动前景把该行打开，露出背景里的按钮；往回拖或 closeOpenedItems() 关上。
 * 回调 SwipeListViewListener 里的位置为数据位置(已减去列表头的个数)。
 */
public class SwipeListView extends ListView {

	/** 由 SwipeListViewListener.onChangeSwipeMode 返回：该行沿用列表的 swipeMode */
	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	/** 打开到偏移处，露出背景 */
	public static final int SWIPE_ACTION_REVEAL = 0;
	/** 滑出整行，回调 onDismiss */
	public static final int SWIPE_ACTION_DISMISS = 1;
	/** 可拖动，松手即弹回 */
	public static final int SWIPE_ACTION_NONE = 3;

	/**
	 * Created once in init and never replaced; every setter below writes straight into it.
	 */
	public SwipeListViewTouchListener touchListener;
	private SwipeListViewListener swipeListViewListener;

	/**
	 * The adapter the observer is registered on, kept so that it can be unregistered when another
	 * adapter is set.
	 */
	private ListAdapter observedAdapter;
	/**
	 * Any change or invalidation of the data forgets all open rows, since their keys are list
	 * positions that may now point at other items, and then notifies the listener.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			touchListener.resetItems();
			onListChanged();
		}

		@Override
		public void onInvalidated() {
			touchListener.resetItems();
			onListChanged();
		}
	};

	public SwipeListView(Context context) {
		super(context);
		init(null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// In the one-argument constructor attrs is null, so each lookup below falls back to the
		// default given with it.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		int frontView = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, R.id.front);
		int backView = a.getResourceId(R.styleable.SwipeListView_swipeBackView, R.id.back);
		touchListener = new SwipeListViewTouchListener(this, frontView, backView);
		touchListener.setSwipeMode(a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH));
		touchListener.setSwipeActionLeft(a.getInt(R.styleable.SwipeListView_swipeActionLeft, SWIPE_ACTION_REVEAL));
		touchListener.setSwipeActionRight(a.getInt(R.styleable.SwipeListView_swipeActionRight, SWIPE_ACTION_REVEAL));
		touchListener.setLeftOffset(a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0));
		touchListener.setRightOffset(a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0));
		// A value of 0 or less keeps the listener's own default, the platform's short animation
		// time.
		int animationTime = a.getInteger(R.styleable.SwipeListView_swipeAnimationTime, 0);
		if (animationTime > 0) {
			touchListener.setAnimationTime(animationTime);
		}
		touchListener.setSwipeOpenOnLongPress(a.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true));
		touchListener.setSwipeClosesAllItemsWhenListMoves(a.getBoolean(
				R.styleable.SwipeListView_swipeCloseAllItemsWhenMoveList, true));
		a.recycle();
		// Touches that reach the list itself come through here; touches first taken by a child row
		// reach the listener through onInterceptTouchEvent.
		setOnTouchListener(touchListener);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregister from the old adapter first, so its later changes no longer clear this list's
		// open rows.
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		super.setAdapter(adapter);
		// Open states refer to positions in the old data, so they are dropped on every adapter
		// swap, including a swap to null.
		touchListener.resetItems();
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	/**
	 * @param swipeMode SWIPE_MODE_NONE / BOTH / RIGHT / LEFT
	 */
	public void setSwipeMode(int swipeMode) {
		touchListener.setSwipeMode(swipeMode);
	}

	/**
	 * @param swipeActionLeft 向左滑的动作，SWIPE_ACTION_REVEAL / DISMISS / NONE
	 */
	public void setSwipeActionLeft(int swipeActionLeft) {
		touchListener.setSwipeActionLeft(swipeActionLeft);
	}

	/**
	 * @param swipeActionRight 向右滑的动作，SWIPE_ACTION_REVEAL / DISMISS / NONE
	 */
	public void setSwipeActionRight(int swipeActionRight) {
		touchListener.setSwipeActionRight(swipeActionRight);
	}

	/**
	 * @param offsetLeft 向左打开后前景仍露在外面的宽度(px)
	 */
	public void setOffsetLeft(float offsetLeft) {
		touchListener.setLeftOffset(offsetLeft);
	}

	/**
	 * @param offsetRight 向右打开后前景仍露在外面的宽度(px)
	 */
	public void setOffsetRight(float offsetRight) {
		touchListener.setRightOffset(offsetRight);
	}

	public void setAnimationTime(long animationTime) {
		touchListener.setAnimationTime(animationTime);
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		touchListener.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
	}

	/**
	 * 为 true 时列表一滚动就关上所有打开的行(需把 touchListener.makeScrollListener() 设为滚动监听)
	 */
	public void setSwipeCloseAllItemsWhenMoveList(boolean swipeCloseAllItemsWhenMoveList) {
		touchListener.setSwipeClosesAllItemsWhenListMoves(swipeCloseAllItemsWhenMoveList);
	}

	/**
	 * 关上所有打开的行
	 */
	public void closeOpenedItems() {
		touchListener.closeOpenedItems();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 行里的子 View 接住了按下时，移动经过这里：横向拖动一开始就截下来自己处理
		if (isEnabled() && touchListener.onTouch(this, ev)) {
			// Once the listener consumes a move, the list takes the rest of the gesture away from
			// the child that received the press.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 行被复用后，前景的位置按该位置是否打开重新摆
		touchListener.syncVisibleRows();
	}

	/**
	 * Example: with 2 header views, list position 5 becomes data position 3; a header row would
	 * give a negative value.
	 */
	private int dataPosition(int position) {
		return position - getHeaderViewsCount();
	}

	/**
	 * This callback and the ones after it do nothing until a SwipeListViewListener is set.
	 */
	void onOpened(int position, boolean toRight) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onOpened(dataPosition(position), toRight);
		}
	}

	void onClosed(int position, boolean fromRight) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onClosed(dataPosition(position), fromRight);
		}
	}

	void onListChanged() {
		if (swipeListViewListener != null) {
			swipeListViewListener.onListChanged();
		}
	}

	void onMove(int position, float x) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onMove(dataPosition(position), x);
		}
	}

	void onStartOpen(int position, int action, boolean right) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onStartOpen(dataPosition(position), action, right);
		}
	}

	void onStartClose(int position, boolean right) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onStartClose(dataPosition(position), right);
		}
	}

	void onClickFrontView(int position) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onClickFrontView(dataPosition(position));
		}
	}

	void onClickBackView(int position) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onClickBackView(dataPosition(position));
		}
	}

	/**
	 * A dismiss always reports exactly one data position, wrapped in an array of length one.
	 */
	void onDismiss(int position) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onDismiss(new int[] { dataPosition(position) });
		}
	}

	/**
	 * 该行的侧滑方式：监听者可按行改写，返回 SWIPE_MODE_DEFAULT 则用列表的
	 */
	int changeSwipeMode(int position) {
		if (swipeListViewListener != null) {
			return swipeListViewListener.onChangeSwipeMode(dataPosition(position));
		}
		// With no listener, every row uses the list-wide swipe mode.
		return SWIPE_MODE_DEFAULT;
	}

	/**
	 * Called from the scroll listener in makeScrollListener when the first row comes into view;
	 * the scroll-related callbacks fire only if that scroll listener is installed.
	 */
	void onFirstListItem() {
		if (swipeListViewListener != null) {
			swipeListViewListener.onFirstListItem();
		}
	}

	void onLastListItem() {
		if (swipeListViewListener != null) {
			swipeListViewListener.onLastListItem();
		}
	}

	void onScolling() {
		if (swipeListViewListener != null) {
			swipeListViewListener.onScolling();
		}
	}
}
