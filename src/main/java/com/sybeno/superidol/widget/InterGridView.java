/*
 * Grid meant to sit inside a scrolling parent. It replaces the height spec on every measure, so it
 * lays out all of its rows at full height and never scrolls by itself.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌套在滚动控件里的 GridView：显示全部行，不自己滚动
 */
public class InterGridView extends GridView {
	public InterGridView(Context context) {
		super(context);
	}

	public InterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 与 InterListView 一样，以 AT_MOST 的最大高度测量，GridView 便量出全部行的高度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 still fits in the size bits of a MeasureSpec. With AT_MOST the
		// grid reports the height of every row, so an enclosing ScrollView gets the whole height
		// to scroll.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
