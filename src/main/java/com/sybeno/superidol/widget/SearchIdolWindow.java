/*
 * Pops up a search panel inflated from a layout, at full width and content height, with a
 * transparent background and a slide-in animation style; show places it at the top of the window
 * that holds a given view.
 */
package com.sybeno.superidol.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.sybeno.superidol.R;

public class SearchIdolWindow extends PopupWindow {
	private Activity context;
	public  Uri photoUri;
	public String camaraPath;
	private View mMenuView;

	public SearchIdolWindow(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater
			.inflate(R.layout.alert_search_dialog, null);
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.SearchPopupAnimation);
		// ARGB 0x00000000 has zero alpha, so the background adds no visible colour behind the
		// inflated layout.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * 显示弹出窗口
	 * 
	 * @param view
	 *            父类view
	 */
	public void show(View view) {
		// The view only supplies the window to attach to; the popup is centred horizontally at the
		// top, offset 20 pixels down.
		this.showAtLocation(view, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 20);
	}
}
