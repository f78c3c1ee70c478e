/*
 * Vertical layout that stacks a header, a content view made by the subclass, and a footer. Both
 * ends are hidden with negative padding and revealed by scrolling the whole layout.
 * onInterceptTouchEvent and onTouchEvent use the subclass's isReadyForPullDown/isReadyForPullUp
 * and the mode bits to decide whether a vertical drag becomes a pull. pullEvent then scrolls the
 * layout and flips the header or footer between its pull and release looks. Releasing past the
 * threshold enters REFRESHING and calls the listener. onRefreshComplete resets the state and
 * animates back through SmoothScrollRunnable.
 */
package com.sybeno.superidol.widget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.sybeno.superidol.R;

/**
 * 下拉刷新 / 上拉加载更多。
 * 竖直的 LinearLayout，依次放头部(headerLayout)、可刷新的 View(refreshableView)和底部(footerLayout)；
 * 头部和底部由负的上下 padding 藏在可见区之外，拉动时滚动整个布局把它们露出来。
 * 在顶部下拉超过头部高度后松开，或在末尾上拉超过底部高度后松开，进入刷新状态并回调 OnRefreshListener，
 * 调用方加载完后调用 onRefreshComplete() 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** setMode 的取值：1 只下拉，2 只上拉，3 两者(默认)，4 不能拉，只由 showHeadView/showFootView 显示 */
	static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	static final int MODE_BOTH = 0x3;

	/**
	 * PULL_TO_REFRESH covers idle and dragging below the threshold. RELEASE_TO_REFRESH means the
	 * drag is past it. REFRESHING comes from a released drag, and MANUAL_REFRESHING from
	 * showHeadView/showFootView. Both refreshing states make the touch handlers ignore events.
	 */
	private static final int PULL_TO_REFRESH = 0x0;
	private static final int RELEASE_TO_REFRESH = 0x1;
	private static final int REFRESHING = 0x2;
	private static final int MANUAL_REFRESHING = 0x3;

	/** 拉动距离与手指移动距离之比 */
	private static final float FRICTION = 2.0f;
	/**
	 * Duration in milliseconds of each animated scroll back or into the refreshing position.
	 */
	private static final int SCROLL_DURATION = 190;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	public T refreshableView;
	public LoadingLayout headerLayout;
	public LoadingLayout footerLayout;
	/** 为 false 时头部不显示最后更新时间 */
	public boolean isShowUpdateTime = true;

	private int mode = MODE_BOTH;
	/** 当前(或最近一次)刷新的方向，MODE_PULL_DOWN_TO_REFRESH 或 MODE_PULL_UP_TO_REFRESH */
	private int currentMode = MODE_PULL_DOWN_TO_REFRESH;
	private int state = PULL_TO_REFRESH;

	private int touchSlop;
	private float initialMotionY;
	private float lastMotionX;
	private float lastMotionY;
	private boolean isBeingDragged = false;

	/**
	 * Measured once in init. These heights are both the release threshold and the scroll offset
	 * held while refreshing.
	 */
	private int headerHeight;
	private int footerHeight;
	private String lastUpdateTime;

	private OnRefreshListener onRefreshListener;
	private SmoothScrollRunnable currentSmoothScrollRunnable;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, int mode) {
		super(context);
		this.mode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 造出被包裹的 View。在本类构造函数里调用，子类字段此时尚未初始化。
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可以开始下拉：内容已在顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 可以开始上拉：内容已到底部 */
	protected abstract boolean isReadyForPullUp();

	/**
	 * 把 refreshableView 加进布局，放在头部和底部之间并占满剩下的高度
	 */
	protected void addRefreshableView(Context context, T refreshableView) {
		// Height 0 with weight 1 gives the content all the height left after the header and
		// footer.
		addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		// Touch slop is the distance a finger must travel before a move counts as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_mode)) {
			mode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_BOTH);
		}
		// Only pull-up-only mode starts from the bottom. Both-ways and other modes start with
		// pull-down as the current direction.
		currentMode = mode == MODE_PULL_UP_TO_REFRESH ? MODE_PULL_UP_TO_REFRESH : MODE_PULL_DOWN_TO_REFRESH;

		headerLayout = new LoadingLayout(context, true, context.getString(R.string.pull_to_refresh_release_label),
				context.getString(R.string.pull_to_refresh_pull_label),
				context.getString(R.string.pull_to_refresh_refreshing_label));
		footerLayout = new LoadingLayout(context, false, context.getString(R.string.pull_to_more_release_label),
				context.getString(R.string.pull_to_more_pull_label),
				context.getString(R.string.pull_to_more_refreshing_label));

		// The order matters: header, then content, then footer. createRefreshableView runs here,
		// before subclass field initialisers. PullToRefreshScrollView relies on the footer being
		// added last.
		addView(headerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		refreshableView = createRefreshableView(context, attrs);
		addRefreshableView(context, refreshableView);
		addView(footerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			int color = a.getColor(R.styleable.PullToRefresh_headerTextColor, 0);
			headerLayout.setTextColor(color);
			footerLayout.setTextColor(color);
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			headerLayout.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
			footerLayout.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		a.recycle();

		// 量出头部和底部的高度，用负 padding 把它们藏到可见区外
		headerHeight = measureHeight(headerLayout);
		footerHeight = measureHeight(footerLayout);
		// Negative padding equal to each height pushes the header above the top edge and the
		// footer below the bottom. For example, with an 80px header, scrollY 0 shows only content
		// and scrollY -80 shows the whole header.
		setPadding(0, -headerHeight, 0, -footerHeight);
	}

	private int measureHeight(View child) {
		// Both specs are UNSPECIFIED because no parent has laid this view out yet, so the child
		// reports its natural height.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return child.getMeasuredHeight();
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * @param mode 1 只能下拉刷新，2 只能上拉加载更多，3 两者，4 不能拉动(只由 showHeadView 显示刷新)
	 */
	public void setMode(int mode) {
		this.mode = mode;
		// The current direction is only updated while not released or refreshing, so a running
		// refresh keeps the direction it started with.
		if (state == PULL_TO_REFRESH) {
			currentMode = mode == MODE_PULL_UP_TO_REFRESH ? MODE_PULL_UP_TO_REFRESH : MODE_PULL_DOWN_TO_REFRESH;
		}
	}

	/**
	 * 当前(或最近一次)刷新是否由顶部下拉触发；false 表示由底部上拉触发
	 */
	public final boolean hasPullFromTop() {
		return currentMode == MODE_PULL_DOWN_TO_REFRESH;
	}

	private boolean isRefreshing() {
		return state == REFRESHING || state == MANUAL_REFRESHING;
	}

	/**
	 * 由代码显示顶部的刷新状态，不回调 onRefresh；调用方随后自己加载，完成后调用 onRefreshComplete
	 */
	public void showHeadView() {
		showRefreshing(MODE_PULL_DOWN_TO_REFRESH);
	}

	/**
	 * 由代码显示底部的加载状态，不回调 onRefresh
	 */
	public void showFootView() {
		showRefreshing(MODE_PULL_UP_TO_REFRESH);
	}

	private void showRefreshing(int fromMode) {
		// A second call during a refresh is ignored, so it cannot switch ends in the middle of a
		// refresh.
		if (isRefreshing()) {
			return;
		}
		isBeingDragged = false;
		currentMode = fromMode;
		setRefreshingInternal(MANUAL_REFRESHING);
	}

	/**
	 * 刷新结束，收起头部或底部
	 */
	public final void onRefreshComplete() {
		// Idle has nothing to collapse. Any other state resets both ends and scrolls back to 0.
		if (state != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	/**
	 * 刷新结束并收起；isUpdated 为 true 表示数据已从服务器更新，记下此刻作为最后更新时间
	 */
	public final void onRefreshComplete(boolean isUpdated) {
		if (isUpdated) {
			// The time is only recorded on success. A failed refresh keeps the previous time,
			// which resetHeader shows next.
			lastUpdateTime = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
		}
		onRefreshComplete();
	}

	private void setRefreshingInternal(int newState) {
		state = newState;
		// Scrolling to -headerHeight shows exactly the header, and +footerHeight exactly the
		// footer. The layout stays there until onRefreshComplete.
		if (currentMode == MODE_PULL_DOWN_TO_REFRESH) {
			headerLayout.refreshing();
			smoothScrollTo(-headerHeight);
		} else {
			footerLayout.refreshing();
			smoothScrollTo(footerHeight);
		}
	}

	private void resetHeader() {
		state = PULL_TO_REFRESH;
		isBeingDragged = false;
		// Only the header gets the time; the footer's time is never set here. The time stays
		// hidden until a successful update has been recorded, or while isShowUpdateTime is false.
		String time = isShowUpdateTime && lastUpdateTime != null ? "最后更新: " + lastUpdateTime : null;
		headerLayout.reset();
		headerLayout.setUpdateTime(time);
		footerLayout.reset();
		smoothScrollTo(0);
	}

	private boolean canPull(int direction) {
		// This is a bit test: mode 3 passes for both directions, while mode 4 shares no bit with 1
		// or 2 and passes for neither.
		return (mode & direction) != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Mode 4 (or 0) has no pull bits, so touches always pass to the children. During a refresh
		// they also pass through.
		if ((mode & MODE_BOTH) == 0 || isRefreshing()) {
			return false;
		}
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		// Once a drag has begun, every later event is intercepted so that onTouchEvent receives
		// it.
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			initialMotionY = lastMotionY = event.getY();
			lastMotionX = event.getX();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			final float y = event.getY();
			final float dy = y - lastMotionY;
			final float ady = Math.abs(dy);
			final float adx = Math.abs(event.getX() - lastMotionX);
			// 竖直移动超过 touchSlop 且比横向多，才算拉动
			if (ady > touchSlop && ady > adx) {
				if (dy > 0 && canPull(MODE_PULL_DOWN_TO_REFRESH) && isReadyForPullDown()) {
					lastMotionY = y;
					isBeingDragged = true;
					currentMode = MODE_PULL_DOWN_TO_REFRESH;
				} else if (dy < 0 && canPull(MODE_PULL_UP_TO_REFRESH) && isReadyForPullUp()) {
					lastMotionY = y;
					isBeingDragged = true;
					currentMode = MODE_PULL_UP_TO_REFRESH;
				}
				if (isBeingDragged) {
					// Starting the pull from the point where the drag was recognised leaves out
					// the slop distance, so the scroll begins at 0 without a jump.
					initialMotionY = lastMotionY;
				}
			}
			break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((mode & MODE_BOTH) == 0 || isRefreshing()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 子 View 没接的按下(如空列表)：在能拉的位置就接住，等待移动
			if ((canPull(MODE_PULL_DOWN_TO_REFRESH) && isReadyForPullDown())
					|| (canPull(MODE_PULL_UP_TO_REFRESH) && isReadyForPullUp())) {
				initialMotionY = lastMotionY = event.getY();
				lastMotionX = event.getX();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				// On this path initialMotionY stays at the press point, so the first pullEvent
				// already includes the slop distance.
				final float dy = event.getY() - initialMotionY;
				if (Math.abs(dy) > touchSlop) {
					if (dy > 0 && canPull(MODE_PULL_DOWN_TO_REFRESH) && isReadyForPullDown()) {
						currentMode = MODE_PULL_DOWN_TO_REFRESH;
						isBeingDragged = true;
					} else if (dy < 0 && canPull(MODE_PULL_UP_TO_REFRESH) && isReadyForPullUp()) {
						currentMode = MODE_PULL_UP_TO_REFRESH;
						isBeingDragged = true;
					}
				}
			}
			if (isBeingDragged) {
				lastMotionY = event.getY();
				pullEvent();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				// Without a listener, a release past the threshold just springs back like a short
				// pull.
				if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
					setRefreshingInternal(REFRESHING);
					onRefreshListener.onRefresh();
				} else {
					// Released below the threshold: both ends go back to the pull look and the
					// layout animates to 0.
					state = PULL_TO_REFRESH;
					headerLayout.reset();
					footerLayout.reset();
					smoothScrollTo(0);
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 按手指位置滚动布局，越过头部(底部)高度时切到“松开刷新”，退回时切回“拉动刷新”
	 */
	private void pullEvent() {
		final int newScroll;
		final int height;
		final LoadingLayout layout;
		if (currentMode == MODE_PULL_UP_TO_REFRESH) {
			// Moving the finger up makes initial minus last positive. The clamp at 0 stops moving
			// back past the start from scrolling the other way. For example, 300px up gives a
			// scroll of 150, which arms release for an 80px footer.
			newScroll = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
			height = footerHeight;
			layout = footerLayout;
		} else {
			// A pull down gives a negative scroll. For example, a finger 200px below the start
			// gives -100.
			newScroll = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
			height = headerHeight;
			layout = headerLayout;
		}
		// Any running animation is stopped first so it does not fight the finger.
		stopSmoothScroll();
		scrollTo(0, newScroll);
		if (newScroll != 0) {
			// Release arms only strictly past the height; exactly equal stays in the pull state.
			// The look changes only on a real transition, not on every move. At scroll 0 the state
			// is left as it is.
			if (state == PULL_TO_REFRESH && height < Math.abs(newScroll)) {
				state = RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
			} else if (state == RELEASE_TO_REFRESH && height >= Math.abs(newScroll)) {
				state = PULL_TO_REFRESH;
				layout.pullToRefresh();
			}
		}
	}

	private void stopSmoothScroll() {
		if (currentSmoothScrollRunnable != null) {
			currentSmoothScrollRunnable.stop();
			currentSmoothScrollRunnable = null;
		}
	}

	private void smoothScrollTo(int y) {
		stopSmoothScroll();
		// When the layout is already at y, nothing is posted and the current runnable stays null.
		if (getScrollY() != y) {
			currentSmoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), y);
			post(currentSmoothScrollRunnable);
		}
	}

	/**
	 * 在 SCROLL_DURATION 内把布局从 scrollFromY 滚到 scrollToY
	 */
	private final class SmoothScrollRunnable implements Runnable {
		private final Interpolator interpolator = new DecelerateInterpolator();
		private final int scrollFromY;
		private final int scrollToY;
		private long startTime = -1;
		private boolean continueRunning = true;

		SmoothScrollRunnable(int fromY, int toY) {
			scrollFromY = fromY;
			scrollToY = toY;
		}

		@Override
		public void run() {
			if (!continueRunning) {
				return;
			}
			int currentY;
			// The first run records the start time and draws the starting position.
			if (startTime == -1) {
				startTime = SystemClock.uptimeMillis();
				currentY = scrollFromY;
			} else {
				long elapsed = SystemClock.uptimeMillis() - startTime;
				float fraction = Math.min(1f, elapsed / (float) SCROLL_DURATION);
				// For example, going from -80 to 0 at fraction 0.5, the decelerate curve gives
				// 0.75, so currentY is -80 + 60 = -20. Capping the fraction at 1 makes the last
				// frame land exactly on scrollToY.
				currentY = scrollFromY - Math.round((scrollFromY - scrollToY) * interpolator.getInterpolation(fraction));
			}
			scrollTo(0, currentY);
			if (currentY != scrollToY) {
				// The runnable re-posts itself about every 16ms until it reaches the target.
				postDelayed(this, 16);
			} else if (currentSmoothScrollRunnable == this) {
				currentSmoothScrollRunnable = null;
			}
		}

		void stop() {
			// Clearing the flag and removing pending callbacks makes sure a stopped runnable never
			// scrolls again.
			continueRunning = false;
			removeCallbacks(this);
		}
	}
}
