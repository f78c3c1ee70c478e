/*
 * ScrollView variant of the pull-to-refresh layout. Children inflated from XML are redirected into
 * the inner ScrollView. Pull readiness comes from that ScrollView's scroll position compared with
 * its single child's height.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载更多的 ScrollView。
 * 布局里写在本控件下的子 View 放进内部的 ScrollView(只能有一个)。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, int mode) {
		super(context, mode);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// The same attribute set is passed in, so ScrollView attributes written on this control
		// reach the inner ScrollView.
		ScrollView scrollView = new ScrollView(context, attrs);
		scrollView.setId(View.NO_ID);
		scrollView.setVisibility(View.VISIBLE);
		return scrollView;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// 头部、ScrollView、底部由父类构造时加入；底部加入之后再来的(布局里的子 View)都交给 ScrollView
		if (footerLayout != null && footerLayout.getParent() == this) {
			refreshableView.addView(child, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		// Pull-down is allowed only when the content is scrolled fully to the top.
		return refreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		View child = refreshableView.getChildAt(0);
		if (child == null) {
			return false;
		}
		// For example, with a 1500px child in a 1000px ScrollView, pull-up is allowed from scrollY
		// 500. A child shorter than the viewport gives a negative limit, so pull-up is always
		// allowed.
		return refreshableView.getScrollY() >= child.getHeight() - refreshableView.getHeight();
	}
}
