/*
 * Turns raw touch events on a SwipeListView into row swipes. On a down event it finds the row
 * under the finger and its front view. Moves past the touch slop that are mostly horizontal start
 * a drag, which shifts the front view's translationX. On up, the distance or the fling velocity
 * decides whether the row animates open, closed, out of the list, or back to where it was. Open
 * rows are kept in a SparseBooleanArray keyed by list position. syncVisibleRows re-applies that
 * state after each layout, so recycled row views show the right offset; it skips views being
 * dragged or animated.
 */
package com.sybeno.superidol.widget;

import java.util.HashSet;
import java.util.Set;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;

/**
 * SwipeListView 的触摸处理：找出按下的行，横向拖动时移动该行的前景，松手后打开、关上或滑出整行。
 * 打开状态按列表位置记录(值为是否向右打开)。
 */
public class SwipeListViewTouchListener implements View.OnTouchListener {

	/**
	 * Owner list: used for hit testing, child lookup and posting, and it receives all of the
	 * callbacks.
	 */
	private final SwipeListView swipeListView;
	private final int swipeFrontView;
	private final int swipeBackView;

	/**
	 * Movement within slop on both axes counts as a tap; a larger horizontal move may start a
	 * swipe.
	 */
	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	/**
	 * Defaults to the platform short animation time, read in the constructor.
	 */
	private long animationTime;

	private int swipeMode = SwipeListView.SWIPE_MODE_BOTH;
	private int swipeActionLeft = SwipeListView.SWIPE_ACTION_REVEAL;
	private int swipeActionRight = SwipeListView.SWIPE_ACTION_REVEAL;
	private float leftOffset = 0;
	private float rightOffset = 0;
	private boolean swipeOpenOnLongPress = true;
	private boolean swipeClosesAllItemsWhenListMoves = true;

	/** 打开的行：键为列表位置，值为是否向右打开 */
	private final SparseBooleanArray opened = new SparseBooleanArray();
	/** 正在动画的前景 */
	private final Set<View> animating = new HashSet<View>();
	/**
	 * Reused for each child's hit rectangle in down(), so no new Rect is allocated per touch.
	 */
	private final Rect rect = new Rect();

	/**
	 * Updated only by the scroll listener from makeScrollListener; while it is true, no new swipe
	 * can start.
	 */
	private boolean listViewMoving;

	// 当前这次按下
	private View downView;
	private View frontView;
	/**
	 * A list position, headers included; it is converted to a data position only in the
	 * SwipeListView callbacks.
	 */
	private int downPosition = AbsListView.INVALID_POSITION;
	private float downX;
	private float downY;
	private VelocityTracker velocityTracker;
	private boolean swiping;
	/**
	 * Direction of the current drag, fixed once the drag starts.
	 */
	private boolean swipingRight;
	/**
	 * REVEAL for any drag that closes an open row; otherwise the action configured for the drag
	 * direction.
	 */
	private int swipeCurrentAction;
	/**
	 * Set when the long-press runnable opened the row; the rest of the gesture is then ignored by
	 * move() and consumed by up().
	 */
	private boolean longPressed;

