/*
 * Horizontal three-pane container. The centre view fills the width at x 0, and the left and right
 * panes sit just outside it, each as wide as the view minus a 60dp strip. A pane is opened by
 * scrolling this view to -leftWidth or +rightWidth. state records the target, and onLayout
 * reapplies that offset while idle. Finger drags scroll directly and are tracked by a
 * VelocityTracker, settle picks the pane on release, and every other movement goes through the
 * ValueAnimator in smoothScrollTo.
 */
package com.sybeno.superidol.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * 三栏侧滑布局：左边菜单、中间主内容、右边面板。
 * 主内容占满宽度，左右两栏在它两侧，整体横向滚动把一侧露出来(露出时主内容还留 60dp 在屏幕上)。
 * 横向拖动或调用 showLeftOrMain()/showRightOrMain() 切换，点留在屏幕上的主内容回到主内容。
 */
public class SlidingView extends ViewGroup {

	private static final int STATE_MAIN = 0;
	private static final int STATE_LEFT = 1;
	private static final int STATE_RIGHT = 2;

	/** 侧栏打开时主内容仍留在屏幕上的宽度 */
	private static final int MAIN_VISIBLE_DIP = 60;
	private static final int ANIMATION_TIME = 250;

	private View leftView;
	private View centerView;
	private View rightView;
	/** 能横向滚动的子 View，设上时本布局不抢横向拖动 */
	private View otherView;

	/**
	 * The state is set when a move starts, not when its animation ends.
	 */
	private int state = STATE_MAIN;
	private final int mainVisibleWidth;
	private final int touchSlop;
	private final int minFlingVelocity;

	private float downX;
	private float lastX;
	private float lastY;
	private boolean isDragging;
	private VelocityTracker velocityTracker;
	private ValueAnimator animator;

