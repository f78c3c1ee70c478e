/*
 * Stand-in for the Umeng app-exchange SDK's "more apps" wall (com.umeng.newxp.view.ExchangeViewManager),
 * which can't be had here. Its ad server can't be reached, so the wall has no apps and shows nothing.
 * Only the members the app calls.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {
	private static final String TAG = "ExchangeViewManager";
	private final Context context;
	private final ExchangeDataService dataService;

	public ExchangeViewManager(Context context, ExchangeDataService dataService) {
		this.context = context;
		this.dataService = dataService;
	}

	/** 展示推荐墙 (type 7 为列表幕帘)：没有可展示的应用，不显示任何内容 */
	public void addView(int type, View parent, Drawable... drawables) {
		Log.w(TAG, "no apps to show (type " + type + ", autofill " + dataService.autofill + ") in "
				+ context.getClass().getSimpleName());
	}
}
