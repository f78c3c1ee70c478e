/*
 * Adds AbsListView handling to PullToRefreshBase. The list is wrapped in a FrameLayout holder so
 * an empty view can be laid over it. Pull-down and pull-up are allowed only when the first or last
 * row is fully in view. Each constructor registers this view as the list's scroll listener; it
 * raises a last-item-visible event once per reach of the end and forwards scroll callbacks to an
 * optional outside listener. Empty views can be given as a View, a layout id, or a message, and an
 * image can be attached that jumps back to the top.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.utils.StringUtils;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> implements AbsListView.OnScrollListener {

	private OnRefreshNoDataListener onRefreshNoDataListener;
	
	public interface OnRefreshNoDataListener{
		public void onRefresh();
	}
	
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private AbsListView.OnScrollListener onScrollListener;
	private View emptyView;
	private FrameLayout refreshableViewHolder;

	/**
	 * First visible index at the moment the last-item event last fired. It starts at -1, so the
	 * first reach of the end always fires.
	 */
	private int lastSavedFirstVisibleItem = -1;

	private float x1;
	private float x2;

	/**
	 * 添加回到顶部
	 **/
	private ImageView mTopImageView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		this.context = context;
		// The list holds a single scroll listener, so this class takes it. Outside code attaches
		// its own through setOnScrollListener below, and receives the forwarded calls.
		refreshableView.setOnScrollListener(this);
	}

	private Context context;

	public PullToRefreshAdapterViewBase(Context context, int mode) {
		super(context, mode);
		this.context = context;
		refreshableView.setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		refreshableView.setOnScrollListener(this);
	}

	/**
	 * Example: first 15, visible 5, total 20 reaches the end, fires once and saves 15. Later calls
	 * still starting at 15 do not fire again until the first visible row changes.
	 */
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (null != onLastItemVisibleListener) {
			// 滚动到最后一项时只通知一次
			if (visibleItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)
					&& firstVisibleItem != lastSavedFirstVisibleItem) {

				lastSavedFirstVisibleItem = firstVisibleItem;
				onLastItemVisibleListener.onLastItemVisible();
			}
		}

		if (null != onScrollListener) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null != onScrollListener) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void setBackToTopView(ImageView mTopImageView) {
		setmTopImageView(mTopImageView);
		// Tapping the image jumps a ListView or GridView to row 0 without animation; other list
		// types are not moved.
		mTopImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refreshableView instanceof ListView){
					((ListView) refreshableView).setSelection(0);
				}else if(refreshableView instanceof GridView){
					((GridView) refreshableView).setSelection(0);
				}
			}
		});

	}

	/**
	 * Removes any previous empty view from the holder first. A null argument only does that
	 * removal.
	 */
	public final void setEmptyView(View newEmptyView) {

		if (null != emptyView) {
			refreshableViewHolder.removeView(emptyView);
			emptyView = newEmptyView;
		} else {
			emptyView = newEmptyView;
		}

		if (null != newEmptyView) {
			// A view can have only one parent, so the new one is detached from its current parent
			// before being added full size over the list.
			ViewParent newEmptyViewParent = newEmptyView.getParent();
			if (null != newEmptyViewParent && newEmptyViewParent instanceof ViewGroup) {
				((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
			}

			refreshableViewHolder.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// Lists implementing EmptyViewMethodAccessor receive the view through
			// setEmptyViewInternal. Others use AbsListView.setEmptyView, which shows it while the
			// adapter is empty.
			if (refreshableView instanceof EmptyViewMethodAccessor) {
				((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(newEmptyView);
			} else {
				refreshableView.setEmptyView(newEmptyView);
			}
		}
	}

	public final void setEmptyView(int id) {
		// The empty view is built only while the list has no child views laid out; with rows on
		// screen the call does nothing.
		int childcount = ((AbsListView) getRefreshableView()).getChildCount();
		if (childcount == 0) {
			// Inflated without a parent; setEmptyView(View) adds it to the holder at match_parent
			// size.
			View newEmptyView = LayoutInflater.from(context).inflate(id, null);

			setEmptyView(newEmptyView);
		}
	}

	/**
	 * 
	 * 方法描述:设置数据为空时显示内容
	 * 
	 * @param id
	 * @param msg
	 */
	public final void setEmptyView(int id, String msg) {
		int childcount = ((AbsListView) getRefreshableView()).getChildCount();
		if (childcount == 0) {
			View newEmptyView = LayoutInflater.from(context).inflate(id, null);

			// When StringUtils.isEmpty reports msg as empty, the layout's own tvEmpty text stays.
			// A layout with no tvEmpty is used unchanged.
			if (!StringUtils.isEmpty(msg)) {
				TextView tv = (TextView) newEmptyView.findViewById(R.id.tvEmpty);
				if (tv != null)
					tv.setText(msg);
			}

			setEmptyView(newEmptyView);
		}
	}

	public final void setEmptyView(String msg) {
		int childcount = ((AbsListView) getRefreshableView()).getChildCount();
		if (childcount == 0) {
			// Same as the overload above, but always uses the plug_empty layout.
			View newEmptyView = LayoutInflater.from(context).inflate(R.layout.plug_empty, null);

			if (!StringUtils.isEmpty(msg)) {
				TextView tv = (TextView) newEmptyView.findViewById(R.id.tvEmpty);
				if (tv != null)
					tv.setText(msg);
			}

			setEmptyView(newEmptyView);
		}
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	/**
	 * In the LinearLayout, a zero height with weight 1 gives the holder all the remaining height.
	 */
	protected void addRefreshableView(Context context, T refreshableView) {
		refreshableViewHolder = new FrameLayout(context);
		refreshableViewHolder.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(refreshableViewHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible();
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible();
	}

	/**
	 * An empty list counts as at the top, so pull-down works with no data. Otherwise row 0 must be
	 * on screen with its top not above the list's top.
	 */
	private boolean isFirstItemVisible() {
		if (refreshableView.getCount() == 0) {
			return true;
		} else if (refreshableView.getFirstVisiblePosition() == 0) {
			final View firstVisibleChild = refreshableView.getChildAt(0);
			if (firstVisibleChild != null) {
				return firstVisibleChild.getTop() >= refreshableView.getTop();
			}
		}
		return false;
	}

	private boolean isLastItemVisible() {
		final int count = refreshableView.getCount();
		final int lastVisiblePosition = refreshableView.getLastVisiblePosition();

		// An empty list never allows pull-up, unlike pull-down.
		if (count == 0) {
			return false;
		} else if (lastVisiblePosition == count - 1) {
			// getChildAt takes an index among on-screen children, so the position is offset by the
			// first visible one. For example, positions 10 to 19 shown out of 20 items gives child
			// index 9.
			final int childIndex = lastVisiblePosition - refreshableView.getFirstVisiblePosition();
			final View lastVisibleChild = refreshableView.getChildAt(childIndex);

			if (lastVisibleChild != null) {
				// The last row's bottom must not extend past the list's bottom; a partly hidden row
				// blocks pull-up.
				return lastVisibleChild.getBottom() <= refreshableView.getBottom();
			}
		}

		return false;
	}

	public void setmTopImageView(ImageView mTopImageView) {
		this.mTopImageView = mTopImageView;
	}

	public ImageView getmTopImageView() {
		return mTopImageView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	public final void setOnRefreshNoDataListener(OnRefreshNoDataListener listener) {
		this.onRefreshNoDataListener = listener;
	}
	
	/**
	 * Each concrete subclass supplies the context menu info for its own list type.
	 */
	public abstract ContextMenu.ContextMenuInfo getContextMenuInfo();
}
