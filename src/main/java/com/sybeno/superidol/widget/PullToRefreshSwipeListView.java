/*
 * SwipeListView variant of the pull-to-refresh layout. createRefreshableView builds an
 * InternalSwipeListView from the outer view's attributes, clears its id and forces it visible, and
 * context-menu info is read from that inner list.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;

/**
 * 可下拉刷新、上拉加载更多的 SwipeListView。
 * 布局里写在本控件上的 swipe* 属性交给内部的 SwipeListView。
 */
public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeListView> {

	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// The cast holds because the refreshable view always comes from createRefreshableView
		// below.
		return ((InternalSwipeListView) getRefreshableView()).getContextMenuInfo();
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		// The same attribute set is passed in, so the swipe attributes written on this control
		// reach the inner list.
		SwipeListView lv = new InternalSwipeListView(context, attrs);
		// 布局里的 id 只留给外层，内部列表不用
		lv.setId(NO_ID);
		// 外层的 android:visibility 也只管外层：内部列表总是可见，显隐随外层
		lv.setVisibility(VISIBLE);
		return lv;
	}

	static class InternalSwipeListView extends SwipeListView {

		public InternalSwipeListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			// This public override lets the outer view reach the inner list's context-menu info.
			return super.getContextMenuInfo();
		}
	}
}