	/**
	 * Posted on down for closed rows. It is removed by a move past slop, by up, by cancel and by
	 * the next down, so it runs only after an unmoved hold.
	 */
	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			if (downView == null || swiping || isOpened(downPosition)) {
				return;
			}
			int mode = modeFor(downPosition);
			if (mode == SwipeListView.SWIPE_MODE_NONE) {
				return;
			}
			// 长按打开：能向左就向左，只能向右的向右
			boolean right = mode == SwipeListView.SWIPE_MODE_RIGHT;
			// It opens only when the chosen direction's action is REVEAL; a long press never
			// dismisses a row.
			int action = right ? swipeActionRight : swipeActionLeft;
			if (action != SwipeListView.SWIPE_ACTION_REVEAL) {
				return;
			}
			longPressed = true;
			swipeListView.onStartOpen(downPosition, action, right);
			openRow(downPosition, frontView, right);
		}
	};

	public SwipeListViewTouchListener(SwipeListView swipeListView, int swipeFrontView, int swipeBackView) {
		this.swipeListView = swipeListView;
		this.swipeFrontView = swipeFrontView;
		this.swipeBackView = swipeBackView;
		ViewConfiguration vc = ViewConfiguration.get(swipeListView.getContext());
		slop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		// Read from android.R.integer.config_shortAnimTime; SwipeListView replaces it only with a
		// positive attribute value.
		animationTime = swipeListView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	void setSwipeActionRight(int swipeActionRight) {
		this.swipeActionRight = swipeActionRight;
	}

	void setLeftOffset(float leftOffset) {
		this.leftOffset = leftOffset;
	}

	void setRightOffset(float rightOffset) {
		this.rightOffset = rightOffset;
	}

	void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	void setSwipeClosesAllItemsWhenListMoves(boolean swipeClosesAllItemsWhenListMoves) {
		this.swipeClosesAllItemsWhenListMoves = swipeClosesAllItemsWhenListMoves;
	}

	/**
	 * 列表的滚动监听：滚动时通知 onScolling，按设置关上打开的行，并在滚动中不开始侧滑
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		// Each call returns a new listener with its own first/last flags; it must be set as the
		// list's scroll listener for listViewMoving and the scroll callbacks to work.
		return new AbsListView.OnScrollListener() {
			private boolean isFirstItem = false;
			private boolean isLastItem = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any state other than idle, finger scroll or fling, blocks new swipes.
				listViewMoving = scrollState != SCROLL_STATE_IDLE;
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					swipeListView.onScolling();
					if (swipeClosesAllItemsWhenListMoves) {
						closeOpenedItems();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The first and last flags make each callback fire once on entering that edge, not
				// on every scroll event while there.
				boolean first = firstVisibleItem == 0;
				if (first && !isFirstItem) {
					swipeListView.onFirstListItem();
				}
				isFirstItem = first;
				// visibleItemCount > 0 keeps an empty list from counting as scrolled to its last
				// row.
				boolean last = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
				if (last && !isLastItem) {
					swipeListView.onLastListItem();
				}
				isLastItem = last;
			}
		};
	}

	/** 数据变了，位置不再对应，忘掉所有打开状态 */
	void resetItems() {
		opened.clear();
	}

	boolean isOpened(int position) {
		// Open means the key is present; the stored boolean only records the direction it was
		// opened to.
		return opened.indexOfKey(position) >= 0;
	}

	private int modeFor(int position) {
		int mode = swipeListView.changeSwipeMode(position);
		// A per-row mode from the listener wins; SWIPE_MODE_DEFAULT falls back to the list-wide
		// mode.
		return mode == SwipeListView.SWIPE_MODE_DEFAULT ? swipeMode : mode;
	}

	/** 打开后前景的 translationX：向右为正，向左为负，留下 offset 宽的前景 */
	private float openTranslation(boolean right) {
		int width = swipeListView.getWidth();
		// Example: width 1080 and leftOffset 200 give -880, so 200 px of the front stays visible
		// at the left edge.
		return right ? width - rightOffset : -(width - leftOffset);
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		// Down is never consumed, so the list still handles its normal press, click and
		// long-click.
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			return move(ev);
		case MotionEvent.ACTION_UP:
			return up(ev);
		case MotionEvent.ACTION_CANCEL:
			return cancel();
		}
		return false;
	}

	private void down(MotionEvent ev) {
		// Clears any state left from the previous gesture, including a pending long press.
		resetDown();
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// Only the first child whose hit rectangle holds the point is used; a touch outside every
		// child leaves downView null, so later events are ignored.
		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			View child = swipeListView.getChildAt(i);
			child.getHitRect(rect);
			if (!rect.contains(x, y)) {
				continue;
			}
			View front = child.findViewById(swipeFrontView);
			if (front == null) {
				// 列表头等没有前景的行不能侧滑
				return;
			}
			downView = child;
			frontView = front;
			downPosition = swipeListView.getPositionForView(child);
			// Raw screen coordinates, so deltas do not shift while the front view itself is
			// translated.
			downX = ev.getRawX();
			downY = ev.getRawY();
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(ev);
			// A long press can only open a row; on an open row it is never scheduled.
			if (swipeOpenOnLongPress && !isOpened(downPosition)) {
				swipeListView.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
			}
			return;
		}
	}

	private boolean move(MotionEvent ev) {
		// Without a tracked row, or after a long press opened it, moves go to the list as usual.
		if (downView == null || longPressed) {
			return false;
		}
		velocityTracker.addMovement(ev);
		float deltaX = ev.getRawX() - downX;
		float deltaY = ev.getRawY() - downY;
		// Once the finger moves past slop in either axis, the hold no longer counts as a long
		// press.
		if (Math.abs(deltaX) > slop || Math.abs(deltaY) > slop) {
			swipeListView.removeCallbacks(longPressRunnable);
		}
		if (!swiping) {
			int mode = modeFor(downPosition);
			if (mode == SwipeListView.SWIPE_MODE_NONE || listViewMoving) {
				return false;
			}
			// A swipe starts only when the horizontal distance is past slop and greater than the
			// vertical one; otherwise the list may scroll.
			if (Math.abs(deltaX) <= slop || Math.abs(deltaX) <= Math.abs(deltaY)) {
				return false;
			}
			boolean right = deltaX > 0;
			if (isOpened(downPosition)) {
				// 打开的行只能往回拖
				if (right == opened.get(downPosition)) {
					return false;
				}
				swiping = true;
				swipingRight = right;
				// Closing an open row always behaves as a reveal, whatever the actions are set to.
				swipeCurrentAction = SwipeListView.SWIPE_ACTION_REVEAL;
				swipeListView.onStartClose(downPosition, opened.get(downPosition));
			} else {
				if ((mode == SwipeListView.SWIPE_MODE_LEFT && right) || (mode == SwipeListView.SWIPE_MODE_RIGHT && !right)) {
					return false;
				}
				swiping = true;
				swipingRight = right;
				swipeCurrentAction = right ? swipeActionRight : swipeActionLeft;
				swipeListView.onStartOpen(downPosition, swipeCurrentAction, right);
			}
			// Keeps an enclosing scroll container from taking the drag away once the swipe has
			// begun.
			ViewParent parent = swipeListView.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			// 列表自己的按下、点击状态作废
			MotionEvent cancelEvent = MotionEvent.obtain(ev);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
			swipeListView.onTouchEvent(cancelEvent);
			cancelEvent.recycle();
		}

		float x;
		if (isOpened(downPosition)) {
			float openX = openTranslation(opened.get(downPosition));
			// Example: openX -880 and deltaX +100 give -780; deltaX +1000 gives 120, which the
			// clamp below limits to 0.
			x = openX + deltaX;
			// 关的方向上不越过原位，也不越过打开的位置
			x = openX < 0 ? Math.min(0, Math.max(openX, x)) : Math.max(0, Math.min(openX, x));
		} else {
			// A closed row follows the finger only in the drag's direction; going back past the
			// start pins it at 0.
			x = swipingRight ? Math.max(0, deltaX) : Math.min(0, deltaX);
			if (swipeCurrentAction == SwipeListView.SWIPE_ACTION_DISMISS) {
				// A dismiss fades with distance, for example x -540 in a 1080 px list gives alpha
				// 0.5.
				frontView.setAlpha(Math.max(0f, 1f - Math.abs(x) / swipeListView.getWidth()));
			}
		}
		frontView.setTranslationX(x);
		swipeListView.onMove(downPosition, x);
		return true;
	}

	private boolean up(MotionEvent ev) {
		// Removed before the null check, so a hold on a row with no front view still cannot
		// trigger later.
		swipeListView.removeCallbacks(longPressRunnable);
		if (downView == null) {
			return false;
		}
		// Up is consumed only when a swipe or long press took this gesture, so a plain tap still
		// reaches the list's click handling.
		boolean handled = swiping || longPressed;
		if (longPressed) {
			// 长按已打开该行，列表自己的按下、长按状态作废
			MotionEvent cancelEvent = MotionEvent.obtain(ev);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
			swipeListView.onTouchEvent(cancelEvent);
			cancelEvent.recycle();
		}
		if (swiping) {
			velocityTracker.addMovement(ev);
			// Velocities in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			float absVelocityX = Math.abs(velocityX);
			float absVelocityY = Math.abs(velocityTracker.getYVelocity());
			// A fling needs a speed within the platform's fling bounds, and must be more
			// horizontal than vertical.
			boolean fling = minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX;
			float x = frontView.getTranslationX();
			int width = swipeListView.getWidth();

			if (isOpened(downPosition)) {
				boolean openedRight = opened.get(downPosition);
				// Example: opened right with width 1080 and offset 0 puts openX at 1080; releasing
				// at 700 is 380 px back, more than 270, so the row closes.
				float openX = openTranslation(openedRight);
				// 往回拖过四分之一宽，或往回快速一甩，就关上
				if (Math.abs(x - openX) > width / 4f || (fling && (velocityX > 0) != openedRight)) {
					closeRow(downPosition, frontView);
				} else {
					animate(frontView, openX, 1f, null);
				}
			} else {
				// 拖过一半宽，或朝拖动方向快速一甩，就执行该方向的动作
				boolean go = Math.abs(x) > width / 2f || (fling && (velocityX > 0) == swipingRight);
				// With SWIPE_ACTION_NONE, or when the threshold is not reached, the front view
				// springs back to 0.
				if (go && swipeCurrentAction == SwipeListView.SWIPE_ACTION_REVEAL) {
					openRow(downPosition, frontView, swipingRight);
				} else if (go && swipeCurrentAction == SwipeListView.SWIPE_ACTION_DISMISS) {
					dismissRow(downPosition, frontView, swipingRight);
				} else {
					animate(frontView, 0, 1f, null);
				}
			}
		} else if (!longPressed && Math.abs(ev.getRawX() - downX) <= slop && Math.abs(ev.getRawY() - downY) <= slop) {
			// 点击：落在前景上算点前景，落在露出的背景上算点背景
			float x = ev.getX() - downView.getLeft();
			// The front's visible left edge in row coordinates; its layout position plus the
			// current translation.
			float frontLeft = frontView.getLeft() + frontView.getTranslationX();
			View back = downView.findViewById(swipeBackView);
			if (x >= frontLeft && x < frontLeft + frontView.getWidth()) {
				swipeListView.onClickFrontView(downPosition);
			} else if (back != null && x >= back.getLeft() && x < back.getRight()) {
				swipeListView.onClickBackView(downPosition);
			}
		}
		// Every gesture that had a row ends by clearing the down state and recycling the velocity
		// tracker.
		resetDown();
		return handled;
	}

	private boolean cancel() {
		swipeListView.removeCallbacks(longPressRunnable);
		boolean handled = swiping;
		if (swiping) {
			// A cancelled drag goes back to where the row was resting, either open or closed; its
			// open state does not change.
			float target = isOpened(downPosition) ? openTranslation(opened.get(downPosition)) : 0;
			animate(frontView, target, 1f, null);
		}
		resetDown();
		return handled;
	}

	private void resetDown() {
		swipeListView.removeCallbacks(longPressRunnable);
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		downView = null;
		frontView = null;
		downPosition = AbsListView.INVALID_POSITION;
		swiping = false;
		longPressed = false;
	}

	private void openRow(final int position, View front, final boolean right) {
		// Recorded before the animation, so isOpened and syncVisibleRows see the row as open at
		// once; onOpened waits for the animation to finish.
		opened.put(position, right);
		animate(front, openTranslation(right), 1f, new Runnable() {
			@Override
			public void run() {
				swipeListView.onOpened(position, right);
			}
		});
	}

	private void closeRow(final int position, View front) {
		// The direction is read before the key is deleted, so onClosed can still report which side
		// it closed from.
		final boolean right = opened.get(position);
		opened.delete(position);
		animate(front, 0, 1f, new Runnable() {
			@Override
			public void run() {
				swipeListView.onClosed(position, right);
			}
		});
	}

	private void dismissRow(final int position, final View front, boolean right) {
		int width = swipeListView.getWidth();
		// The front slides a full width out and fades to alpha 0; after onDismiss it is put back
		// at 0 and alpha 1, so the recycled view shows normally. The open map is left unchanged.
		animate(front, right ? width : -width, 0f, new Runnable() {
			@Override
			public void run() {
				swipeListView.onDismiss(position);
				front.setTranslationX(0);
				front.setAlpha(1f);
			}
		});
	}

	/**
	 * 关上所有打开的行：看得见的动画关上，其余直接记为关上
	 */
	void closeOpenedItems() {
		int first = swipeListView.getFirstVisiblePosition();
		// Keys are copied first, because closeRow deletes from the map during the loop.
		int[] positions = new int[opened.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = opened.keyAt(i);
		}
		for (int position : positions) {
			// Child index is list position minus first visible position; rows with no front view
			// found are just removed from the map and reported closed, with no animation.
			View child = swipeListView.getChildAt(position - first);
			View front = child == null ? null : child.findViewById(swipeFrontView);
			if (front != null) {
				closeRow(position, front);
			} else {
				boolean right = opened.get(position);
				opened.delete(position);
				swipeListView.onClosed(position, right);
			}
		}
	}

	/**
	 * 布局后按打开状态摆好各行前景(行被复用到别的位置时)，正在拖动或动画的除外
	 */
	void syncVisibleRows() {
		int first = swipeListView.getFirstVisiblePosition();
		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			View front = swipeListView.getChildAt(i).findViewById(swipeFrontView);
			if (front == null || front == frontView || animating.contains(front)) {
				continue;
			}
			// Child i shows list position first + i, the same mapping used for lookups in
			// closeOpenedItems.
			int position = first + i;
			front.setTranslationX(isOpened(position) ? openTranslation(opened.get(position)) : 0);
			front.setAlpha(1f);
		}
	}

	private void animate(final View front, float translationX, float alpha, final Runnable endAction) {
		// While a view is in this set, syncVisibleRows leaves its translation alone.
		animating.add(front);
		front.animate().translationX(translationX).alpha(alpha).setDuration(animationTime)
				.setListener(new AnimatorListenerAdapter() {
					// The end action runs only when the animation finishes without being
					// cancelled; the view leaves the animating set either way.
					private boolean canceled = false;

					@Override
					public void onAnimationCancel(Animator animation) {
						canceled = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						animating.remove(front);
						if (!canceled && endAction != null) {
							endAction.run();
						}
					}
				});
	}
}
