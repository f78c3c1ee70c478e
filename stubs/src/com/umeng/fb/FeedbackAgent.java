/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent), which can't be had here.
 * Its conversation screen talks to the Umeng feedback server; that server can't be reached, so opening it
 * tells the user so. Only the members the app calls.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class FeedbackAgent {
	private static final String TAG = "FeedbackAgent";
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** 打开意见反馈页面 */
	public void startFeedbackActivity() {
		Log.w(TAG, "feedback server unreachable");
		Toast.makeText(context, "反馈服务暂时无法连接", Toast.LENGTH_SHORT).show();
	}
}
