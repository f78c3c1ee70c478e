/*
 * Keeps the context and a text size in sp for wheel text adapters, converts that size to pixels
 * against the display metrics, and finds the longest item by asking the subclass for each item
 * through getItemsCount and getItem.
 */
package com.sybeno.superidol.widget.dataPicker.adapter;

import android.content.Context;
import android.util.TypedValue;

import com.sybeno.superidol.widget.dataPicker.WheelAdapter;

/**
 * 滚轮文字适配器的基类：WheelView 画出 getItem 给的文字，字号取自这里。
 */
public abstract class AbstractWheelTextAdapter implements WheelAdapter {

	/** 默认字号，单位 sp */
	public static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * @param textSize 字号，单位 sp
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 字号换算成像素
	 */
	public float getTextSizePx() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				context.getResources().getDisplayMetrics());
	}

	@Override
	public int getMaximumLength() {
		// Starting at -1 means an empty list, or one whose items are all null, gives -1; items
		// "ab", null and "cde" give 3.
		int max = -1;
		for (int i = 0; i < getItemsCount(); i++) {
			String item = getItem(i);
			if (item != null && item.length() > max) {
				max = item.length();
			}
		}
		return max;
	}
}
