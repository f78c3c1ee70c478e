/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which can't be had here.
 * Only the members the app calls. Page sessions are kept in the log instead of being reported to Umeng.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final Map<String, Long> sessionStarts = new HashMap<String, Long>();

	/** 页面进入：记下开始时间 */
	public static synchronized void onResume(Context context) {
		sessionStarts.put(context.getClass().getName(), SystemClock.elapsedRealtime());
	}

	/** 页面离开：记下本页停留时长 */
	public static synchronized void onPause(Context context) {
		String page = context.getClass().getName();
		Long start = sessionStarts.remove(page);
		if (start != null) {
			Log.d(TAG, "page " + page + " session " + (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}
}
