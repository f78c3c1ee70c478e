/*
 * A ListView that is measured tall enough to show all of its rows at once and that shows no
 * pressed-row highlight.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.sybeno.superidol.R;

/**
 * 嵌套滑动的listView
 */
public class InterListView extends ListView {
	public InterListView(Context context) {
		super(context);
		init();
	}

	public InterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public InterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
    /**
     * 初始化
     */
	private void init(){
		// Sets a transparent colour resource as the selector drawable, so a touched row shows no
		// highlight.
		setSelector(getContext().getResources().getDrawable(R.color.transparent));
	}
	
	/**
	 * 扩大listView的size测量
	 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits. With
        // AT_MOST, the list reports the full height of its rows rather than a height capped by its
        // parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
