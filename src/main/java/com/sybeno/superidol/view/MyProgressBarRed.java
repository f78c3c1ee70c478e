/*
 * A vote ring that differs from its parent only in the red arc colour.
 */
package com.sybeno.superidol.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sybeno.superidol.R;

/**
 * 红色的圆环进度（投票右边一方）
 */
public class MyProgressBarRed extends MyProgressBar {

	public MyProgressBarRed(Context context) {
		super(context);
	}

	public MyProgressBarRed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyProgressBarRed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getProgressColorRes() {
		// Called on each draw, so every ring of this class is drawn in red.
		return R.color.item_red_tag;
	}
}
