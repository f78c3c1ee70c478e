/*
 * Builds each item on demand from a number range rather than storing items, so any index outside
 * the inclusive range yields null.
 */
package com.sybeno.superidol.widget.dataPicker.adapter;

import android.content.Context;

/**
 * 数字滚轮适配器：第 i 项是 minValue + i，按 format 格式化（null 时原样），再接上单位 label（如"年"）
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;
	private String label;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, String label) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.label = label;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: min 1990 and max 2000 give 11 items, and a max below min gives
		// zero or fewer.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		// With min 1, format "%02d" and label "年", index 3 gives value 4, text "04", and item
		// "04年".
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		return label != null ? text + label : text;
	}
}
