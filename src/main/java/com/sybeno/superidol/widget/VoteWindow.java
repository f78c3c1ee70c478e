/*
 * A focusable, full-screen popup holding the active_vote layout that closes on outside touches;
 * show places it at the top centre of the parent's window, 50 pixels down.
 */
package com.sybeno.superidol.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sybeno.superidol.R;

public class VoteWindow extends PopupWindow {
	
	private Context mContext;

	public VoteWindow(Context context) {
		super(LayoutInflater.from(context).inflate(
				R.layout.active_vote, null),
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mContext = context;
		// The background drawable is what lets outside touches dismiss the popup on older
		// platforms.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
	}

	public void show(View parent) {
		this.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
	}

}
