/*
 * ListView variant of the pull-to-refresh layout. createRefreshableView builds an InternalListView
 * from the same attributes as the outer view, clears its id and forces it visible, and
 * context-menu info is read from that inner list.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的 ListView
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// The cast holds because the refreshable view is always built by createRefreshableView
		// below.
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

	/**
	 * 布局里写在本控件上的 ListView 属性(分割线、缓存色等)一并交给内部的 ListView
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The same attribute set is passed in, so list attributes written on this control reach
		// the inner list.
		ListView lv = new InternalListView(context, attrs);
		// 布局里的 id 只留给外层，内部列表不用
		lv.setId(NO_ID);
		// 外层的 android:visibility 也只管外层：内部列表总是可见，显隐随外层
		lv.setVisibility(VISIBLE);
		return lv;
	}

	static class InternalListView extends ListView {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			// View declares getContextMenuInfo as protected; this public override lets the outer
			// view call it.
			return super.getContextMenuInfo();
		}
	}
}