	public SlidingView(Context context) {
		this(context, null);
	}

	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// dp is converted to px with rounding. For example, at density 3, 60dp gives 180px.
		mainVisibleWidth = (int) (MAIN_VISIBLE_DIP * context.getResources().getDisplayMetrics().density + 0.5f);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
	}

	/**
	 * 设置左边菜单(如 LeftView.getView())，替换原来的
	 */
	public void setLeftView(View view) {
		// The old left view is removed and the new one is detached from any previous parent before
		// being added.
		leftView = replace(leftView, view);
	}

	/**
	 * 设置中间主内容(如 TabHost)，替换原来的
	 */
	public void setCenterView(View view) {
		centerView = replace(centerView, view);
	}

	/**
	 * 设置右边面板(如 RightView.getView())；传 null 去掉右栏，右栏正显示时回到主内容
	 */
	public void initRightView(View view) {
		// Without a right pane rightWidth() becomes 0. The view therefore jumps straight back to
		// the centre instead of staying scrolled over empty space.
		if (view == null && state == STATE_RIGHT) {
			state = STATE_MAIN;
			stopAnimation();
			scrollTo(0, 0);
		}
		rightView = replace(rightView, view);
	}

	/**
	 * 登记一个能横向滚动的子 View(Gallery、HorizontalScrollView 等)：登记期间横向拖动留给它，本布局不滑动；
	 * 传 null 取消
	 */
	public void setotherView(View view) {
		// Only the move handling checks this. While it is set, no horizontal drag starts, but a
		// tap on the centre strip with a pane open still closes the pane.
		otherView = view;
	}

	/**
	 * 回到主内容(收起左右栏)
	 */
	public void showMain() {
		moveTo(STATE_MAIN);
	}

	/**
	 * 左边菜单开着就回到主内容，否则打开左边菜单
	 */
	public void showLeftOrMain() {
		// With no left view this always returns to the centre.
		moveTo(state == STATE_LEFT || leftView == null ? STATE_MAIN : STATE_LEFT);
	}

	/**
	 * 右边面板开着(或没有右栏)就回到主内容，否则打开右边面板
	 */
	public void showRightOrMain() {
		moveTo(state == STATE_RIGHT || rightView == null ? STATE_MAIN : STATE_RIGHT);
	}

	/**
	 * Passing the same view does nothing. A view that has a parent must leave it first, because
	 * addView rejects a view that already has a parent. The layout params are overridden by the
	 * exact sizes set in onMeasure.
	 */
	private View replace(View old, View view) {
		if (old == view) {
			return view;
		}
		if (old != null) {
			removeView(old);
		}
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return view;
	}

	private int leftWidth() {
		// For example, a 1080px width with a 180px strip gives 900. The max guards widths below
		// the strip, including 0 before layout. A missing pane has width 0, so it can never be
		// scrolled to.
		return leftView == null ? 0 : Math.max(0, getWidth() - mainVisibleWidth);
	}

	private int rightWidth() {
		return rightView == null ? 0 : Math.max(0, getWidth() - mainVisibleWidth);
	}

	/**
	 * A negative offset reveals the left pane and a positive one the right pane.
	 */
	private int scrollForState() {
		switch (state) {
		case STATE_LEFT:
			return -leftWidth();
		case STATE_RIGHT:
			return rightWidth();
		default:
			return 0;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes are taken from the specs whatever their mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// This matches leftWidth()/rightWidth(). At scroll -leftWidth, the left pane's left edge
		// lines up with the screen edge, and the centre keeps its strip.
		int sideWidth = Math.max(0, width - mainVisibleWidth);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (centerView != null) {
			centerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
		if (leftView != null) {
			leftView.measure(MeasureSpec.makeMeasureSpec(sideWidth, MeasureSpec.EXACTLY), heightSpec);
		}
		if (rightView != null) {
			rightView.measure(MeasureSpec.makeMeasureSpec(sideWidth, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (centerView != null) {
			centerView.layout(0, 0, width, height);
		}
		if (leftView != null) {
			// The left pane lies at negative x and shows only when scrollX is negative. The right
			// pane starts at width and shows only when scrollX is positive.
			leftView.layout(-leftView.getMeasuredWidth(), 0, 0, height);
		}
		if (rightView != null) {
			rightView.layout(width, 0, width + rightView.getMeasuredWidth(), height);
		}
		// The offset is not forced while a finger or an animation is moving. Otherwise each layout
		// pass, such as after a size change, re-syncs the offset with the state using the new
		// widths.
		if (!isDragging && (animator == null || !animator.isRunning())) {
			scrollTo(scrollForState(), 0);
		}
	}

	/** 触点是否落在主内容露在屏幕上的部分 */
	private boolean isOnCenter(float x) {
		// For example, with the left pane open (scrollX -900, width 1080), a touch at x 950 gives
		// 50, which is on the centre strip, while x 500 gives -400, which is on the pane.
		float contentX = x + getScrollX();
		return contentX >= 0 && contentX < getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			lastY = ev.getY();
			isDragging = false;
			// 侧栏开着时，点在主内容上由本布局处理(收起侧栏)
			return state != STATE_MAIN && isOnCenter(ev.getX());
		case MotionEvent.ACTION_MOVE:
			if (otherView != null) {
				return false;
			}
			// lastY and lastX stay at the press point until a drag starts, so both distances are
			// measured from the press.
			float dx = ev.getX() - lastX;
			float dy = ev.getY() - lastY;
			// canScroll stops a drag that could not move from being taken from the children. For
			// example, when the left pane is fully open, a further rightward drag stays with them.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canScroll(dx)) {
				isDragging = true;
				lastX = ev.getX();
				stopAnimation();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			return false;
		}
		return false;
	}

	/** 朝 dx 方向拖动还能不能滚 */
	private boolean canScroll(float dx) {
		int scrollX = getScrollX();
		// A finger moving right (dx > 0) pushes scrollX toward negative, which reveals the left
		// pane.
		return dx > 0 ? scrollX > -leftWidth() : scrollX < rightWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker is created when a gesture needs one and released in endTouch after up or
		// cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			lastY = ev.getY();
			// Accepting the press keeps the rest of the gesture here when no child consumed it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isDragging) {
				// A drag started here is measured from downX. Setting lastX at the start avoids a
				// jump on the first scrolling move.
				if (otherView == null && Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - lastY)) {
					isDragging = true;
					lastX = ev.getX();
					stopAnimation();
				}
				// Returning true even before a drag starts keeps the gesture coming here.
				return true;
			}
			// For example, a finger moving 30px right lowers scrollX by 30. The clamp stops the
			// scroll at -leftWidth and rightWidth.
			int scrollX = Math.round(getScrollX() - (ev.getX() - lastX));
			scrollX = Math.max(-leftWidth(), Math.min(rightWidth(), scrollX));
			scrollTo(scrollX, 0);
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				// Velocity is computed in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				settle(velocityTracker.getXVelocity());
			} else if (state != STATE_MAIN && isOnCenter(ev.getX())) {
				showMain();
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				// On cancel the view returns to the current state's offset instead of choosing a
				// new pane.
				smoothScrollTo(scrollForState());
			}
			endTouch();
			return true;
		}
		return true;
	}

	private void endTouch() {
		isDragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** 拖动松手：按位置(过半)或甩动方向决定停在哪一栏 */
	private void settle(float velocityX) {
		int scrollX = getScrollX();
		// A fast fling decides by direction alone. Otherwise the pane opens when dragged past half
		// its width. For example, scrollX -500 with leftWidth 900 is past 450, so the left pane
		// opens. A positive velocity means the finger moved right.
		boolean fling = Math.abs(velocityX) > minFlingVelocity;
		if (scrollX < 0) {
			boolean open = fling ? velocityX > 0 : -scrollX > leftWidth() / 2;
			moveTo(open ? STATE_LEFT : STATE_MAIN);
		} else if (scrollX > 0) {
			boolean open = fling ? velocityX < 0 : scrollX > rightWidth() / 2;
			moveTo(open ? STATE_RIGHT : STATE_MAIN);
		} else {
			// A scroll of exactly 0 stays on the centre.
			moveTo(STATE_MAIN);
		}
	}

	private void moveTo(int newState) {
		// The state is set before animating, so onLayout and the next toggle already see the
		// target.
		state = newState;
		smoothScrollTo(scrollForState());
	}

	private void stopAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	/**
	 * Any running animation is replaced. The new one starts from the current scroll, so an
	 * interrupted move continues without a jump.
	 */
	private void smoothScrollTo(int x) {
		stopAnimation();
		if (getScrollX() == x) {
			return;
		}
		animator = ValueAnimator.ofInt(getScrollX(), x);
		animator.setDuration(ANIMATION_TIME);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofInt supplies Integer values, and each frame scrolls to that value.
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		animator.start();
	}
}
