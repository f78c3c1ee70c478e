/*
 * Serves a fixed array to the wheel: the count is the array length, and each item is its element's
 * toString, or null for an index outside the array.
 */
package com.sybeno.superidol.widget.dataPicker.adapter;

import android.content.Context;

/**
 * 数组滚轮适配器，每一项显示元素的 toString()
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}
}
