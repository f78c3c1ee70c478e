/*
 * A row of dot images that marks the current page. setIndicateSize appends the given number of
 * dots in the normal style, each with an 8dp left margin. indicate(position) switches the
 * previously selected dot back to normal and marks the new one as selected.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sybeno.superidol.R;

import java.util.ArrayList;
import java.util.List;

public class IndicateView extends LinearLayout{
	/**
	 * Count passed to the last setIndicateSize. While it is 0, indicate does nothing.
	 */
	private int size = 0;
	private List<ImageView> indicates = new ArrayList<ImageView>();
	private Context context;
	private float density = 1.0f;
	/**
	 * Starts at 0, so the first indicate call resets dot 0 before selecting the new one.
	 */
	private int indicatePosition = 0;
	public IndicateView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	public IndicateView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		init();
	}
	private void init() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
	}
	public void setIndicateSize(int size) {
		this.size = size;
		// Each call appends more dots and never removes earlier ones.
		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(context);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 8dp converted to pixels with rounding: density 2.0 gives 16.5, which truncates to
			// 16.
			layoutParams.leftMargin =(int)(8*density+0.5);
			iv.setLayoutParams(layoutParams);
			iv.setImageResource(R.drawable.indicator_point_normal);
			indicates.add(iv);
			addView(iv);
		}
	}
	/**
	 * position must be between 0 and the number of dots minus one, or the list lookup throws.
	 */
	public void indicate(int position) {
		if(size > 0){
			if(indicates.size() < size){
				size = indicates.size();
			}
			indicates.get(indicatePosition).setImageResource(R.drawable.indicator_point_normal);
			indicatePosition = position;
			indicates.get(position).setImageResource(R.drawable.indicator_point_selected);
		}
	}
}
